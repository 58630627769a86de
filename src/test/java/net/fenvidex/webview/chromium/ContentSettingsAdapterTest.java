/*
 * Checks that ContentSettingsAdapter wraps an XWalkSettings engine. Settings the engine supports
 * pass through to it, and the image setting is inverted. Settings the engine lacks are ignored and
 * read back as defaults. User-agent mode 0 maps to the engine's default string.
 */
package net.fenvidex.webview.chromium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.internal.XWalkSettings;

@RunWith(RobolectricTestRunner.class)
public class ContentSettingsAdapterTest {

	@Test
	public void forwardsWhatTheEngineHasDropsTheRestAndMapsUserAgentZero() {
		XWalkSettings engine = new XWalkSettings();
		ContentSettingsAdapter settings = new ContentSettingsAdapter(engine);

		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(true);
		assertTrue(engine.getJavaScriptEnabled());
		// Blocking network images switches the engine's images off, while the adapter still
		// reports the block as set.
		assertFalse(engine.getImagesEnabled());
		assertTrue(settings.getBlockNetworkImage());

		settings.setTextZoom(150);
		settings.setSupportZoom(true);
		settings.setDatabasePath("/data/db");
		// Unsupported setters are dropped, so the getters give 0, false and "" whatever was set.
		assertEquals(0, settings.getTextZoom());
		assertFalse(settings.supportZoom());
		assertEquals("", settings.getDatabasePath());

		settings.setUserAgentString("Custom/1.0");
		// A custom string gives mode -1; setting mode 0 restores XWalkSettings' default user
		// agent.
		assertEquals(-1, settings.getUserAgent());
		settings.setUserAgent(0);
		assertEquals(XWalkSettings.getDefaultUserAgent(), engine.getUserAgentString());
		assertEquals(0, settings.getUserAgent());
	}
}
