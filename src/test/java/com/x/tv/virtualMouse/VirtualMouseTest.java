/*
 * Tests the virtual mouse on a 1280x720 screen: D-pad keys move the cursor, the centre key clicks
 * at the cursor's place, the cursor stays inside the screen, and it hides after some time without
 * a move. Before each test the mouse setting is turned on, the browser is started through Remote,
 * and the controller's VirtualMouseController is kept so the cursor position can be read. Keys go
 * in through Remote.press or dispatchKeyEvent, and the looper is idled or advanced so that posted
 * moves and timers run.
 */
package com.x.tv.virtualMouse;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.Remote;
import com.x.tv.ShadowInputInjection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowInputInjection.class)
public class VirtualMouseTest {

	private BrowserActivity mBrowser;
	private VirtualMouseController mMouse;

	@Before
	public void startInMouseMode() {
		// The setting is switched on before the browser starts, so the browser opens in mouse
		// mode.
		BrowserSettings.getInstance().setVirtualMouseEnabled(true);
		mBrowser = Remote.start(null);
		mMouse = Controller.getBrowserController().getVirtualMouseController();
	}

	@Test
	public void dpadMovesTheCursorAndCentreClicksWhereItPoints() throws Exception {
		final List<String> touches = new ArrayList<String>();
		View page = (View) Controller.getBrowserController().getCurrentWebView().getParent();
		// The listener sits on the WebView's parent and records each injected touch as its action
		// and whole-pixel position.
		page.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				touches.add(MotionEvent.actionToString(e.getAction()) + " " + (int) e.getX() + "," + (int) e.getY());
				return true;
			}
		});
		Remote.press(mBrowser, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
		// One press in each direction moves the cursor 18 px on that axis, so it goes from 0,0 to
		// 18,18.
		assertEquals(18, mMouse.getCurrentCursorX());
		assertEquals(18, mMouse.getCurrentCursorY());

		Remote.press(mBrowser, KEYCODE_DPAD_CENTER);
		// The click runs on its own thread after the ring animation.
		for (int i = 0; i < 200 && touches.size() < 2; i++) {
			Thread.sleep(50);
			Remote.idle();
		}
		assertEquals(Arrays.asList("ACTION_DOWN 18,18", "ACTION_UP 18,18"), touches);
	}

	@Test
	public void cursorStaysOnTheScreen() {
		// At the left edge the key is used up without a move.
		assertTrue(mBrowser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_DPAD_LEFT)));
		assertEquals(0, mMouse.getCurrentCursorX());

		// Right has no bound of its own; drawing the cursor brings it back to the edge.
		for (int i = 0; i < 80; i++)
			Remote.press(mBrowser, KEYCODE_DPAD_RIGHT);
		// The bitmap gives draw() a full-screen canvas to draw on, and drawing is the step that
		// brings x back to 1280.
		Remote.window(mBrowser, VirtualMouseView.class)
				.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
		assertEquals(1280, mMouse.getCurrentCursorX());
	}

	@Test
	public void cursorHidesSixSecondsAfterTheLastMoveAndAKeyBringsItBack() {
		View cursor = Remote.window(mBrowser, VirtualMouseView.class);
		Remote.press(mBrowser, KEYCODE_DPAD_RIGHT);
		// At 5900 ms after the last move the cursor still shows, and 200 ms later (6100 ms in all)
		// it is gone, which places the hiding time between those two.
		ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, cursor.getVisibility());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, cursor.getVisibility());

		Remote.press(mBrowser, KEYCODE_DPAD_DOWN);
		assertEquals(View.VISIBLE, cursor.getVisibility());
	}
}
