/*
 * Sends the renderer's start broadcast carrying a transport info whose track URI is a web page,
 * then checks that the app opens the browser screen on that page and passes the same info along as
 * an extra.
 */
package com.android.dmr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.x.tv.BrowserActivity;

import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityBroadCastReceiverTest {

	@Test
	public void castPageOpensInTheBrowser() {
		Application app = RuntimeEnvironment.getApplication();
		AVTransportInfo info = new AVTransportInfo(1, 1, 0, 0, "http://127.0.0.1:9/page.html");
		app.sendBroadcast(new Intent("com.syvovio.dmr.startactvity").putExtra("videoinfo", info));
		// The receiver runs on the main looper, so the looper must be idled before any started
		// activity can be read back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/page.html", started.getDataString());
		assertEquals("http://127.0.0.1:9/page.html",
				((AVTransportInfo) started.getParcelableExtra("videoinfo")).track_uri);
	}
}
