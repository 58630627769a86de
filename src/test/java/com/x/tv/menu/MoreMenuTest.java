/*
 * Drives the main menu's "more" sub-menu with remote keys and checks what each cell does: typing
 * an address, the zoom-limit hint, history, full screen, downloads and the help page. Activities
 * the browser starts are built or opened for result through Remote and Robolectric. Results are
 * read from the current web view's last loaded URL, the latest toast and dialog, and the window's
 * flags.
 */
package com.x.tv.menu;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_2;
import static android.view.KeyEvent.KEYCODE_7;
import static android.view.KeyEvent.KEYCODE_B;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_MENU;
import static android.view.KeyEvent.KEYCODE_PERIOD;
import static android.view.KeyEvent.KEYCODE_SLASH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.x.download.DownLoadsActivity;
import com.x.tv.BrowserActivity;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.ui.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cworld.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MoreMenuTest {

	/** MENU, then the main menu's "more" cell. */
	private static void openMore(Activity browser) {
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
	}

	@Test
	public void typedAddressLoads() {
		BrowserActivity browser = Remote.start(null);
		openMore(browser);
		Remote.press(browser, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		Remote.press(browser, KEYCODE_1, KEYCODE_2, KEYCODE_7, KEYCODE_PERIOD, KEYCODE_0, KEYCODE_PERIOD, KEYCODE_0,
				KEYCODE_PERIOD, KEYCODE_1, KEYCODE_SLASH, KEYCODE_B, KEYCODE_ENTER);
		assertEquals("http://127.0.0.1/b", lastUrl());
	}

	@Test
	public void zoomingPastTheLimitShowsTheHintAndKeepsTheMenu() {
		BrowserActivity browser = Remote.start(null);
		openMore(browser);
		// The host's engine stand-in cannot zoom.
		Remote.press(browser, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertEquals("Can't zoom in any further",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText)).getText().toString());
		// The menu dialog is still the latest one and still showing, so the failed zoom does not
		// close it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void historyListsVisitedPagesLatestFirstAndLoadsTheChosenOne() {
		BrowserActivity browser = Remote.start(null);
		WebView webView = Controller.getBrowserController().getCurrentWebView();
		// Makes the shadow run the client's page-load callbacks on each load, which is how the two
		// pages reach history.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("http://127.0.0.1:8080/a.html");
		webView.loadUrl("http://127.0.0.1:8080/b.html");
		Remote.idle();

		openMore(browser);
		Remote.press(browser, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		Activity history = Remote.openStartedForResult(browser);
		assertTrue(history instanceof HistoryActivity);
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		// Latest first puts b.html at 0 and a.html at 1, so DOWN then CENTER chooses a.html, which
		// the browser must load once the result returns.
		Remote.press(history, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		Remote.returnResult(browser, history);
		assertEquals("http://127.0.0.1:8080/a.html", lastUrl());
	}

	@Test
	public void fullscreenCellTogglesAndTheNextMoreMenuOffersTheWayBack() {
		BrowserActivity browser = Remote.start(null);
		openMore(browser);
		// DOWN, LEFT, CENTER reaches the full-screen cell; the same keys later reach it again
		// under its new label.
		Remote.press(browser, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertTrue(fullscreen(browser));

		openMore(browser);
		assertEquals("Leave full screen", cellText(R.id.left_bottom));
		Remote.press(browser, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertFalse(fullscreen(browser));
	}

	@Test
	public void downloadsCellOpensTheDownloadList() {
		BrowserActivity browser = Remote.start(null);
		openMore(browser);
		Remote.press(browser, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		// The downloads cell only starts an activity, so the test takes the intent and builds
		// DownLoadsActivity from it. setup runs it through create, start and resume, and with
		// nothing downloaded the list is empty.
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertEquals(DownLoadsActivity.class.getName(), started.getComponent().getClassName());
		Activity downloads = Robolectric.buildActivity(DownLoadsActivity.class, started).setup().get();
		assertEquals(0, ((ListView) downloads.findViewById(R.id.list_downloads)).getCount());
	}

	@Test
	public void helpCellLoadsTheShippedHelpPage() throws Exception {
		BrowserActivity browser = Remote.start(null);
		openMore(browser);
		Remote.press(browser, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals("file:///android_asset/help_en.html", lastUrl());
		// Opening the asset throws if help_en.html is not packaged, so the test checks that the
		// file exists as well as the URL.
		browser.getAssets().open("help_en.html").close();
	}

	private static boolean fullscreen(Activity browser) {
		// Masks the window's flags with FLAG_FULLSCREEN; a non-zero result means full screen.
		return (browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	private static String cellText(int cell) {
		ViewGroup view = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(cell);
		// Child 1 of each cell layout holds the label, e.g. "Leave full screen" once full screen
		// is on.
		return ((TextView) view.getChildAt(1)).getText().toString();
	}

	private static String lastUrl() {
		// Reads the URL last handed to the current web view, through its shadow.
		return shadowOf(Controller.getBrowserController().getCurrentWebView()).getLastLoadedUrl();
	}
}
