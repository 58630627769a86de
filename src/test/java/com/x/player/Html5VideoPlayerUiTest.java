/*
 * Plays a temporary video file through Html5VideoPlayerUi as ContentVideoView opens it full
 * screen. VideoHost declares the file's duration, provides the DMR service and creates and resizes
 * the SurfaceView so playback can begin. The tests check that remote keys seek, pause and leave,
 * that play orders arriving after full screen ends are dropped, and that XMediaPlayer starts again
 * after its end and after a reset. The menu dialog and CworldController.mFullHTML5VideoFlag are
 * checked as shared state that full screen changes.
 */
package com.x.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.VideoHost;
import com.x.tv.voice.CworldController;

import org.chromium.content.browser.ContentVideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

/** The HTML5 full-screen player as the web engine (its stand-in) builds and drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Html5VideoPlayerUiTest {

	@Test
	public void engineOpensAFileFullScreenTheBarDrivesItAndExitTearsItDown() throws Exception {
		// The prefix is what the title window must start with; createTempFile adds random
		// characters after it.
		File file = File.createTempFile("Movie.S01E02", ".mp4");
		file.deleteOnExit();
		// 600000 ms is ten minutes, the length the third test idles through to reach the end.
		VideoHost.declare(file.getPath(), 600000);
		VideoHost.dmrService();
		Activity browser = Remote.start(null);
		Remote.press(browser, KeyEvent.KEYCODE_MENU);
		// The menu is opened first so the test can show that entering full screen closes it.
		assertTrue(Controller.getBrowserController().getMenuDialog().isShowing());

		ContentVideoView engine = ContentVideoView.enterFullscreen(browser, file.getPath());
		Html5VideoPlayerUi ui = ContentVideoView.getFullscreenView();
		SurfaceView surface = ui.getSurfaceView();
		// Creating and sizing the surface, then idling, is what lets the UI show and playback
		// start.
		VideoHost.create(surface);
		VideoHost.resize(surface);
		Remote.idle();
		assertTrue(ui.isShown());
		assertTrue(CworldController.mFullHTML5VideoFlag);
		assertNull(Controller.getBrowserController().getMenuDialog());
		assertTrue(engine.nativeIsPlaying(0));
		// The engine's metadata, answered later, names the video in the title window.
		assertTrue(title(browser).startsWith("Movie"));

		Remote.press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		// One RIGHT press seeks the position to 30 s.
		assertEquals(30, engine.nativeGetCurrentPosition(0) / 1000);
		Remote.press(browser, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(engine.nativeIsPlaying(0));

		// BACK hides the bar, BACK asks, OK leaves.
		Remote.press(browser, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(ContentVideoView.getFullscreenView());
		// The UI is detached at once, while the flag is cleared only after the looper runs.
		assertFalse(ui.isAttachedToWindow());
		Remote.idle();
		assertFalse(CworldController.mFullHTML5VideoFlag);
	}

	@Test
	public void playOrdersThatRunAfterFullScreenEndsAreDropped() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		file.deleteOnExit();
		VideoHost.declare(file.getPath(), 600000);
		// The callbacks registered with the DMR service; item 0 is taken as the full-screen
		// player's.
		RemoteCallbackList<IDmrCallback> casters = VideoHost.dmrService().getCallBacks();
		Activity browser = Remote.start(null);
		ContentVideoView engine = ContentVideoView.enterFullscreen(browser, file.getPath());
		Html5VideoPlayerUi ui = ContentVideoView.getFullscreenView();
		VideoHost.create(ui.getSurfaceView());
		VideoHost.resize(ui.getSurfaceView());
		Remote.idle();
		// Paused first, so any play order that ran later would show up as playing.
		Remote.press(browser, KeyEvent.KEYCODE_DPAD_CENTER);

		// Play orders from the engine's thread and from a caster; full screen ends before they run.
		Thread order = new Thread(ui::start);
		order.start();
		order.join();
		casters.beginBroadcast();
		casters.getBroadcastItem(0).start();
		casters.finishBroadcast();
		// Full screen ends before the idle below runs either order.
		ui.exitFullscreen(false);
		Remote.idle();
		assertNull(ContentVideoView.getFullscreenView());
		// Still paused, so both orders were dropped.
		assertFalse(engine.nativeIsPlaying(0));
	}

	@Test
	public void theEnginesPlayerStartsOnceReadyAgainAtTheEndAndAfterAReset() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		file.deleteOnExit();
		VideoHost.declare(file.getPath(), 600000);
		XMediaPlayer player = new XMediaPlayer();
		player.setDataSource(file.getPath());
		player.prepare();
		player.start();
		assertTrue(player.isPlaying());

		// It plays to its end; start() plays it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertFalse(player.isPlaying());
		player.start();
		assertTrue(player.isPlaying());

		// Reset with a new source, it prepares once full screen has a surface, and starts.
		player.reset();
		player.setDataSource(file.getPath());
		// Prepared only once full screen is on and a surface is set; the listener then starts it.
		player.setOnPreparedListener(MediaPlayer::start);
		XMediaPlayer.setInFullScreen(true);
		player.setSurface(new Surface(new SurfaceTexture(0)));
		Remote.idle();
		assertTrue(player.isPlaying());
		// The full-screen flag is static, so it is turned off again before the player is released.
		XMediaPlayer.setInFullScreen(false);
		player.release();
	}

	private static String title(Activity activity) {
		// Scans every window added through the window manager for the one holding mediaName, and
		// returns "" when none does.
		for (View window : Shadow.<ShadowWindowManagerImpl>extract(activity.getWindowManager()).getViews())
			if (window.findViewById(R.id.mediaName) != null)
				return ((TextView) window.findViewById(R.id.mediaName)).getText().toString();
		return "";
	}
}
