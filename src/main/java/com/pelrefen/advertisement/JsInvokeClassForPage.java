/*
 * Bridge for the ad added to the decor FrameLayout; setRect moves and resizes the view through its
 * FrameLayout margins on the handler thread.
 */
package com.pelrefen.advertisement;

import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

public class JsInvokeClassForPage extends AdvertisementJsInvokeClass {

	public JsInvokeClassForPage(AdvertisementView webView) {
		super(webView);
	}
	
	@JavascriptInterface
	@Override
	public void setRect(final int x, final int y, final int width, final int height) {
		mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The cast holds only after show has added the view to the decor
						// FrameLayout; before that the view has no layout params.
						FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mWebView
								.getLayoutParams();
						
						params.width = width;
						params.height = height;
						
						params.leftMargin = x;
						params.topMargin = y;
						mWebView.setLayoutParams(params);
					}
				});	
	}
}
