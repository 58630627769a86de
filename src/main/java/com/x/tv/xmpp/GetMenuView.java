/*
 * Lets a receiver supply the View used as its menu.
 */
package com.x.tv.xmpp;

import android.view.View;

public interface GetMenuView {
	/**
	 * Get the receiver's MenuView... will be implemented by the sub class
	 * 
	 */
	public View getMenuView();
}
