package com.x.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.x.tv.Controller;
import com.x.tv.Remote;
import com.x.tv.VideoHost;
import com.x.tv.voice.CworldController;

import org.chromium.content.browser.ContentVideoViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The HTML5 full-screen player as the web engine builds and drives it; the test is the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Html5VideoPlayerUiTest {

	/** The engine's side: a page's video of a local file, shown full screen in the browser. */
	private static class Engine implements IVideoViewProxy, ContentVideoViewClient {
		final MediaPlayer media = new MediaPlayer();
		final Activity activity;
		Html5VideoPlayerUi ui;
		boolean exited;

		Engine(Activity activity, String path) throws Exception {
			this.activity = activity;
			media.setDataSource(path);
			media.prepare();
		}

		public boolean onShowCustomView(View view) {
			((ViewGroup) activity.getWindow().getDecorView()).addView(view);
			return true;
		}

		public void onDestroyContentVideoView() {
			((ViewGroup) activity.getWindow().getDecorView()).removeView(ui);
		}

		public View getVideoLoadingProgressView() {
			return null;
		}

		public void openVideo() {
		}

		public void nativeExitFullscreen(long nativeWebView, boolean releaseInstance) {
			exited = true;
		}

		public void nativePlay(long nativeWebView) {
			media.start();
		}

		public void nativePause(long nativeWebView) {
			media.pause();
		}

		public void nativeSeekTo(long nativeWebView, int msec) {
			media.seekTo(msec);
			ui.OnSeekComplete();
		}

		public boolean nativeIsPlaying(long nativeWebView) {
			return media.isPlaying();
		}

		public int nativeGetDurationInMilliSeconds(long nativeWebView) {
			return media.getDuration();
		}

		public int nativeGetCurrentPosition(long nativeWebView) {
			return media.getCurrentPosition();
		}

		public int nativeGetVideoWidth(long nativeWebView) {
			return 1280;
		}

		public int nativeGetVideoHeight(long nativeWebView) {
			return 720;
		}

		public void nativeSetSurface(long nativeWebView, Surface pSurface) {
		}

		public void nativeRequestMediaMetadata(long nativeWebView) {
			media.start();
			ui.onUpdateMediaMetadata(1280, 720, media.getDuration(), true, true, true);
			ui.onStart();
		}

		public String nativeGetVideoName(long nativeWebView) {
			return getVideoName();
		}

		public String nativeGetVideoUrl(long nativeWebView) {
			return null;
		}

		public String getVideoName() {
			return "Movie.S01E02.mp4";
		}
	}

	@Test
	public void engineOpensAFileFullScreenTheBarDrivesItAndExitTearsItDown() throws Exception {
		File file = File.createTempFile("Movie.S01E02", ".mp4");
		file.deleteOnExit();
		VideoHost.declare(file.getPath(), 600000);
		VideoHost.dmrService();
		Activity browser = Remote.start(null);
		Remote.press(browser, KeyEvent.KEYCODE_MENU);
		assertTrue(Controller.getBrowserController().getMenuDialog().isShowing());

		Engine engine = new Engine(browser, file.getPath());
		engine.ui = new Html5VideoPlayerUi(browser, 1L, engine, engine);
		assertTrue(engine.ui.onShowCustomView(engine.ui));
		SurfaceView surface = engine.ui.getSurfaceView();
		VideoHost.create(surface);
		VideoHost.resize(surface);
		Remote.idle();
		assertTrue(engine.ui.isShown());
		assertTrue(CworldController.mFullHTML5VideoFlag);
		assertNull(Controller.getBrowserController().getMenuDialog());
		assertTrue(engine.media.isPlaying());

		Remote.press(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(30, engine.media.getCurrentPosition() / 1000);
		Remote.press(browser, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(engine.media.isPlaying());

		engine.ui.exitFullscreen(true);
		assertTrue(engine.exited);
		assertFalse(engine.ui.isAttachedToWindow());
		Remote.idle();
		assertFalse(CworldController.mFullHTML5VideoFlag);
	}
}
