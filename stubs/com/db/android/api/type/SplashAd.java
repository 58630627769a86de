// Stands in for the ad SDK's SplashAd (com.db.android.api). It shows no ad: open() reports at
// once that the ad closed, so the caller goes on (e.g. opens the player).
package com.db.android.api.type;

import android.app.Activity;

import com.db.android.api.listener.AdListener;

public class SplashAd {
	private AdListener mListener;

	public SplashAd(Activity activity) {
	}

	public void setmListener(AdListener listener) {
		mListener = listener;
	}

	public void open(boolean flag) {
		if (mListener != null) {
			mListener.onAdCloseed();
		}
	}
}
