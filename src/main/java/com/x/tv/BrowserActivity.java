package com.x.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.x.tv.voice.CworldController;
import com.x.utils.Statics;

/**
 * The browser's main screen. It opens the home page, or the URL of an ACTION_VIEW intent.
 */
public class BrowserActivity extends Activity {

	private Controller mController;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mController = new Controller(this);
		new CworldController(this);
		setContentView(mController.getCurrentWebView());
		loadIntentUrl(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadIntentUrl(intent);
	}

	private void loadIntentUrl(Intent intent) {
		String url = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : null;
		mController.getCurrentWebView().loadUrl(url != null ? url : mController.getSettings().getHomePage());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Statics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statics.onPause(this);
	}
}
