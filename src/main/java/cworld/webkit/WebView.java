package cworld.webkit;

import android.content.Context;

/**
 * The browser's page view: the host's engine view plus the members the browser calls on it.
 */
public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}

	/**
	 * true hides the focus highlight, as in virtual mouse mode.
	 */
	public void disableFocusShow(boolean disable) {
		setDefaultFocusHighlightEnabled(!disable);
	}

	public void stopScrollToBottom() {
		throw new UnsupportedOperationException();
	}

	public void blurInputFocus() {
		throw new UnsupportedOperationException();
	}

	public int getTitleHeight() {
		throw new UnsupportedOperationException();
	}

	public boolean isTitleBarVisible() {
		throw new UnsupportedOperationException();
	}

	/**
	 * 0 up, 1 down, 2 left, 3 right.
	 */
	public void scrollWithDirection(int direction) {
		// a page at a time
		scrollBy(direction == 2 ? -getWidth() : direction == 3 ? getWidth() : 0,
				direction == 0 ? -getHeight() : direction == 1 ? getHeight() : 0);
	}

	public void setVoiceLinkName(String name) {
		throw new UnsupportedOperationException();
	}
}
