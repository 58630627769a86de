/*
 * Central object of the browser screen. The activity builds it once; it owns the tab list and the
 * virtual mouse controller, and it publishes itself through a static so that settings and voice
 * code can reach the current WebView. It carries the menu actions (bookmarking, typing a URL, full
 * screen and the exit dialog), each acting on the current tab's WebView. The full-screen state is
 * kept in a flag beside the window flag, so callers can ask for it without reading window
 * attributes.
 */
package com.x.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.valdalor.browser.data.ConstantDefine;
import com.valdalor.browser.dmr.DmrService;
import com.x.config.FenvidexPlatformInfo;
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
		// BrowserSettings.initialize must have run before this, or mSettings stays null for the
		// life of the controller.
		mSettings = BrowserSettings.getInstance();
		mTabControl = new TabControl(activity);
		mVirtualMouseController = new VirtualMouseController(activity);
		// Each new controller replaces the published one, so getBrowserController follows the
		// newest activity.
		sController = this;
	}

	/**
	 * The controller of the live browser activity, or null before it starts.
	 */
	public static Controller getBrowserController() {
		return sController;
	}

	public WebView getCurrentWebView() {
		// TabControl is built with one tab at index 0, so a current tab exists from construction
		// on.
		return mTabControl.getCurrentTab().getWebView();
	}

	public WebView getCurrentTopWebView() {
		// There is one WebView per tab, so the top view is the current one.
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
		// The display size in pixels gives the area the cursor may move in.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mVirtualMouseController.showVirtualMouse(dm.widthPixels, dm.heightPixels);
		mVirtualMouseController.UpdateVirtualMousePosition(ConstantDefine.VIRTUAL_MOUSE_INVALIDE_MOVE,
				ConstantDefine.VIRTUAL_MOUSE_INVALIDE_MOVE);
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

	/**
	 * Bookmarks the current page, or says that it is bookmarked already.
	 */
	public void bookmarkCurrentPage() {
		WebView webView = getCurrentTopWebView();
		String url = webView.getUrl();
		// A tab that has loaded nothing has no URL, and nothing is stored then.
		if (url == null)
			return;
		// addBookmark answers false for a URL already stored, and that picks the warning text and
		// toast type.
		boolean added = BrowserStore.addBookmark(mActivity, webView.getTitle(), url);
		HintToast.showHintToast(mActivity,
				mActivity.getString(added ? R.string.added_to_bookmarks : R.string.bookmark_have_saved),
				added ? CommonConstantDefine.HINTTOAST_OK : CommonConstantDefine.HINTTOAST_WARNING);
	}

	/**
	 * Asks for a URL, starting from the current one, and loads it on Enter or OK. A URL typed
	 * without a scheme gets http://.
	 */
	public void editUrl() {
		final EditText edit = new EditText(mActivity);
		edit.setSingleLine(true);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		edit.setImeOptions(EditorInfo.IME_ACTION_GO);
		edit.setHint(R.string.hint_edit_url);
		String url = getCurrentTopWebView().getUrl();
		if (url != null) {
			edit.setText(url);
			// The whole text is selected, so typing replaces it at once.
			edit.selectAll();
		}
		final AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.menu_editurl)
				.setView(edit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						loadTypedUrl(edit.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter comes down and then up; act once, on the down.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					loadTypedUrl(v.getText().toString());
				}
				// Returning true for the up event as well keeps the dialog from handling it again.
				return true;
			}
		});
		dialog.show();
	}

	private void loadTypedUrl(String typed) {
		String url = typed.trim();
		// An entry of only spaces loads nothing; anything else goes through URLUtil.guessUrl,
		// which supplies the scheme.
		if (url.length() > 0)
			getCurrentTopWebView().loadUrl(URLUtil.guessUrl(url));
	}

	public boolean isInFullscreen() {
		return mFullscreen;
	}

	public void showFullScreen() {
		mFullscreen = true;
		// The flag and the window state change together, so isInFullscreen matches the window.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void cancelFullScreen() {
		mFullscreen = false;
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Asks whether to leave the browser (layout exit_dialog); OK closes it and stops the DLNA
	 * renderer unless it runs in the background.
	 */
	public void onExit() {
		final Dialog dialog = new Dialog(mActivity, R.style.ExitDialogTheme);
		dialog.setContentView(R.layout.exit_dialog);
		View ok = dialog.findViewById(R.id.btnOK);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before finish, so it is not left attached to a finishing
				// activity.
				if (!FenvidexPlatformInfo.dmrRunInBackground)
					mActivity.stopService(new Intent(mActivity, DmrService.class));
				mActivity.finish();
			}
		});
		dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// OK takes the focus, so a remote's centre key confirms at once.
		ok.requestFocus();
		dialog.show();
	}
}
