/*
 * Creates one WebView per tab with JavaScript on and the stored user agent, and records each
 * finished page in the history through BrowserStore.
 */
package com.x.tv;

import android.content.Context;
import android.webkit.WebViewClient;

import cworld.webkit.WebView;

/**
 * One browser page and its WebView. Each page that finishes loading goes into the history.
 */
public class Tab {

	private final WebView mWebView;

	Tab(final Context context) {
		mWebView = new WebView(context);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				// Internal about: pages such as about:blank are not recorded.
				if (url != null && !url.startsWith("about:"))
					BrowserStore.addHistory(context, view.getTitle(), url);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		// BrowserSettings must be initialized before any tab is built.
		BrowserSettings.getInstance().syncUserAgent(mWebView);
	}

	public WebView getWebView() {
		return mWebView;
	}
}
