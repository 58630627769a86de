/*
 * Gives page script a bridge into the ad view. Each call that touches the view is re-posted
 * through a Handler, so the view work runs on that handler's thread and not on the thread the
 * script calls in on. Full-screen and restore work out a rectangle from the view's screen and
 * default sizes and pass it to setRect, which the page and video subclasses implement in their own
 * way.
 */
package com.pelrefen.advertisement;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class AdvertisementJsInvokeClass {

	protected AdvertisementView mWebView;
	protected Handler mHandler;
	
	public AdvertisementJsInvokeClass(AdvertisementView webView) {
		mWebView = webView;
		// A no-argument Handler binds to the looper of the constructing thread, so every posted
		// runnable runs there.
		mHandler = new Handler();
	}

	@JavascriptInterface
	public void hide() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.hide();
			}
		});
	}

	@JavascriptInterface
	public void show() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.show();
			}
		});
	}
	
	// Subclasses move and resize the view according to how it is shown.
	@JavascriptInterface
	public void setRect(int x, int y, int width, int height){}
	
	@JavascriptInterface
	public void showInFullScreen() {
		// The height comes from getScreenHeight, which may be the larger outside-supplied height
		// rather than the display height.
		setRect(0, 0, mWebView.getScreenWidth(), mWebView.getScreenHeight());	
	}
	
	@JavascriptInterface
	public void cancelFullScreen() {
		// Restoring puts the view in the bottom-right corner: a 1920x1080 screen with the 400x200
		// default gives x=1520, y=880.
		int x = mWebView.getScreenWidth() - mWebView.getDeaultWidth();
		int y = mWebView.getScreenHeight() - mWebView.getDeaultHeight();
		setRect(x, y, mWebView.getDeaultWidth(), mWebView.getDeaultHeight());
	}
	
	@JavascriptInterface
	public void openUrlInSweetHome(final String url) {
		mHandler.post(new Runnable() {					
			
			@Override
			public void run() {				
				mWebView.getController()
				.openPageInCurrentWebview(url);
			}
		});	
	}
	
}
