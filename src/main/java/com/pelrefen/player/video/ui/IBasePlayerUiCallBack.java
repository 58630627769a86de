/*
 * Lets a player UI ask its host to add or remove a custom view.
 */
package com.pelrefen.player.video.ui;

import android.view.View;

public interface IBasePlayerUiCallBack {
	public void onHideCustomView();
	public void onShowCustomView(View view);
}
