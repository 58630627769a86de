/*
 * Touches the CookieManager singleton once, so the web engine is loaded before the first page.
 */
package com.x.tv;

import android.content.Context;

/**
 * Warms up the web engine once per process, so the first page opens sooner.
 */
public class Preloader {

	public static void initialize(Context context) {
		android.webkit.CookieManager.getInstance();
	}
}
