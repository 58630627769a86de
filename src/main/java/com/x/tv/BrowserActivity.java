/*
 * Sets up the browser's single activity. It builds the Controller, which owns the tabs and
 * settings, then the voice controller and the download manager. It wires the current WebView to
 * the page script interface and the download listener, then loads either an ACTION_VIEW URL or the
 * home page; later intents go through the same loading path. Keys reach the virtual mouse first
 * when mouse mode is on, and Menu key up opens the menu. Resume and pause are reported to Statics,
 * and destroy tears down the download manager.
 */
package com.x.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.valdalor.browser.dmr.DlnaRender;
import com.valdalor.browser.dmr.DmrService;
import com.x.ad.ADInfoDownload;
import com.x.config.FenvidexPlatformInfo;
import com.x.download.PageDownloadListener;
import com.x.downloadmanager.XDownloadManager;
import com.x.tv.virtualMouse.VirtualMouseController;
import com.x.tv.voice.CworldController;
import com.x.utils.Statics;

import cworld.webkit.WebView;

/**
 * The browser's main screen. It opens the home page, or the URL of an ACTION_VIEW intent.
 */
public class BrowserActivity extends Activity {

	/** Request code of the bookmarks and history screens; both return the chosen URL as data. */
	public static final int REQUEST_PICK_URL = 1;
	/** The JavaScript name under which pages reach InjectInterfaceForTV. */
	static final String JS_INTERFACE_NAME = "TVBrowser";

	private Controller mController;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Controller comes first: every later step reads the current WebView or settings through
		// it, and CworldController finds it through the static that the Controller constructor
		// sets.
		mController = new Controller(this);
		new CworldController(this);
		XDownloadManager.init(this);
		WebView webView = mController.getCurrentWebView();
		webView.addJavascriptInterface(new InjectInterfaceForTV(this, webView), JS_INTERFACE_NAME);
		webView.setDownloadListener(new PageDownloadListener(this));
		setContentView(webView);
		// The splash ad fetched on an earlier start covers the decor for its time; then the
		// ad files are fetched again for the next start.
		final FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		final FullscreenHolder splash = new FullscreenHolder(this);
		// A hide is posted only when show reports true; it runs mSplashTime milliseconds later on
		// the decor's thread.
		if (splash.show(decor)) {
			decor.postDelayed(new Runnable() {
				@Override
				public void run() {
					splash.hide(decor);
				}
			}, splash.mSplashTime);
		}
		new ADInfoDownload(this).start();
		// the DLNA renderer; Controller.onExit stops it unless it runs in the background
		if (!FenvidexPlatformInfo.noDmr)
			startService(new Intent(this, DmrService.class));
		// a voice order cast while the browser was closed waits for this
		sendBroadcast(new Intent(DlnaRender.BROWSER_LAUNCH_ACTION));
		// The mouse/focus choice persists: mouse mode comes back on the next start.
		if (mController.getSettings().enableVirtualMouse()) {
			webView.disableFocusShow(true);
			mController.initVirtualMouse();
		}
		loadIntentUrl(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// first started the activity.
		setIntent(intent);
		loadIntentUrl(intent);
	}

	private void loadIntentUrl(Intent intent) {
		// Only ACTION_VIEW carries a page to show; any other action, or a view intent with no
		// data, falls back to the home page.
		String url = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : null;
		mController.getCurrentWebView().loadUrl(url != null ? url : mController.getSettings().getHomePage());
	}

	/**
	 * In mouse mode the D-pad and centre keys move and click the virtual mouse, and bring back a
	 * cursor that has hidden.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		VirtualMouseController mouse = mController.getVirtualMouseController();
		// When mouseMove takes the key, the event is consumed here and never reaches the WebView
		// or onKeyUp.
		if (mController.getSettings().enableVirtualMouse() && mouse.isVirtualMouseEnabled()
				&& mouse.mouseMove(event)) {
			mouse.showVirtualMouse();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The menu opens on key up; MenuDialog closes itself on the same key's up.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mController.openBrowserMenu(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked URL from the bookmark or history screen is checked first; any other OK result
		// with the extra new_homepge set reloads the home page instead.
		if (requestCode == REQUEST_PICK_URL && resultCode == RESULT_OK && data != null && data.getData() != null)
			mController.getCurrentWebView().loadUrl(data.getDataString());
		else if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("new_homepge", false))
			mController.getCurrentWebView().loadUrl(mController.getSettings().getHomePage());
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

	@Override
	protected void onDestroy() {
		// Pairs with XDownloadManager.init in onCreate and runs before the activity itself is torn
		// down.
		XDownloadManager.Destroy();
		super.onDestroy();
	}
}
