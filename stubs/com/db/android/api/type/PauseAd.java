// Stands in for the ad SDK's PauseAd (com.db.android.api), the ad in the pause window.
// It shows nothing and reports nothing.
package com.db.android.api.type;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.db.android.api.listener.AdListener;
import com.db.android.api.ui.factory.ViewConfig;

public class PauseAd {

	public PauseAd(Activity activity, RelativeLayout container, ViewConfig config) {
	}

	public void setmListener(AdListener listener) {
	}

	public void open() {
	}

	public void close() {
	}

	public void onClear() {
	}
}
