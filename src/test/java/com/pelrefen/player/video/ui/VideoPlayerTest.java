/*
 * Opens the video player the way MediaPlayerFactory's callers do, from a browser activity started
 * by Remote, and checks playback, the control bar, playlists, the exit flow and the DMR bridge on
 * a 1280x720 mdpi screen. VideoHost.declare ties a URL, or VideoHost.LOCAL_FILE for files on disk,
 * to a duration in milliseconds, as 600000 showing as 00:10:00 bears out. VideoHost.dmrService is
 * called before the player opens. open builds the started activity, ui reaches the
 * NormalVideoPlayerUi through its SurfaceView, and find searches every window of the activity.
 * Time moves on the main looper's clock, so a declared 10-second video completes within an
 * 11-second idle.
 */
package com.pelrefen.player.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.media.bar.VerticalSeekBar;
import com.pelrefen.player.media.bar.XLargeVideoControls;
import com.valdalor.browser.data.VideoInfo;
import com.valdalor.browser.dmr.DmrService;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.StaticFileServer;
import com.x.tv.VideoHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** The video player, opened as MediaPlayerFactory's callers open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoPlayerTest {

	/** Opens the player that the last MediaPlayerFactory call started from browser, and plays. */
	private static Activity open(Activity browser) {
		// The factory call only recorded the intent on the browser's shadow; setup takes the
		// activity built from it through create, start and resume.
		Intent started = shadowOf(browser).getNextStartedActivity();
		Activity player = Robolectric.buildActivity(CustomVideoPlayerActivity.class, started).setup().get();
		VideoHost.composite(player.getWindow().getDecorView());
		return player;
	}

	/** The shown view of that id in any window of activity. */
	private static View find(Activity activity, int id) {
		for (View root : Shadow.<ShadowWindowManagerImpl>extract(activity.getWindowManager()).getViews()) {
			View view = root.findViewById(id);
			// Only a shown view counts, so a hidden view with the same id in another window is
			// skipped.
			if (view != null && view.isShown())
				return view;
		}
		return null;
	}

	private static NormalVideoPlayerUi ui(Activity player) {
		// The SurfaceView's parent is the player UI.
		return (NormalVideoPlayerUi) VideoHost.surface(player.getWindow().getDecorView()).getParent();
	}

	@Test
	public void localFilePlaysFromSeekTimeAndRemoteKeysDriveTheBar() throws Exception {
		File file = File.createTempFile("Movie.S01E02", ".mp4");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[16]);
		// 600000 ms is the 10 minutes shown as 00:10:00 below.
		VideoHost.declare(VideoHost.LOCAL_FILE, 600000);
		VideoHost.dmrService();
		Activity browser = Remote.start(null);
		// The last argument starts playback at 90 seconds.
		MediaPlayerFactory.startLocalVideoPlayer(browser, "Movie.S01E02", file.getPath(), 90);
		Activity player = open(browser);
		NormalVideoPlayerUi ui = ui(player);
		XLargeVideoControls bar = (XLargeVideoControls) ui.mControls;
		assertTrue(ui.isPlaying());
		assertEquals(90, ui.getCurrentPosition() / 1000);
		assertTrue(bar.isControlBarShowing());

		// One RIGHT seeks 30 seconds ahead, from 90 to 120.
		Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(120, ui.getCurrentPosition() / 1000);
		assertEquals("00:02:00/00:10:00", ((TextView) find(player, R.id.playTime)).getText().toString());

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		Remote.press(player, KeyEvent.KEYCODE_DPAD_UP);
		// UP raises the music stream by one step, and the volume bar shows the same value.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(volume + 1, ((VerticalSeekBar) find(player, R.id.volSeekBar)).getProgress());
		// a stream of 150 steps goes up from 120 too, by one hundredth of its range
		shadowOf(audio).setStreamMaxVolume(150);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 120, 0);
		Remote.press(player, KeyEvent.KEYCODE_DPAD_UP);
		// 150 / 100 is 1.5, which comes out as one step, so 120 becomes 121.
		assertEquals(121, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// MENU opens the type-in time window on the minutes; UP makes 00:03:00, OK goes there
		Remote.press(player, KeyEvent.KEYCODE_MENU);
		assertTrue(bar.pinpointWinIsShowing());
		// UP raises the highlighted minutes from 2 to 3, and OK seeks to 180 seconds and closes
		// the window.
		Remote.press(player, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(bar.pinpointWinIsShowing());
		assertEquals(180, ui.getCurrentPosition() / 1000);

		// OK with the bar up pauses playback and shows the state window.
		Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(ui.isPlaying());
		assertTrue(bar.stateWinIsShowing());

		// BACK hides the bar, the next BACK asks, and OK ends the player
		Remote.press(player, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// Captured while the player is still up, so the check after OK looks at the same surface.
		SurfaceView surface = VideoHost.surface(player.getWindow().getDecorView());
		Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(exit.isShowing());
		assertFalse(surface.isAttachedToWindow());
		assertTrue(player.isFinishing());
	}
	@Test
	public void listMovesToTheNextVideoWhenOneCompletes() throws Exception {
		// The server holds no files; only the URLs it makes are used, with durations given to
		// VideoHost.declare.
		try (StaticFileServer server = StaticFileServer.serve(new HashMap<String, byte[]>())) {
			ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
			list.add(new VideoInfo(server.url("one.mp4"), 0, "One", 5));
			list.add(new VideoInfo(server.url("two.mp4"), 0, "Two", 5));
			// Both entries last 10 seconds, so an 11-second idle goes past the end of the first
			// one.
			VideoHost.declare(server.url("one.mp4"), 10000);
			VideoHost.declare(server.url("two.mp4"), 10000);
			VideoHost.dmrService();
			Activity browser = Remote.start(null);
			// Starts at list index 0, from position 0.
			MediaPlayerFactory.startLocalVideoPlayer(browser, list, 0, 0);
			Activity player = open(browser);
			NormalVideoPlayerUi ui = ui(player);
			assertEquals(server.url("one.mp4"), ui.getVideoUrl());

			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			assertEquals(server.url("two.mp4"), ui.getVideoUrl());
			assertTrue(ui.isPlaying());
		}
	}

	@Test
	public void listPlaysSecureAndLocalEntriesAndKeepsNamesWithAStrayPercent() throws Exception {
		File file = File.createTempFile("three", ".mp4");
		file.deleteOnExit();
		ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
		// The titles hold a bare '%', which must pass through untouched.
		list.add(new VideoInfo("https://127.0.0.1:9/one.mp4", 0, "One 100%", 5));
		list.add(new VideoInfo("https://127.0.0.1:9/two.mp4", 0, "Two 50%", 5));
		list.add(new VideoInfo(file.getPath(), 0, "Three", 4));
		VideoHost.declare("https://127.0.0.1:9/one.mp4", 10000);
		VideoHost.declare("https://127.0.0.1:9/two.mp4", 10000);
		// LOCAL_FILE gives the empty temp file a 10-second length.
		VideoHost.declare(VideoHost.LOCAL_FILE, 10000);
		VideoHost.dmrService();
		Activity browser = Remote.start(null);
		MediaPlayerFactory.startLocalVideoPlayer(browser, list, 0, 0);
		NormalVideoPlayerUi ui = ui(open(browser));
		assertTrue(ui.isPlaying());
		// Each 11-second idle ends one entry: first the move to the second HTTPS entry, then the
		// move to the local file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("https://127.0.0.1:9/two.mp4", ui.getVideoUrl());
		assertTrue(ui.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(file.getPath(), ui.getVideoUrl());
		assertTrue(ui.isPlaying());
	}

	@Test
	public void missingFileNamedWithAStrayPercentFailsAndBackLeaves() throws Exception {
		VideoHost.dmrService();
		Activity browser = Remote.start(null);
		// The file does not exist, and the '%' in its path is not followed by hex digits.
		MediaPlayerFactory.startLocalVideoPlayer(browser, "50% off", "/nonexistent/50% off.mp4", 0);
		Activity player = open(browser);
		// Playback never starts, and here a single BACK ends the player, where the first test
		// needed two BACK presses and an OK.
		assertFalse(ui(player).isPlaying());
		Remote.press(player, KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	/** The media store's album art: one 400x300 picture for every song. */
	public static class AlbumArt extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				// Each open writes a new 400x300 PNG to a temp file and hands it back read-only.
				File art = File.createTempFile("art", ".png");
				art.deleteOnExit();
				ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", art);
				return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				// openFile may only throw FileNotFoundException, so a failed write is turned into
				// one.
				throw new FileNotFoundException(e.toString());
			}
		}
	}

	@Test
	public void castSecurePageOpensAndAlbumArtComesAtTheAskedSize() {
		Application app = RuntimeEnvironment.getApplication();
		MediaPlayerFactory.openAnchorInNewPage(app, "https://127.0.0.1:9/page.html");
		// The page opens as an activity whose data is the URL as given, with HTTPS kept.
		assertEquals("https://127.0.0.1:9/page.html", shadowOf(app).getNextStartedActivity().getDataString());

		Robolectric.setupContentProvider(AlbumArt.class, "media");
		// The 400x300 art comes back at exactly 100x100, the size asked, not scaled to keep its
		// shape.
		Bitmap art = MediaPlayerFactory.getArtworkQuick(app, "7", 100, 100);
		assertEquals(100, art.getWidth());
		assertEquals(100, art.getHeight());
	}

	@Test
	public void bridgeReportsToDmrServiceAndCasterCommandsReachThePlayer() throws Exception {
		try (StaticFileServer server = StaticFileServer.serve(new HashMap<String, byte[]>())) {
			String url = server.url("clip.mp4");
			VideoHost.declare(url, 600000);
			DmrService service = VideoHost.dmrService();
			// The renderer records what the bridge reports to the service, as text, in heard.
			VideoHost.Renderer renderer = new VideoHost.Renderer();
			service.setDmrListener(renderer);
			Activity browser = Remote.start(null);
			MediaPlayerFactory.startLocalVideoPlayer(browser, "clip", url, 0);
			Activity player = open(browser);
			NormalVideoPlayerUi ui = ui(player);
			// Five seconds of playback before the pause produce the "position 5" report; "duration
			// 600" is the declared 600000 ms in seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(renderer.heard.containsAll(Arrays.asList("start", "duration 600", "position 5", "pause true")));

			// The caster's pause resumes the player that OK paused.
			VideoHost.cast(service, IDmrCallback::pause);
			assertTrue(ui.isPlaying());
			// The caster's seekTo counts seconds here, unlike the picture player's index.
			VideoHost.cast(service, callback -> callback.seekTo(200));
			assertEquals(200, ui.getCurrentPosition() / 1000);
			renderer.heard.clear();
			// a seek that comes in behind the stop finds the player gone
			VideoHost.cast(service, callback -> {
				callback.stop();
				callback.seekTo(30);
			});
			// heard was cleared just before, so the stop's report, with false, is the only entry.
			assertEquals(Arrays.asList("stop false"), renderer.heard);
			assertTrue(player.isFinishing());
		}
	}
}
