/*
 * Keeps a context and a menu callback whose OnClickItem returns false for every item id, which
 * makes a MenuDialog close after any click.
 */
package com.x.tv.menu;

import android.content.Context;

public class MenuHandlerWhenPlayingVideo {
	private Context context = null;

	private OnMenuItemClick relateAndComment = new OnMenuItemClick() {

		@Override
		public boolean OnClickItem(int itmeId) {
			switch (itmeId) {
			case 0:
				break;
			case 1:
				break;

			}
			return false;
		}

	};

	public MenuDialog createVideoMenuDialog(boolean hasRelateAndComment) {
		MenuDialog dlg = null;

		return dlg;
	}

	public MenuHandlerWhenPlayingVideo(Context con) {
		this.context = con;
	}
}
