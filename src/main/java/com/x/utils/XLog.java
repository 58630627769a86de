/*
 * Static wrappers over android.util.Log that write under one fixed tag and drop every message
 * unless CompilationConfig.LOG_DEBUG is set.
 */
package com.x.utils;

import android.util.Log;

import com.x.config.CompilationConfig;

/**
 * Browser log, written only when CompilationConfig.LOG_DEBUG is on.
 */
public class XLog {

	private static final String TAG = "XBrowser";

	public static void d(String msg) {
		// String.valueOf turns a null msg into the text "null" before it is logged.
		if (CompilationConfig.LOG_DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (CompilationConfig.LOG_DEBUG)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (CompilationConfig.LOG_DEBUG)
			Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		// Delegates to the tagged overload, so the LOG_DEBUG check lives there.
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (CompilationConfig.LOG_DEBUG)
			Log.e(tag, String.valueOf(msg));
	}
}
