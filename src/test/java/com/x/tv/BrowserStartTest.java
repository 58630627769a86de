/*
 * Robolectric tests that start BrowserActivity the way the TV does and check which page the
 * current web view was asked to load. The launcher intent loads CompilationConfig.HOME_PAGE, and a
 * VIEW intent loads its own data URI. Both tests reach the web view through the static
 * Controller.getBrowserController(), so setup() must have run before it is read.
 */
package com.x.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.x.config.CompilationConfig;
import com.x.tv.voice.CworldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

	@Test
	public void launcherOpensHomePage() {
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Controller controller = Controller.getBrowserController();
		// The voice controller must hold the same web view and the same context as the browser
		// controller once setup() has returned.
		assertSame(controller.getCurrentWebView(), CworldController.getCurrentWebView());
		assertSame(activity, CworldController.getCurrentContext());
		assertEquals(CompilationConfig.HOME_PAGE,
				Shadows.shadowOf(controller.getCurrentWebView()).getLastLoadedUrl());
	}

	@Test
	public void viewIntentOpensItsUrl() {
		// Only the URL last loaded is checked, so a page loaded before it, such as the home page,
		// would not fail this test.
		Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/page.html"))).setup();
		assertEquals("http://127.0.0.1:8080/page.html",
				Shadows.shadowOf(Controller.getBrowserController().getCurrentWebView()).getLastLoadedUrl());
	}
}
