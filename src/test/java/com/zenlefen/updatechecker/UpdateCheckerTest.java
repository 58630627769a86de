/*
 * Checks the app's self-update flow end to end under Robolectric. Each test serves an update
 * descriptor and a fake APK from a local StaticFileServer and points the "com.x.tv.update_url"
 * system property at it. It then launches BrowserActivity and presses the upgrade button in
 * SettingDialog. Because the check and the download run on worker threads, waitFor keeps idling
 * the main looper until a dialog, toast or started activity appears, and only then are the results
 * asserted.
 */
package com.zenlefen.updatechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.x.tv.BrowserActivity;
import com.x.tv.R;
import com.x.tv.StaticFileServer;
import com.x.tv.ui.SettingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** The update check as the settings dialog starts it; the app's versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	/**
	 * Not a real package: only its bytes matter, as the source of the expected MD5 and as the
	 * content the installed file must match.
	 */
	private static final byte[] APK = "not really an apk".getBytes();

	/**
	 * Served by mServer; the tests keep adding entries (app.apk, update.txt) after serving has
	 * started.
	 */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private StaticFileServer mServer;
	/**
	 * The property's previous value, or null if it was unset, as System.setProperty returns it;
	 * tearDown restores it.
	 */
	private String mSavedUrl;
	private BrowserActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = StaticFileServer.serve(mFiles);
		// Set before the activity is built, so the whole run sees the local server's update.txt
		// address.
		mSavedUrl = System.setProperty("com.x.tv.update_url", mServer.url("update.txt"));
		mActivity = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		mFiles.put("app.apk", APK);
	}

	@After
	public void tearDown() {
		mServer.close();
		// System.setProperty throws on a null value, so an unset property has to be restored by
		// clearing it.
		if (mSavedUrl == null)
			System.clearProperty("com.x.tv.update_url");
		else
			System.setProperty("com.x.tv.update_url", mSavedUrl);
	}

	private void checkFromSettings() {
		SettingDialog settings = new SettingDialog(mActivity, R.style.Dialog_Fullscreen);
		settings.show();
		settings.findViewById(R.id.mVerUpgradeOuterBtn).performClick();
	}

	private void versionFile(int vercode, String md5) {
		// Fields are joined with '#'; for example, versionFile(2, m) gives
		// "2#2.0#m#<server>/app.apk#0#Faster pages".
		mFiles.put("update.txt", (vercode + "#2.0#" + md5 + "#" + mServer.url("app.apk") + "#0#Faster pages").getBytes());
	}

	/** Runs the main looper until the condition holds; the check and download run on worker threads. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms (about 5 s) without failing, so a timeout shows up in
		// the assertion that follows.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String latestDialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown, it is hidden, or it lacks this view, so a poll matches
		// only the dialog that has this id.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void newerVersionDownloadsAndHandsTheApkToTheInstaller() throws Exception {
		// BigInteger with signum 1 reads the 16 digest bytes as a positive number, printed in
		// lowercase hex.
		versionFile(2, new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)).toString(16));
		checkFromSettings();
		waitFor(() -> latestDialogText(R.id.title_self_update) != null);
		assertEquals("Version 2.0 is available", latestDialogText(R.id.title_self_update));
		ShadowDialog.getLatestDialog().findViewById(R.id.update_now).performClick();
		// peek leaves the intent queued, so getNextStartedActivity on the next line still returns
		// it.
		waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		Intent install = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path names the downloaded file, whose bytes must equal the served APK.
		assertEquals(new String(APK), new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void md5MismatchReportsFailureAndInstallsNothing() throws Exception {
		// A digest the test relies on differing from the APK's, so the download fails
		// verification.
		versionFile(2, "0123456789abcdef0123456789abcdef");
		checkFromSettings();
		waitFor(() -> latestDialogText(R.id.title_self_update) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_now).performClick();
		waitFor(() -> latestDialogText(R.id.msg_update) != null);
		assertEquals(mActivity.getString(R.string.UpdateChecker_DownloadFailed), latestDialogText(R.id.msg_update));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		// getFileStreamPath resolves in the app's private files directory, so this checks that no
		// downloaded file was left there.
		assertFalse(mActivity.getFileStreamPath("update.apk").exists());
	}

	@Test
	public void sameOrUnreachableVersionGivesTheirMessages() throws Exception {
		// Version code 1 equals the app's own, so no update is offered and the digest is never
		// checked.
		versionFile(1, "whatever");
		checkFromSettings();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(mActivity.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

		// With the server closed, the next check cannot reach update.txt.
		mServer.close();
		checkFromSettings();
		// Waits for a second toast, since the first one already makes getTextOfLatestToast
		// non-null.
		waitFor(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(mActivity.getString(R.string.update_version_failed), ShadowToast.getTextOfLatestToast());
	}
}
