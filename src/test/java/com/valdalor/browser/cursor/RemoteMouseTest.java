package com.valdalor.browser.cursor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valdalor.browser.dmr.DmrRemoteListener;
import com.valdalor.browser.dmr.DmrService;
import com.x.tv.BrowserActivity;
import com.x.tv.Controller;
import com.x.tv.Remote;
import com.x.tv.ShadowInputInjection;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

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
@Config(shadows = ShadowInputInjection.class)
public class RemoteMouseTest {

	@Test
	public void phoneMovesTapsScrollsAndGoesBack() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		// the listener is kept for the process; each test's app stands for a new process
		Field instance = DmrRemoteListener.class.getDeclaredField("mDmrRemoteListener");
		instance.setAccessible(true);
		instance.set(null, null);
		final Activity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		Remote.inFront(browser);
		final MotionEvent[] touched = new MotionEvent[1];
		View page = Controller.getBrowserController().getCurrentWebView();
		// the host's engine view has no size of its own: its frame takes the touches, and it gets the frame's size
		((View) page.getParent()).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (touched[0] == null)
					touched[0] = MotionEvent.obtain(event);
				return true;
			}
		});
		Remote.waitFor(() -> portFree());
		ServiceController<DmrService> service = Robolectric.buildService(DmrService.class).create();
		try {
			Remote.waitFor(() -> !portFree());
			final Singleton cursor = Singleton.getInstance();
			final int x = cursor.m_nScreenW / 2 + 100, y = cursor.m_nScreenH / 2 + 50;
			send("100:50");
			Remote.waitFor(() -> cursor.m_CurService.isCursorShow() && cursor.m_CurService.mView.getCurrentCursorX() == x
					&& cursor.m_CurService.mView.getCurrentCursorY() == y);
			send("2003");
			Remote.waitFor(() -> touched[0] != null);
			assertEquals(x, (int) touched[0].getRawX());
			assertEquals(y, (int) touched[0].getRawY());
			page.layout(0, 0, cursor.m_nScreenW, cursor.m_nScreenH);
			send("0:" + cursor.m_nScreenH);
			send("0:10");
			Remote.waitFor(() -> {
				for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
					if (sent.getIntExtra("remotemouseact", 0) == 0x308)
						return true;
				return false;
			});
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page.getHeight(), page.getScrollY());
			send("2004");
			Remote.waitFor(() -> browser.isFinishing());
		} finally {
			service.get().onDestroy();
		}
	}

	private static void send(String move) throws Exception {
		byte[] data = ("202;" + move).getBytes();
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 9010));
		}
	}

	private static boolean portFree() {
		try (DatagramSocket socket = new DatagramSocket(9010)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
