package com.x.tv;

import android.content.Context;
import android.webkit.WebViewClient;

import cworld.webkit.WebView;

/**
 * One browser page and its WebView.
 */
public class Tab {

	private final WebView mWebView;

	Tab(Context context) {
		mWebView = new WebView(context);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		BrowserSettings.getInstance().syncUserAgent(mWebView);
	}

	public WebView getWebView() {
		return mWebView;
	}
}
