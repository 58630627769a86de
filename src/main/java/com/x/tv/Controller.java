package com.x.tv;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.x.tv.menu.MenuDialog;
import com.x.tv.virtualMouse.VirtualMouseController;

import cworld.webkit.WebView;

/**
 * Ties the browser activity to its tabs, menus, settings and virtual mouse.
 */
public class Controller {

	private static Controller sController;
	private final Activity mActivity;
	private final BrowserSettings mSettings;
	private final TabControl mTabControl;
	private final VirtualMouseController mVirtualMouseController;
	private boolean mFullscreen = false;

	public Controller(Activity activity) {
		mActivity = activity;
		mSettings = BrowserSettings.getInstance();
		mTabControl = new TabControl(activity);
		mVirtualMouseController = new VirtualMouseController(activity);
		sController = this;
	}

	/**
	 * The controller of the live browser activity, or null before it starts.
	 */
	public static Controller getBrowserController() {
		return sController;
	}

	public WebView getCurrentWebView() {
		return mTabControl.getCurrentTab().getWebView();
	}

	public WebView getCurrentTopWebView() {
		return getCurrentWebView();
	}

	public BrowserSettings getSettings() {
		return mSettings;
	}

	public TabControl getTabControl() {
		return mTabControl;
	}

	public VirtualMouseController getVirtualMouseController() {
		return mVirtualMouseController;
	}

	/**
	 * Puts the cursor overlay over the whole screen.
	 */
	public void initVirtualMouse() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mVirtualMouseController.showVirtualMouse(dm.widthPixels, dm.heightPixels);
		mVirtualMouseController.UpdateVirtualMousePosition(-12345678, -12345678);
	}

	/**
	 * true opens the main menu, false the more menu.
	 */
	public void openBrowserMenu(boolean main) {
		MenuDialog.openBrowserMenu(mActivity, this, main);
	}

	public MenuDialog getMenuDialog() {
		return MenuDialog.getInstance();
	}

	public void bookmarkCurrentPage() {
		throw new UnsupportedOperationException();
	}

	public void editUrl() {
		throw new UnsupportedOperationException();
	}

	public boolean isInFullscreen() {
		return mFullscreen;
	}

	public void showFullScreen() {
		mFullscreen = true;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void cancelFullScreen() {
		mFullscreen = false;
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void onExit() {
		throw new UnsupportedOperationException();
	}
}
