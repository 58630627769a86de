/*
 * Drives the browser's main menu with remote-control keys on a 1280x720 landscape screen and
 * checks the results: toasts, loaded URLs, settings and the activity finishing. Remote starts the
 * browser and sends the keys. The helpers read the current web view's last URL through its shadow,
 * the text of the latest custom toast, and the label of a cell in the latest dialog.
 */
package com.x.tv.menu;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.x.config.CompilationConfig;
import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.ui.BookmarkActivity;
import com.x.tv.virtualMouse.VirtualMouseView;
import com.x.tv.xmpp.MsgConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainMenuTest {

	private static final String PAGE = "http://127.0.0.1:8080/page.html";

	@Test
	public void bookmarkAddedFromTheMenuLoadsWhenChosen() {
		BrowserActivity browser = Remote.start(PAGE);
		// MENU, UP, RIGHT, CENTER reaches the add-bookmark cell, as the toast that follows shows.
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals("Added to bookmarks", toastText());
		// Loading the home page in between makes the current URL differ from PAGE, so the final
		// check can only pass if choosing the bookmark loaded it.
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertEquals(CompilationConfig.HOME_PAGE, lastUrl());

		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		Activity bookmarks = Remote.openStartedForResult(browser);
		assertTrue(bookmarks instanceof BookmarkActivity);
		// CENTER chooses the entry that has focus; the result then goes back to the browser, which
		// must load PAGE.
		Remote.press(bookmarks, KEYCODE_DPAD_CENTER);
		Remote.returnResult(browser, bookmarks);
		assertEquals(PAGE, lastUrl());
	}

	@Test
	public void bookmarkingABookmarkedPageSaysSo() {
		BrowserActivity browser = Remote.start(PAGE);
		// Bookmarks the page directly, so the menu's add-bookmark cell finds it already saved.
		Controller.getBrowserController().bookmarkCurrentPage();
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals("Already in bookmarks", toastText());
	}

	@Test
	public void mouseCellTurnsTheMouseOnThenOffAndTheChoicePersists() {
		BrowserActivity browser = Remote.start(null);
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(BrowserSettings.getInstance().enableVirtualMouse());
		View cursor = Remote.window(browser, VirtualMouseView.class);
		assertEquals(View.VISIBLE, cursor.getVisibility());
		// With the mouse on, the web view's focus highlight is off; the two are checked together
		// in both states.
		assertFalse(Controller.getBrowserController().getCurrentWebView().getDefaultFocusHighlightEnabled());

		// The menu now offers focus mode; choosing it hides the cursor.
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_DOWN);
		assertEquals("Focus", cellText(R.id.bottom_mid));
		Remote.press(browser, KEYCODE_DPAD_CENTER);
		// Advances the main looper's clock by 100 ms, so tasks posted with a delay of up to 100 ms
		// run before the checks.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(BrowserSettings.getInstance().enableVirtualMouse());
		assertTrue(Controller.getBrowserController().getCurrentWebView().getDefaultFocusHighlightEnabled());
		assertEquals(View.GONE, cursor.getVisibility());
	}

	@Test
	public void exitAsksThenClosesTheBrowser() {
		BrowserActivity browser = Remote.start(null);
		// This cell only asks; the browser keeps running until CENTER confirms in the dialog.
		Remote.press(browser, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertFalse(browser.isFinishing());
		Remote.press(browser, KEYCODE_DPAD_CENTER);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void menuKeyTurnsVoiceBackOnOnlyAfterABrowserMenu() {
		BrowserActivity browser = Remote.start(null);
		// A friend menu is shown without going through the browser's menu, so the next MENU comes
		// after a non-browser menu and leaves voice off.
		new MenuDialog(browser, R.style.theme_dlg_menu, MenuDialog.MENU_FRIEND, null).show();
		Remote.idle();
		Remote.press(browser, KEYCODE_MENU);
		assertFalse(MsgConstant.isOpenVoice);
		// Two presses open and close a browser menu, after which voice is on again.
		Remote.press(browser, KEYCODE_MENU, KEYCODE_MENU);
		assertTrue(MsgConstant.isOpenVoice);
	}

	private static String lastUrl() {
		return shadowOf(Controller.getBrowserController().getCurrentWebView()).getLastLoadedUrl();
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.hintText)).getText().toString();
	}

	private static String cellText(int cell) {
		ViewGroup view = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(cell);
		// Child 1 of a cell's layout is its label TextView.
		return ((TextView) view.getChildAt(1)).getText().toString();
	}
}
