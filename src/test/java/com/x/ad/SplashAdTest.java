/*
 * Checks the splash ad from fetch to display, against a local StaticFileServer whose base URL goes
 * into the com.x.tv.ad_url system property. The first BrowserActivity start fetches start.json and
 * the file it names into the app's private files. A second start finds that file and lays a
 * FullscreenHolder over the decor view, then removes it after the entry's delay. setUp must run
 * before any activity starts so the app reads the server URL, and tearDown puts the earlier
 * property value back. The GIF test writes both files itself and shadows Movie to record which
 * path gets decoded.
 */
package com.x.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.x.tv.BrowserActivity;
import com.x.tv.FullscreenHolder;
import com.x.tv.StaticFileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The splash ad: fetched by ADInfoDownload on one start, shown by FullscreenHolder on the next. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

	/**
	 * Path-to-bytes map served by the server; each test fills it before the first start so the
	 * fetch finds its files.
	 */
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private StaticFileServer mServer;
	private String mSavedUrl;

	@Before
	public void setUp() throws Exception {
		mServer = StaticFileServer.serve(mFiles);
		// setProperty returns the previous value, kept so tearDown can restore it, or clear the
		// property when there was none.
		mSavedUrl = System.setProperty("com.x.tv.ad_url", mServer.url(""));
	}

	@After
	public void tearDown() {
		mServer.close();
		if (mSavedUrl == null)
			System.clearProperty("com.x.tv.ad_url");
		else
			System.setProperty("com.x.tv.ad_url", mSavedUrl);
	}

	private static Activity start() {
		// setup() runs create, start and resume, so the choice of whether to show a splash is made
		// before this returns.
		return Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * Looks only at direct children of the decor view; a null result is how the tests tell that no
	 * splash is attached.
	 */
	private static FullscreenHolder splashOf(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof FullscreenHolder)
				return (FullscreenHolder) decor.getChildAt(i);
		return null;
	}

	@Test
	public void splashFetchedOnOneStartShowsOnTheNextForItsTime() throws Exception {
		// A real PNG resource, so the saved file is a decodable image and its length tells the
		// wait below when the copy is complete.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/explorermode_selected.png"));
		// The delay of 1500 here is the value later expected in mSplashTime and used for the timer
		// boundary.
		mFiles.put("start.json", "[{\"ver\":1,\"pos\":1,\"file\":\"splash.png\",\"delay\":1500,\"enable\":true}]".getBytes());
		mFiles.put("splash.png", png);

		Activity first = start();
		// Nothing is saved yet on the first start, so no splash is shown.
		assertNull(splashOf(first));
		// Two seconds of main-looper time let the start-up fetch run; the file itself may be
		// written off the main thread, hence the polling below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		File saved = first.getFileStreamPath("splash.png");
		// Polls at most 500 times 10 ms, about 5 s, until the saved file is as long as the PNG; a
		// timeout does not fail here but leaves the second start without a splash.
		for (int i = 0; i < 500 && saved.length() < png.length; i++)
			Thread.sleep(10);

		Activity second = start();
		FullscreenHolder splash = splashOf(second);
		// A PNG entry is shown in an ImageView as the holder's first child.
		assertTrue(splash.getChildAt(0) instanceof ImageView);
		assertEquals(1500, splash.mSplashTime);
		// At 1499 ms the holder is still attached, and the single extra millisecond reaches 1500
		// and removes it, pinning the timer to exactly the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
		assertEquals(splash, splashOf(second));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertNull(splashOf(second));
	}

	/** Records the file GifView hands to the decoder (the host has no GIF decoder). */
	@Implements(Movie.class)
	public static class RecordingMovie {
		/**
		 * Static, so the test can read what the shadow saw; it is set on each decode and never
		 * reset.
		 */
		static String sPath;

		@Implementation
		protected static Movie decodeFile(String pathName) {
			sPath = pathName;
			// Returning null yields no Movie; the test checks only the path that was passed.
			return null;
		}
	}

	@Test
	@Config(shadows = RecordingMovie.class)
	public void gifSplashPlaysThroughGifView() throws Exception {
		// Writing straight into the app's private files, where the fetch in the first test saves,
		// makes this single start behave like a second start.
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		try (FileOutputStream out = context.openFileOutput("start.json", Context.MODE_PRIVATE)) {
			out.write("[{\"ver\":1,\"pos\":1,\"file\":\"splash.gif\",\"delay\":1000,\"enable\":true}]".getBytes());
		}
		try (FileOutputStream out = context.openFileOutput("splash.gif", Context.MODE_PRIVATE)) {
			// Only a GIF header; the content never matters because decodeFile is shadowed.
			out.write("GIF89a".getBytes());
		}
		FullscreenHolder splash = splashOf(start());
		assertTrue(splash.getChildAt(0) instanceof GifView);
		// GifView must decode the file in the app's file directory, the path getFileStreamPath
		// gives.
		assertEquals(context.getFileStreamPath("splash.gif").getPath(), RecordingMovie.sPath);
	}
}
