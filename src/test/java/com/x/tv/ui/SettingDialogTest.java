/*
 * Tests the full-screen settings dialog on a started BrowserActivity: clearing the cache, the
 * network notice switch, the PC and TV browsing modes, and the help entry. Before each test a new
 * activity is set up and a new SettingDialog is shown on it. The tests press the dialog's buttons
 * by view id and then check the files, shared preferences, WebView settings and toasts that those
 * presses change.
 */
package com.x.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cworld.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {

	private BrowserActivity mActivity;
	private SettingDialog mDialog;

	@Before
	public void openSettings() {
		// The launcher intent and setup() take the activity through create, start and resume, so
		// the controller and its first tab exist before the dialog is built on it.
		mActivity = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		mDialog = new SettingDialog(mActivity, R.style.Dialog_Fullscreen);
		mDialog.show();
	}

	/**
	 * Looks the view up in the dialog's own tree, so the id must belong to the dialog's layout and
	 * not to the activity's.
	 */
	private void click(int id) {
		mDialog.findViewById(id).performClick();
	}

	@Test
	public void clearCacheReportsFreedSize() throws Exception {
		File junk = new File(mActivity.getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			// 524288 bytes is 524288 / 1048576 = 0.5 MiB, which the toast below shows with two
			// decimals as 0.50.
			out.write(new byte[524288]);
		}
		click(R.id.mWipeCacheOuterBtn);
		assertFalse(junk.exists());
		// The toast uses a custom layout, so its text is read from the hintText view and not from
		// the toast message.
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText);
		assertEquals("清理了0.50M缓存", text.getText().toString());
	}

	@Test
	public void networkHintSwitchesAndPersists() {
		click(R.id.mSettingNetWorkOuterBtn);
		// The default of false means this passes only if the first click stored true.
		assertTrue(mActivity.getSharedPreferences("cworld_preference", Context.MODE_PRIVATE)
				.getBoolean("net_wifi_notice", false));
		// A new dialog has to read the stored value again, which shows that the switch image comes
		// from the preference and not from the old dialog's state.
		mDialog.dismiss();
		mDialog = new SettingDialog(mActivity, R.style.Dialog_Fullscreen);
		mDialog.show();
		assertEquals(R.drawable.network_switch_on, shadowOf(((ImageView) mDialog
				.findViewById(R.id.mSettingNetWorkOuterBtn)).getDrawable()).getCreatedFromResId());
		click(R.id.mSettingNetWorkOuterBtn);
		// Here the default is true, so only a stored false makes this pass.
		assertFalse(mActivity.getSharedPreferences("cworld_preference", Context.MODE_PRIVATE)
				.getBoolean("net_wifi_notice", true));
	}

	@Test
	public void pcAndTvModesSetTheAgentAndReload() {
		WebView webView = Controller.getBrowserController().getTabControl().getTab(0).getWebView();
		// Read before any mode click, so it holds the agent that the TV mode is expected to
		// restore.
		String tvAgent = webView.getSettings().getUserAgentString();
		click(R.id.mSettingExplorerModePCOuterBtn);
		assertEquals(4, BrowserSettings.getInstance().getUserAgent());
		assertTrue(webView.getSettings().getUserAgentString().contains("X11"));
		// Each mode change reloads the page once, so the count goes 1 and then 2.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		click(R.id.mSettingExplorerModeTVOuterBtn);
		assertEquals(1, BrowserSettings.getInstance().getUserAgent());
		assertEquals(tvAgent, webView.getSettings().getUserAgentString());
		assertEquals(2, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void helpLoadsTheHelpPageAndCloses() {
		// The help button both loads the help URL in the current WebView and dismisses the dialog.
		click(R.id.mSettingHelpOuterBtn);
		assertEquals(BrowserSettings.getHelpUrl(),
				shadowOf(Controller.getBrowserController().getCurrentWebView()).getLastLoadedUrl());
		assertFalse(mDialog.isShowing());
	}
}
