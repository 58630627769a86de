/*
 * Drives the picture player under Robolectric on a 1280x720 mdpi landscape screen, where one dp is
 * one pixel, so the sizes in the assertions are plain pixels. Each picture is a black PNG whose
 * width shows which one is on screen: three files in the app's files folder, or two served over
 * HTTP for the cast case. open starts the player the way MediaPlayerFactory does and digs out its
 * XLargePicturePlayerUi. The shown, onScreen and title helpers read the selected gallery view and
 * the windows. Key presses go through Remote, and timed slides through the main looper's clock.
 */
package com.pelrefen.player.image.ui;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.valdalor.browser.dmr.DmrService;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.StaticFileServer;
import com.x.tv.VideoHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PicturePlayerTest {

	private Application mApp;
	private DmrService mDmr;
	/**
	 * Set by open; the tests use it for key presses, the window list and the lifecycle.
	 */
	private ActivityController<CustomPicturePlayerActivity> mPlayer;

	@Before
	public void handDmrServiceToBinds() {
		mApp = RuntimeEnvironment.getApplication();
		// Kept to count the callbacks the player registers with the DMR service.
		mDmr = VideoHost.dmrService();
	}

	/** A PNG whose width tells the pictures apart. */
	private static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A TYPE_INT_RGB image starts all zero, so every picture is black and only its size
		// differs.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Three downloaded pictures, 40, 50 and 60 pixels wide. */
	private void localPictures() throws IOException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Widths 40, 50 and 60 take list positions 0, 1 and 2, in that order.
		for (int width = 40; width <= 60; width += 10) {
			File file = new File(mApp.getFilesDir(), width + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(png(width, 30));
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("filePath", file.getPath());
			map.put("fileName", file.getName());
			list.add(map);
		}
		// The player takes its list from this ImageUrl instance, so this must run before open.
		ImageUrl.getInstance(mApp, false).setLocalImagePath(list);
	}

	private XLargePicturePlayerUi open(int pos, int type) {
		// The start is only recorded on the shadow application; the activity is then built from
		// that intent and taken through create, start and resume by setup.
		MediaPlayerFactory.startPicturePlayer(mApp, pos, type);
		mPlayer = Robolectric.buildActivity(CustomPicturePlayerActivity.class,
				shadowOf(mApp).getNextStartedActivity()).setup();
		Remote.idle();
		// The player UI is the first child of the content view's first child.
		ViewGroup container = (ViewGroup) ((ViewGroup) mPlayer.get().findViewById(android.R.id.content))
				.getChildAt(0);
		return (XLargePicturePlayerUi) container.getChildAt(0);
	}

	private static CustomImageView shown(XLargePicturePlayerUi ui) {
		return (CustomImageView) ui.mGallery.getSelectedView();
	}

	private static Bitmap shownBitmap(XLargePicturePlayerUi ui) {
		return ((BitmapDrawable) shown(ui).getDrawable()).getBitmap();
	}

	/** The picture's place on the screen. */
	private static RectF onScreen(XLargePicturePlayerUi ui) {
		Bitmap bitmap = shownBitmap(ui);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Mapping the bitmap's bounds through the image matrix gives where the picture is drawn in
		// the view after fitting, rotation and zoom.
		shown(ui).getImageMatrix().mapRect(rect);
		return rect;
	}

	private String title() {
		// The title sits in its own window, so every window the shadow window manager holds is
		// searched, and only a shown one counts.
		for (View view : Shadow.<ShadowWindowManagerImpl>extract(mPlayer.get().getWindowManager()).getViews()) {
			TextView text = view.findViewById(R.id.mediaName);
			if (text != null && view.isShown())
				return text.getText().toString();
		}
		return null;
	}

	@Test
	public void localPicturesStepRotateZoomAndSlide() throws IOException {
		localPictures();
		XLargePicturePlayerUi ui = open(1, 31);
		// Opened at position 1, so the 50-wide picture shows, and the title counts from 1.
		assertEquals(50, shownBitmap(ui).getWidth());
		assertEquals("2/3", title());

		Remote.press(mPlayer.get(), KEYCODE_DPAD_RIGHT);
		assertEquals(60, shownBitmap(ui).getWidth());
		assertEquals("3/3", title());
		Remote.press(mPlayer.get(), KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
		assertEquals(60, shownBitmap(ui).getWidth());
		assertEquals("3/3", title());

		// 60x30 fits 1280x720 at 21.33; turned, 30x60 fits at 12
		assertEquals(1280f, onScreen(ui).width(), 0.5f);
		// rotate returns the new angle; turned, the picture is 30 wide and 60 high, and at a scale
		// of 12 it becomes 360 by 720.
		assertEquals(90, ui.rotate());
		assertEquals(360f, onScreen(ui).width(), 0.5f);
		assertEquals(720f, onScreen(ui).height(), 0.5f);
		// Doubling about the screen's centre (640, 360) turns the 460..820 by 0..720 rect into
		// 280..1000 by -360..1080; the left edge, for example, is 640 + (460 - 640) * 2 = 280.
		ui.zoom(2f, 640f, 360f);
		assertEquals(720f, onScreen(ui).width(), 0.5f);
		assertEquals(new RectF(280, -360, 1000, 1080), onScreen(ui));

		// OK starts the slideshow; each picture stays 5 seconds, so at 4.9 s the last one still
		// shows and at 5 s the show wraps to the first.
		Remote.press(mPlayer.get(), KEYCODE_DPAD_CENTER);
		assertTrue(ui.isPlaying());
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertEquals(60, shownBitmap(ui).getWidth());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(40, shownBitmap(ui).getWidth());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(50, shownBitmap(ui).getWidth());
	}

	@Test
	public void castPicturesAreFetchedTurnedAndDroppedOnLeaving() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("a.jpg", png(40, 30));
		files.put("b.jpg", png(60, 30));
		try (StaticFileServer server = StaticFileServer.serve(files)) {
			// The same URLs go into both lists setDlnaImagePath takes, and the rotations turn only
			// the first picture.
			ArrayList<String> urls = new ArrayList<String>(Arrays.asList(server.url("a.jpg"), server.url("b.jpg")));
			ImageUrl.getInstance(mApp, false).setDlnaImagePath(urls, urls);
			ImageUrl.getInstance(mApp, false).setDlanImageRotate(new ArrayList<Integer>(Arrays.asList(90, 0)));
			XLargePicturePlayerUi ui = open(0, 33);
			// Fetched pictures are cached in a "picture" folder beside the files folder, each
			// under HashCollection.mixHashStr of its URL.
			File cache = new File(mApp.getFilesDir().getParent(), "picture");
			// Width 30 is the 40x30 picture turned by 90, which is why its height is then 40.
			waitForWidth(ui, 30);
			assertTrue(new File(cache, HashCollection.mixHashStr(urls.get(0))).isFile());
			assertEquals(40, shownBitmap(ui).getHeight());

			Remote.press(mPlayer.get(), KEYCODE_DPAD_RIGHT);
			waitForWidth(ui, 60);
			assertEquals(2, cache.list().length);

			// Two BACK presses end the player; the rest of the lifecycle is run by hand, and the
			// cache folder must then empty.
			Remote.press(mPlayer.get(), KEYCODE_BACK, KEYCODE_BACK);
			assertTrue(mPlayer.get().isFinishing());
			mPlayer.pause().stop().destroy();
			// Polls up to 100 times at 50 ms, 5 seconds in all, for the cache folder to empty.
			for (int i = 0; i < 100 && cache.list().length > 0; i++)
				Thread.sleep(50);
			assertEquals(0, cache.list().length);
		}
	}

	/** Lets the downloads run until the player shows a picture that wide. */
	private static void waitForWidth(XLargePicturePlayerUi ui, int width) throws InterruptedException {
		// Real sleeps let the download threads work, and Remote.idle then runs what they posted to
		// the main thread; after 200 rounds, 10 seconds, it gives up and the assertion reports the
		// width seen.
		for (int i = 0; i < 200 && shownBitmap(ui).getWidth() != width; i++) {
			Thread.sleep(50);
			Remote.idle();
		}
		assertEquals(width, shownBitmap(ui).getWidth());
	}

	@Test
	public void casterStartsPausesSeeksAndStopsTheSlideshow() throws Exception {
		localPictures();
		XLargePicturePlayerUi ui = open(0, 31);
		// Opening registers exactly one callback with the DMR service; stopping must remove it
		// again.
		assertEquals(1, mDmr.getCallBacks().getRegisteredCallbackCount());

		VideoHost.cast(mDmr, IDmrCallback::start);
		// start runs the slideshow, so 5 seconds later the second picture shows.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(50, shownBitmap(ui).getWidth());
		VideoHost.cast(mDmr, IDmrCallback::pause);
		assertFalse(ui.isPlaying());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(50, shownBitmap(ui).getWidth());
		// seekTo takes a 0-based picture index here: 2 is the 60-wide picture.
		VideoHost.cast(mDmr, player -> player.seekTo(2));
		assertEquals(60, shownBitmap(ui).getWidth());
		VideoHost.cast(mDmr, IDmrCallback::pause);
		// A second pause resumes the show.
		assertTrue(ui.isPlaying());

		VideoHost.cast(mDmr, IDmrCallback::stop);
		assertTrue(mPlayer.get().isFinishing());
		assertEquals(0, mDmr.getCallBacks().getRegisteredCallbackCount());
	}
}
