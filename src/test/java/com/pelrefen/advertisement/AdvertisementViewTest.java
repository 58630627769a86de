/*
 * Drives the web ad overlay in Robolectric. Each overlay is built with or without a player-exit
 * callback and given a controller that records the URLs it is asked to open. The overlay shows the
 * page named by a system property. The page's JavaScript is played by calling the bridge's
 * annotated methods, and link handling is checked through the overlay's WebViewClient.
 */
package com.pelrefen.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.x.tv.Remote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The web ad overlay, as other code would use it; the test plays its page's JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementViewTest {

	private static final String PAGE = "http://127.0.0.1:8080/advertisement.html";
	/**
	 * Shared log of controller and exit calls in call order, so one assertion can check both what
	 * happened and in which sequence.
	 */
	private final List<String> mHeard = new ArrayList<String>();

	@After
	public void tearDown() {
		// The overlay loads its page from this property, so it is cleared to keep one test's page
		// out of the next.
		System.clearProperty("com.x.tv.advertisement_url");
	}

	/** Calls the page bridge's method as the engine does for a page: only what it exposes. */
	private static void js(AdvertisementView view, String name, Object... args) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("javaMethodInvoke");
		for (Method method : bridge.getClass().getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				// Fails the test if a method of that name lacks the annotation, because a page
				// could not reach it.
				assertTrue(name, method.isAnnotationPresent(JavascriptInterface.class));
				method.invoke(bridge, args);
			}
		Remote.idle();
	}

	private AdvertisementView view(Activity activity, IAdvertisementController.IPlayerExit exit) {
		// A null exit picks the constructor that takes no player-exit callback.
		AdvertisementView view = exit == null ? new AdvertisementView(activity) : new AdvertisementView(activity, exit);
		view.setController(url -> mHeard.add("open " + url));
		return view;
	}

	@Test
	public void overlayLoadsItsSettingAndItsScriptReachesTheControllerAndThePlayer() throws Exception {
		System.setProperty("com.x.tv.advertisement_url", PAGE);
		Activity activity = Robolectric.setupActivity(Activity.class);
		AdvertisementView page = view(activity, null);
		page.show();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		// The script's rectangle becomes frame layout parameters: its first value is the left
		// margin and its third the width.
		js(page, "setRect", 10, 20, 300, 100);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(300, params.width);
		js(page, "openUrlInSweetHome", "http://127.0.0.1:8080/a.html");
		js(page, "hide");
		assertNull(page.getParent());

		// over a full-screen video the script first leaves the player
		AdvertisementView video = view(activity, () -> mHeard.add("exit player"));
		// With an exit callback, the exit runs before the controller opens the URL, and the
		// expected log order below checks this.
		js(video, "openUrlInSweetHome", "http://127.0.0.1:8080/b.html");
		assertEquals("[open http://127.0.0.1:8080/a.html, exit player, open http://127.0.0.1:8080/b.html]",
				mHeard.toString());
	}

	@Test
	public void linksOffTheAdServerOpenInTheBrowserNotInTheOverlay() throws Exception {
		System.setProperty("com.x.tv.advertisement_url", PAGE);
		AdvertisementView page = view(Robolectric.setupActivity(Activity.class), null);
		page.show();
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The first link stays on the ad server's host and port; the second differs only in host.
		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:8080/more.html");
		client.shouldOverrideUrlLoading(page, "http://127.0.0.2:8080/shop.html");
		Remote.idle();
		assertEquals("http://127.0.0.1:8080/more.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("[open http://127.0.0.2:8080/shop.html]", mHeard.toString());
	}
}
