/*
 * Sends the phone's remote-mouse datagrams to port 9010 and checks each effect in order. A move
 * places the cursor relative to the screen centre, and a tap clicks the page at the cursor's
 * position within the page. A move past the bottom edge scrolls the page, and back finishes the
 * browser. portFree first waits for an earlier service to release the port, then for this test's
 * service to bind it.
 */
package com.valdalor.browser.cursor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valdalor.browser.dmr.DmrRemoteListener;
import com.valdalor.browser.dmr.DmrService;
import com.x.tv.BrowserActivity;
import com.x.tv.Controller;
import com.x.tv.Remote;
import com.x.tv.ShadowInputInjection;
import com.x.tv.ShadowPageView;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.chromium.content.browser.ContentViewCore;
import org.cybergarage.net.HostInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The phone's remote mouse: datagrams "202;dx:dy", "202;2003" (tap), "202;2004" (back) to 127.0.0.1:9010. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowInputInjection.class, ShadowPageView.class })
public class RemoteMouseTest {

	@Test
	public void phoneMovesTapsScrollsAndGoesBack() throws Exception {
		// Puts the service's networking on the loopback interface the test sends to.
		HostInterface.setInterface("127.0.0.1");
		// the listener is kept for the process; each test's app stands for a new process
		Field instance = DmrRemoteListener.class.getDeclaredField("mDmrRemoteListener");
		instance.setAccessible(true);
		// Clearing the static field makes the service build a new listener for this test's
		// application.
		instance.set(null, null);
		final Activity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		Remote.inFront(browser);
		View page = Controller.getBrowserController().getCurrentWebView();
		final List<String> clicks = ContentViewCore.getClicks();
		// Clicks recorded before this point are skipped by counting from this size.
		final int clicked = clicks.size();
		// Waits until no earlier listener still holds 9010, so the new service can bind it.
		Remote.waitFor(() -> portFree());
		ServiceController<DmrService> service = Robolectric.buildService(DmrService.class).create();
		try {
			// Datagrams sent before the service has bound the port would be lost.
			Remote.waitFor(() -> !portFree());
			final Singleton cursor = Singleton.getInstance();
			// The cursor starts at the screen centre, so "100:50" should move it to centre + (100,
			// 50).
			final int x = cursor.m_nScreenW / 2 + 100, y = cursor.m_nScreenH / 2 + 50;
			send("100:50");
			Remote.waitFor(() -> cursor.m_CurService.isCursorShow() && cursor.m_CurService.mView.getCurrentCursorX() == x
					&& cursor.m_CurService.mView.getCurrentCursorY() == y);
			send("2003");
			Remote.waitFor(() -> clicks.size() > clicked);
			int[] at = new int[2];
			page.getLocationOnScreen(at);
			// The expected click is the cursor position minus the page's screen offset, written as
			// "x,y".
			assertEquals(Arrays.asList((x - at[0]) + "," + (y - at[1])), clicks.subList(clicked, clicks.size()));
			// A move of a full screen height pins the cursor to the bottom edge, and the next 10
			// pixels down push past it.
			send("0:" + cursor.m_nScreenH);
			send("0:10");
			// Waits for the broadcast carrying remotemouseact 0x308 before letting the main looper
			// act on it.
			Remote.waitFor(() -> {
				for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
					if (sent.getIntExtra("remotemouseact", 0) == 0x308)
						return true;
				return false;
			});
			// 1 s on the main looper lets the scroll run; the page must end up scrolled by half
			// its height.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(page.getHeight() / 2, page.getScrollY());
			send("2004");
			Remote.waitFor(() -> browser.isFinishing());
		} finally {
			// Runs even when an assertion fails, so port 9010 is released for later tests.
			service.get().onDestroy();
		}
	}

	private static void send(String move) throws Exception {
		// Every command is sent as one datagram, "202;" followed by the command.
		byte[] data = ("202;" + move).getBytes();
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 9010));
		}
	}

	private static boolean portFree() {
		// Binding 9010 succeeds only while nothing holds it; the socket is closed again at once.
		try (DatagramSocket socket = new DatagramSocket(9010)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
