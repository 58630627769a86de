/*
 * Bridge for the ad shown in a PopupWindow next to a video player. setRect works through
 * WindowManager layout params. Full-screen, restore and link opening each first post a popup or
 * player step, then let the base class post its own work.
 */
package com.pelrefen.advertisement;

import android.view.WindowManager;
import android.webkit.JavascriptInterface;

public class JsInvokeClassForVideo extends AdvertisementJsInvokeClass {

	public JsInvokeClassForVideo(AdvertisementView webView) {
		super(webView);
	}

	@JavascriptInterface
	@Override
	public void setRect(final int x, final int y, final int width, final int height) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The cast assumes the view's params are WindowManager.LayoutParams, with x and y
				// as window offsets.
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) 
				mWebView.getLayoutParams();	
				
				params.width = width;
				params.height = height;
				
				params.x = x;
				params.y = y;
				
				mWebView.setLayoutParams(params);
			}
		});
	}
	
	@JavascriptInterface
	@Override
	public void showInFullScreen() {
		mHandler.post(new Runnable() {					
			
			@Override
			public void run() {				
				mWebView.popupWindowFullScreen();
			}
		});
		// The popup resize is queued before the setRect that super posts, so both run in that
		// order on the handler thread.
		super.showInFullScreen();
	}
	
	@JavascriptInterface
	@Override
	public void cancelFullScreen() {
		mHandler.post(new Runnable() {					
			
			@Override
			public void run() {				
				mWebView.popupWindowExitFullScreen();
			}
		});
		// As in full screen, the popup shrinks back first, then the base class posts the restore
		// rectangle.
		super.cancelFullScreen();	
	}
	
	@JavascriptInterface
	@Override
	public void openUrlInSweetHome(final String url) {
		mHandler.post(new Runnable() {					
			
			@Override
			public void run() {				
				mWebView.videoPlayerExitFullScreen();
			}
		});
		// The player leaves full screen before the controller opens the URL, because both
		// runnables are queued in that order.
		super.openUrlInSweetHome(url);	
	}


}
