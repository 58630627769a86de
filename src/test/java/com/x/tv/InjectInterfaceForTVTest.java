/*
 * Checks the JavaScript bridge that the browser registers on its current web view under the name
 * TVBrowser by calling its methods directly, as a page script would. Remote.start(null) opens the
 * browser from the launcher, and the bridge object is read back from the web view's shadow.
 */
package com.x.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.x.tv.ui.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InjectInterfaceForTVTest {

	@Test
	public void pagesReachTheBrowserThroughTheBridge() throws Exception {
		BrowserActivity browser = Remote.start(null);
		InjectInterfaceForTV bridge = (InjectInterfaceForTV) shadowOf(
				Controller.getBrowserController().getCurrentWebView()).getJavascriptInterface("TVBrowser");

		assertEquals("1.0", bridge.getAppVersion());

		bridge.openBookmarks();
		// openBookmarks must start HistoryActivity for a result with request code 1; Robolectric
		// only records the start on the browser's shadow and does not launch it.
		ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(HistoryActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		bridge.debug("hello");
		// get(0) takes the first entry logged under this tag, so it relies on nothing else logging
		// under that tag earlier in the test.
		ShadowLog.LogItem last = ShadowLog.getLogsForTag("CworldVoice").get(0);
		assertEquals(Log.VERBOSE, last.type);
		assertEquals("The Debug String is : hello", last.msg);
	}
}
