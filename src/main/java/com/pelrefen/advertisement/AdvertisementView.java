/*
 * A WebView that loads the ad page and parks it in the activity's bottom-right corner. It is shown
 * either as a child of the decor FrameLayout (show and hide) or inside a PopupWindow
 * (showInPopupWindow and the popup full-screen methods). The constructor decides which bridge is
 * used: the one-argument form takes JsInvokeClassForPage, which fits the decor layout, and the
 * player-exit form takes JsInvokeClassForVideo, which fits the popup. init reads the screen size
 * once, turns on script, registers the bridge and limits in-view navigation to the ad server.
 */
package com.pelrefen.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.x.utils.XLog;

public class AdvertisementView extends WebView {

	private IAdvertisementController mController;
	/**
	 * Default ad size in pixels, used both for the corner position and for restoring from full
	 * screen.
	 */
	private int defaultWidth = 400;
	private int defaultHeight = 200;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * The system property, if set, replaces this fallback ad page URL.
	 */
	private final String serverUrl = System.getProperty("com.x.tv.advertisement_url", "http://192.168.1.104/advertisement.html");
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	/**
	 * Only the player-exit constructor sets this, and videoPlayerExitFullScreen calls through it.
	 */
	private IAdvertisementController.IPlayerExit mPlayerExit;
	/**
	 * Height supplied from outside; getScreenHeight prefers it when it is larger than the display
	 * height.
	 */
	private int mWebviewAndTitleBarH;


	@SuppressLint("SetJavaScriptEnabled")
	public AdvertisementView(Activity activity) {
		super(activity);
		mActivity = activity;
		AdvertisementJsInvokeClass jsInvokeClass = new JsInvokeClassForPage(this);
		init(jsInvokeClass);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public AdvertisementView(Activity activity, IAdvertisementController.IPlayerExit playerExit) {
		super(activity);
		mActivity = activity;
		mPlayerExit = playerExit;
		AdvertisementJsInvokeClass jsInvokeClass = new JsInvokeClassForVideo(this);
		init(jsInvokeClass);
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	private void init(AdvertisementJsInvokeClass jsInvokeClass) {
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size is captured only here, so every later position uses these values.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		requestFocus();

		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("gbk");

		// Page script reaches the bridge under this global name.
		addJavascriptInterface(jsInvokeClass, "javaMethodInvoke");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the ad server's pages load next to the bridge; other links open in the browser.
				Uri link = Uri.parse(url), server = Uri.parse(serverUrl);
				// Authority includes the port, so the same host on another port counts as a
				// different site.
				if (TextUtils.equals(link.getScheme(), server.getScheme())
						&& TextUtils.equals(link.getAuthority(), server.getAuthority()))
					view.loadUrl(url);
				else
					jsInvokeClass.openUrlInSweetHome(url);
				// Returning true means WebView never navigates on its own; every link goes through
				// one of the two branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Focus is taken back after each load so the page keeps key input.
				view.requestFocus();
			}
		});
	}

	public void show() {
		XLog.i("show");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				defaultWidth, defaultHeight);
		// Left margin uses the display width, but top margin uses getScreenHeight, which may be
		// the taller outside-supplied height.
		params.leftMargin = mScreenWidth - defaultWidth;
		params.topMargin = getScreenHeight() - defaultHeight;

		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

		loadUrl(serverUrl);
		// A view can have only one parent, so hide must run before show is called again.
		decor.addView(this, params);
		decor.bringChildToFront(this);
	}

	public void hide() {
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.removeView(this);
	}
	
	public void showInPopupWindow() {
		loadUrl(serverUrl);

		// 1.创建一个PopupWindow
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(
					defaultWidth, defaultHeight);
		}

		mPopupWindow.setContentView(this);
		requestFocus();

		// 2.指定PopupWindow的位置
		View decor = mActivity.getWindow().getDecorView();
		int x = mScreenWidth - defaultWidth;
		int y = mScreenHeight - defaultHeight;

		mPopupWindow.showAtLocation(decor, Gravity.CENTER, x, y);
	}
	
	public void hideInPopupWindow() {
		// Needs showInPopupWindow to have run first, since that is where the popup is created.
		mPopupWindow.dismiss();
	}

	public void setController(IAdvertisementController controller) {
		mController = controller;
	}
	
	public void setWebviewAndTitleBarH(int webviewAndTitleBarH) {
		mWebviewAndTitleBarH = webviewAndTitleBarH;
	}

	public IAdvertisementController getController() {
		return mController;
	}

	public int getDeaultWidth() {
		return defaultWidth;
	}

	public int getDeaultHeight() {
		return defaultHeight;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		// Returns the larger of the two heights: 1200 against a 1080 display gives 1200, and the
		// unset value 0 gives 1080.
		return mWebviewAndTitleBarH > mScreenHeight ? mWebviewAndTitleBarH : mScreenHeight;
	}

	public boolean isShowing() {
		// Reports only the popup's state; a view shown through show() still returns false here.
		return mPopupWindow != null && mPopupWindow.isShowing();
	}
	
	public void videoPlayerExitFullScreen() {
		mPlayerExit.exitFullscreen();
	}
	
	public void popupWindowFullScreen() {
		// The popup is dismissed first and shown again after its size is changed, so the new size
		// takes effect on the next show.
		mPopupWindow.dismiss();
		View decor = mActivity.getWindow().getDecorView();

		mPopupWindow.setWidth(mScreenWidth);
		mPopupWindow.setHeight(getScreenHeight());
		
		mPopupWindow.showAtLocation(decor, Gravity.CENTER, 0, 0);
	}

	public void popupWindowExitFullScreen() {
		mPopupWindow.dismiss();
		View decor = mActivity.getWindow().getDecorView();
		
		int x = mScreenWidth - defaultWidth;
		int y = mScreenHeight - defaultHeight;

		mPopupWindow.setWidth(defaultWidth);
		mPopupWindow.setHeight(defaultHeight);

		mPopupWindow.showAtLocation(decor, Gravity.CENTER, x, y);
	}
	
	public void load() {
		loadUrl(serverUrl);
	}
}
