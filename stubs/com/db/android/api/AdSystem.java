// Stands in for the ad SDK's AdSystem (com.db.android.api), which can't be had here.
// It keeps no keys and logs nothing.
package com.db.android.api;

import android.content.Context;

public class AdSystem {
	private static AdSystem sInstance;

	public static synchronized AdSystem getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdSystem();
		}
		return sInstance;
	}

	public void init(String appKey, String appSecret, String channel) {
	}

	public static void setLogState(boolean enabled) {
	}
}
