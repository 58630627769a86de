/*
 * Wraps the platform WebView with a ContentViewCore and an XVoice that are wired to each other at
 * construction, and adds focus, scrolling and title-height helpers. scrollWithDirection keeps its
 * animator in mScroll, so that a later call or stopScrollToBottom can cancel it.
 */
package cworld.webkit;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;

import com.x.tv.voice.XVoice;

import org.chromium.content.browser.ContentViewCore;

/**
 * The browser's page view: the host's engine view plus the members the browser calls on it.
 */
public class WebView extends android.webkit.WebView {

	private final ContentViewCore mContentViewCore;
	private final XVoice mXVoice;
	/** The running scroll of scrollWithDirection, or null. */
	private ObjectAnimator mScroll;

	public WebView(Context context) {
		super(context);
		// Order matters: XVoice is built with the core, then the core is given the XVoice, so each
		// holds the other by the end of the constructor.
		mContentViewCore = new ContentViewCore(this);
		mXVoice = new XVoice(context, mContentViewCore);
		mContentViewCore.setXVoice(mXVoice);
	}

	/** The engine's side of the page (tags, links, clicks). */
	public ContentViewCore getContentViewCore() {
		return mContentViewCore;
	}

	/** The voice side that the engine reports tags and links to. */
	public XVoice getXVoice() {
		return mXVoice;
	}

	/**
	 * true hides the focus highlight, as in virtual mouse mode.
	 */
	public void disableFocusShow(boolean disable) {
		setDefaultFocusHighlightEnabled(!disable);
	}

	/** Stops a scroll that scrollWithDirection started, where it is. */
	public void stopScrollToBottom() {
		if (mScroll != null) {
			mScroll.cancel();
			mScroll = null;
		}
	}

	/** Takes the input focus away from the page's text field, if one has it. */
	public void blurInputFocus() {
		// Runs in the page with no result callback; if there is no active element, nothing
		// happens.
		evaluateJavascript("if (document.activeElement) document.activeElement.blur();", null);
	}

	/** The height of what shows above the page in its window (a title bar), in pixels. */
	public int getTitleHeight() {
		int[] location = new int[2];
		getLocationInWindow(location);
		// location[1] is the view's top offset within its window, so 0 means nothing sits above
		// it.
		return location[1];
	}

	public boolean isTitleBarVisible() {
		return getTitleHeight() > 0;
	}

	/**
	 * 0 up, 1 down, 2 left, 3 right: scrolls half a view that way, not past the top or left.
	 */
	public void scrollWithDirection(int direction) {
		// Cancelling first keeps two animators from driving scrollX and scrollY at once.
		stopScrollToBottom();
		// With a width of 1280, direction 2 gives dx -640, and from scrollX 200 Math.max clamps
		// the target to 0; any other direction value leaves dx at 0.
		int dx = direction == 2 ? -getWidth() / 2 : direction == 3 ? getWidth() / 2 : 0;
		int dy = direction == 0 ? -getHeight() / 2 : direction == 1 ? getHeight() / 2 : 0;
		mScroll = ObjectAnimator.ofPropertyValuesHolder(this,
				PropertyValuesHolder.ofInt("scrollX", getScrollX(), Math.max(0, getScrollX() + dx)),
				PropertyValuesHolder.ofInt("scrollY", getScrollY(), Math.max(0, getScrollY() + dy)));
		mScroll.setDuration(300);
		mScroll.start();
	}

	/** Clicks the link of that text, one of those the engine found for a spoken text. */
	public void setVoiceLinkName(String name) {
		mXVoice.setVoiceLinkName(name);
	}
}
