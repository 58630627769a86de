/*
 * Shadows WebView so that its layout and touch handling work without a web view provider. Frames
 * are set by View's own logic, and touches are recorded instead of being sent to a page. Each
 * touch that ends adds its integer x,y to ContentViewCore's click list, which Start prints.
 */
package com.x.tv;

import android.view.MotionEvent;
import android.webkit.WebView;

import org.chromium.content.browser.ContentViewCore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's engine view under the browser's page view, as the TV's engine has it: it takes the
 * frame that its parent lays out, and a touch that ends on it clicks the page there (the engine
 * stand-in keeps the clicks). Robolectric's engine leaves both to a web view provider it lacks.
 */
@Implements(WebView.class)
public class ShadowPageView extends ShadowWebView {

	@RealObject
	private WebView mView;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Calls View's own setFrame on the real object, so the web view takes the bounds its
		// parent lays out.
		return mView.new PrivateAccess().super_setFrame(left, top, right, bottom);
	}

	@Implementation(methodName = "onTouchEvent")
	protected boolean clickPage(MotionEvent event) {
		// Only ACTION_UP records a click, and the fractions are cut off: an up at 100.7,40.2
		// records "100,40".
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			ContentViewCore.getClicks().add((int) event.getX() + "," + (int) event.getY());
		// Every event is consumed, so the web view keeps receiving the later events of a gesture.
		return true;
	}
}
