package com.pelrefen.advertisement;

import android.os.Handler;

public class AdvertisementJsInvokeClass {

	protected AdvertisementView mWebView;
	protected Handler mHandler;
	
	public AdvertisementJsInvokeClass(AdvertisementView webView) {
		mWebView = webView;
		mHandler = new Handler();
	}

	public void hide() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.hide();
			}
		});
	}

	public void show() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mWebView.show();
			}
		});
	}
	
	// Subclasses move and resize the view according to how it is shown.
	public void setRect(int x, int y, int width, int height){}
	
	public void showInFullScreen() {
		setRect(0, 0, mWebView.getScreenWidth(), mWebView.getScreenHeight());	
	}
	
	public void cancelFullScreen() {
		int x = mWebView.getScreenWidth() - mWebView.getDeaultWidth();
		int y = mWebView.getScreenHeight() - mWebView.getDeaultHeight();
		setRect(x, y, mWebView.getDeaultWidth(), mWebView.getDeaultHeight());
	}
	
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
