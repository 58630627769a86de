/*
 * Tests the app's UPnP media renderer end to end over loopback. A UpnpController plays the phone:
 * it finds the renderer and sends AVTransport, status and message actions, while a bound
 * IDmrService callback plays the media player. Each controller answer goes through Results into
 * mResults as one line, and await() reads until the line it expects. Setup starts the browser,
 * takes the service start it requested and creates DmrService with that intent. Teardown stops the
 * phone, the renderer and the service, since a renderer otherwise outlives its test.
 */
package com.valdalor.browser.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.player.audio.ui.CustomAudioPlayerActivity;
import com.pelrefen.player.image.ui.CustomPicturePlayerActivity;
import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.media.aidl.IDmrService;
import com.valdalor.browser.data.VideoInfo;
import com.x.tv.BrowserActivity;
import com.x.tv.voice.CworldBroadCastReceiver;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.IUpnpControllerInterface;
import org.cybergarage.upnp.std.av.controller.UpnpController;
import org.cybergarage.upnp.std.av.controller.UpnpPositionInfo;
import org.cybergarage.upnp.std.av.player.ConstantData;
import org.cybergarage.upnp.std.av.renderer.UpnpRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DlnaRendererTest {

	/**
	 * Filled by Results on the controller's threads and read by await(); it is shared by every
	 * phone call in a test.
	 */
	private final BlockingQueue<String> mResults = new LinkedBlockingQueue<String>();
	private ServiceController<DmrService> mService;
	private UpnpController mPhone;

	@Before
	public void startRenderer() throws Exception {
		// Both the renderer and the test's controller bind to loopback only.
		HostInterface.setInterface("127.0.0.1");
		Robolectric.buildActivity(BrowserActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// The browser's setup must have asked for DmrService, and the service is created with that
		// very intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DmrService.class.getName(), started.getComponent().getClassName());
		mService = Robolectric.buildService(DmrService.class, started).create();
		mPhone = new UpnpController();
		// Results receives every answer to the phone's actions.
		mPhone.initUpnpProtocolControllerStack(new Results());
	}

	@After
	public void stop() throws Exception {
		// The phone is stopped first, so it sends nothing more while the renderer goes away.
		mPhone.stop();
		// the app stops its renderer on a thread of its own; the next test's must not meet it
		DlnaRender dlna = dlna();
		// The service may hold no renderer, e.g. after the network-drop test has stopped its own.
		if (dlna != null && dlna.getRender() != null)
			dlna.getRender().stop();
		mService.get().onDestroy();
	}

	private DlnaRender dlna() throws Exception {
		// Reads DmrService's private mRender by reflection; it is null until the service has set
		// it.
		Field render = DmrService.class.getDeclaredField("mRender");
		render.setAccessible(true);
		return (DlnaRender) render.get(mService.get());
	}

	/** Waits until the phone has found this app's renderer (not one a test before stops) and chooses it. */
	private Device renderer() throws Exception {
		// Runs up to 300 rounds of 100 ms (about 30 s), and every 20th round sends a fresh search.
		// Matching on this service's renderer UDN keeps an earlier test's renderer, which may
		// still be stopping, from being chosen.
		for (int i = 0; i < 300; i++) {
			DlnaRender dlna = dlna();
			Device device = dlna == null || dlna.getRender() == null ? null : mPhone.getDevice(dlna.getRender().getUDN());
			if (device != null) {
				mPhone.SetMR(device);
				return device;
			}
			if (i % 20 == 19)
				mPhone.search();
			Thread.sleep(100);
		}
		// On timeout the message shows what the service holds and which UDNs the phone did find.
		DlnaRender dlna = dlna();
		String found = "";
		for (int n = 0; n < mPhone.getDeviceList().size(); n++)
			found += mPhone.getDeviceList().getDevice(n).getUDN() + " ";
		throw new AssertionError("renderer not found: " + (dlna == null ? "no DlnaRender" : dlna.getRender() == null ? "no renderer"
				: dlna.getRender().getUDN() + " started " + dlna.getRender().isUpnpRendererStartOK()) + "; found " + found);
	}

	@Test
	public void rendererRunsAndIsFound() throws Exception {
		Device device = renderer();
		assertEquals("FenviDex-1", device.getFriendlyName());
		assertTrue(device.isDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1"));
		// Fetches the device description from the renderer's own HTTP server.
		String description = read(device.getLocation());
		assertTrue(description, description.contains("urn:schemas-upnp-org:service:AVTransport:1"));
		// The SCPD path is resolved against the description URL, so it uses the same host and
		// port.
		String scpd = read(new URL(new URL(device.getLocation()), "/AVTransport/scpd.xml").toString());
		assertTrue(scpd, scpd.contains("<name>SetMessage</name>"));
	}

	/** Waits for the phone's callback to report the given result. */
	private void await(String result) throws Exception {
		// Each poll waits up to 20 s, non-matching lines are dropped, and the wait fails only
		// after 20 s with nothing new. E.g. waiting for "play 0" skips an earlier "uri 0" still in
		// the queue.
		for (String r; (r = mResults.poll(20, TimeUnit.SECONDS)) != null;)
			if (r.equals(result))
				return;
		throw new AssertionError("no " + result);
	}

	/**
	 * Each step must be answered with code 0, so a failure shows at the step that failed; returns
	 * the activity the renderer started.
	 */
	private Intent cast(String url) throws Exception {
		mPhone.SetAVTransportURI(url);
		await("uri 0");
		mPhone.Play();
		await("play 0");
		return started();
	}

	@Test
	public void castOpensTheMatchingScreen() throws Exception {
		renderer();
		// The screen follows the kind of file the URL names: png opens the picture player and html
		// the browser.
		assertEquals(CustomPicturePlayerActivity.class.getName(),
				cast("http://127.0.0.1:9/photo.png").getComponent().getClassName());
		// Stopped before the next cast, so that one starts from idle.
		mPhone.Stop();
		await("stop 0");
		Intent page = cast("http://127.0.0.1:9/page.html");
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/page.html", page.getDataString());
	}

	@Test
	public void playerIsControlledAndReadBack() throws Exception {
		renderer();
		Intent video = cast("http://127.0.0.1:9/movie.mp4");
		assertEquals("http://127.0.0.1:9/movie.mp4", video.getStringExtra("url"));
		BlockingQueue<String> player = new LinkedBlockingQueue<String>();
		// Binds with the video screen's own intent, as the player would.
		IDmrService dmr = player(video, player);
		// Reported in seconds; the phone reads them in microseconds, so 42 s is 42000000 and 600 s
		// is 600000000.
		dmr.onUpdatePosition(42);
		dmr.onUpdateDuration(600);
		mPhone.GetPositionInfo();
		await("position 0 42000000/600000000 PLAYING");
		mPhone.GetDMRStatus();
		await("status 0 PLAYING");
		mPhone.GetDmrMediaDuration();
		await("duration 0 600000000");
		mPhone.Pause();
		await("pause 0");
		// The player's callback gets pause, and dmr.pause(true) then reports it paused, which
		// GetTransportInfo shows as PAUSED_PLAYBACK.
		assertEquals("pause", player.poll(5, TimeUnit.SECONDS));
		dmr.pause(true);
		// Built directly from the chosen renderer's AVTransport service; this one Action is posted
		// twice below.
		Action info = mPhone.GetCurMR().getService("urn:schemas-upnp-org:service:AVTransport:1").getAction("GetTransportInfo");
		info.setArgumentValue("InstanceID", "0");
		assertTrue(info.postControlAction());
		assertEquals("PAUSED_PLAYBACK", info.getArgumentValue("CurrentTransportState"));
		// Play resumes it, and the renderer goes on answering
		mPhone.Play();
		await("play 0");
		// Resuming also reaches the player's callback as pause.
		assertEquals("pause", player.poll(5, TimeUnit.SECONDS));
		assertTrue(info.postControlAction());
		assertEquals("PLAYING", info.getArgumentValue("CurrentTransportState"));
		mPhone.Seek("00:01:10");
		await("seek 0");
		// 00:01:10 is 70 s, the value seekTo receives.
		assertEquals("seek 70", player.poll(5, TimeUnit.SECONDS));
		mPhone.SetVolume(50);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// SetVolume(50) asks for half the range, so the music stream should reach half its
		// maximum; the loop polls for it up to 50 × 100 ms.
		int volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		for (int i = 0; i < 50 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != volume; i++)
			Thread.sleep(100);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		mPhone.Stop();
		await("stop 0");
		assertEquals("stop", player.poll(5, TimeUnit.SECONDS));
		// a renderer's state that is no state name, and durations that are none or a time
		Device render = dlna().getRender();
		// The handler is replaced so that GetDmrStatus answers an empty PlayerState, which the
		// phone reports as IDLE.
		render.getAction("GetDmrStatus").setActionListener(a -> { a.setArgumentValue("PlayerState", ""); return true; });
		mPhone.GetDMRStatus();
		await("status 0 IDLE");
		for (String duration : new String[] { "", "00:10:00" }) {
			render.getAction("GetMediaDuration").setActionListener(a -> { a.setArgumentValue("MediaDuration", duration); return true; });
			mPhone.GetDmrMediaDuration();
			// An empty MediaDuration comes back as code 0 with duration 0, and "00:10:00" as code
			// -1 with 0.
			await(duration.isEmpty() ? "duration 0 0" : "duration -1 0");
		}
	}

	@Test
	public void playWhilePlayingIsAnswered() throws Exception {
		renderer();
		// Each media kind goes through cast, a second Play while playing, and Stop, each of which
		// must be answered with code 0.
		for (String media : new String[] { "photo.png", "song.mp3", "movie.mp4" }) {
			cast("http://127.0.0.1:9/" + media);
			// no reset to idle comes from a standard controller
			mPhone.Play();
			await("play 0");
			// Takes off the queue the activity the second Play may start, so it is not read as the
			// next cast's.
			started();
			mPhone.Stop();
			await("stop 0");
		}
	}

	@Test
	public void aPlayerThatDiesLeavesTheOthersTheirOrders() throws Exception {
		renderer();
		// Binds with the photo cast's intent; the callback throws DeadObjectException from pause
		// and stop.
		IDmrService dmr = IDmrService.Stub.asInterface(mService.get().onBind(cast("http://127.0.0.1:9/photo.png")));
		// its process is gone
		dmr.registerCallback(new IDmrCallback.Stub() {
			public void start() {}
			public void pause() throws RemoteException { throw new DeadObjectException(); }
			public void seekTo(int time) {}
			public void stop() throws RemoteException { throw new DeadObjectException(); }
			public boolean isPlaying() { return false; }
			public int getDuration() { return 0; }
		});
		// Pause and Stop must still be answered with 0 although the registered player throws.
		mPhone.Pause();
		await("pause 0");
		mPhone.Stop();
		await("stop 0");
		// A new cast and Pause after the failing player must still succeed.
		cast("http://127.0.0.1:9/photo.png");
		mPhone.Pause();
		await("pause 0");
	}

	@Test
	public void playerGoesOnReportingWhenTheNetworkDrops() throws Exception {
		renderer();
		IDmrService dmr = player(cast("http://127.0.0.1:9/movie.mp4"), new LinkedBlockingQueue<String>());
		// Kept before the drop, since the service may clear its renderer field afterwards.
		UpnpRenderer render = dlna().getRender();
		Application app = RuntimeEnvironment.getApplication();
		// No active network, then CONNECTIVITY_ACTION delivered on the main looper, is the drop
		// the service reacts to.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 5 s for the service to let go of its renderer.
		for (int i = 0; i < 50 && dlna().getRender() != null; i++)
			Thread.sleep(100);
		// the app stops it on a thread of its own; the next test's must not meet it
		render.stop();
		// The player's reports after the drop must not throw.
		dmr.onUpdatePosition(42);
		dmr.onUpdateDuration(600);
		dmr.pause(true);
	}

	/** Binds to the renderer as a player does; what it is told goes into the queue. */
	private IDmrService player(Intent intent, final BlockingQueue<String> player) throws Exception {
		// The callback answers as a playing player 600000 ms long and records each order as start,
		// pause, seek N or stop.
		IDmrService dmr = IDmrService.Stub.asInterface(mService.get().onBind(intent));
		dmr.registerCallback(new IDmrCallback.Stub() {
			public void start() { player.add("start"); }
			public void pause() { player.add("pause"); }
			public void seekTo(int time) { player.add("seek " + time); }
			public void stop() { player.add("stop"); }
			public boolean isPlaying() { return true; }
			public int getDuration() { return 600000; }
		});
		return dmr;
	}

	@Test
	public void castIsControlledByBroadcast() throws Exception {
		renderer();
		BlockingQueue<String> player = new LinkedBlockingQueue<String>();
		IDmrService dmr = player(cast("http://127.0.0.1:9/movie.mp4"), player);
		// 50 minutes in: past what an int holds in microseconds
		dmr.onUpdatePosition(3000);
		// a broadcast without a known order is none of the player's
		Application app = RuntimeEnvironment.getApplication();
		// The order without a name and the unknown RESUME must reach no player, or the first poll
		// below would read an extra entry.
		app.sendBroadcast(new Intent(CommonConstantDefine.sharedMediaAction));
		app.sendBroadcast(new Intent(CommonConstantDefine.sharedMediaAction).putExtra(CommonConstantDefine.shareMediaActionNameString, "RESUME"));
		shadowOf(Looper.getMainLooper()).idle();
		// Each row is the order, its extra and what the player must get; SEEKTO 30000 becomes seek
		// 30, so the extra is in milliseconds. FASTFORWARD and FASTBACKWARD move 10 s from the
		// reported 3000 s, giving 3010 and 2990, not from the seek.
		String[][] orders = { { "PAUSE", "0", "pause" }, { "PLAY", "0", "pause" }, { "SEEKTO", "30000", "seek 30" },
				{ "FASTFORWARD", "10000", "seek 3010" }, { "FASTBACKWARD", "-10000", "seek 2990" }, { "STOP", "0", "stop" } };
		for (String[] order : orders) {
			app.sendBroadcast(new Intent(CommonConstantDefine.sharedMediaAction)
					.putExtra(CommonConstantDefine.shareMediaActionNameString, order[0])
					.putExtra(CommonConstantDefine.shareMediaActionExtraInfoString, Integer.parseInt(order[1])));
			shadowOf(Looper.getMainLooper()).idle();
			// The order's name is the failure message.
			assertEquals(order[0], order[2], player.poll(5, TimeUnit.SECONDS));
			// Reporting the player paused makes the following PLAY a resume.
			if (order[0].equals("PAUSE"))
				dmr.pause(true);
		}
	}

	@Test
	public void companionMessages() throws Exception {
		renderer();
		// Type 201 with mediaType 4 and two URLs opens the video screen with a two-item play_list
		// and seekTime 30.
		mPhone.SetMessage(Arrays.asList("201", "{\"mediaType\":4,\"seekTime\":30,\"videoName\":\"clip\",\"urls\":[\"http://127.0.0.1:9/a.mp4\",\"http://127.0.0.1:9/b.mp4\"],\"filenames\":[\"a\",\"b\"]}"));
		await("message 0");
		Intent video = started();
		ArrayList<VideoInfo> list = video.getParcelableArrayListExtra("play_list");
		assertEquals(2, list.size());
		assertEquals(30, video.getIntExtra("seekTime", 0));
		// the names are optional, and a message is its type and content
		mPhone.SetMessage(Arrays.asList("201", "{\"mediaType\":4,\"seekTime\":0,\"urls\":[\"http://127.0.0.1:9/c.mp4\"]}"));
		await("message 0");
		assertEquals(1, started().getParcelableArrayListExtra("play_list").size());
		mPhone.SetMessage(Arrays.asList("203", "{\"mediaType\":3,\"urls\":[\"http://127.0.0.1:9/c.mp3\"]}"));
		await("message 0");
		assertEquals(CustomAudioPlayerActivity.class.getName(), started().getComponent().getClassName());
		// A message of a type alone is refused, and SetMessage returns false.
		assertFalse(mPhone.SetMessage(Arrays.asList("211")));
		mPhone.SetMessage(Arrays.asList("203", "{\"mediaType\":3,\"curindex\":1,\"urls\":[\"http://127.0.0.1:9/a.mp3\",\"http://127.0.0.1:9/b.mp3\"],\"filenames\":[\"a\",\"b\"],\"artists\":[\"x\",\"y\"]}"));
		await("message 0");
		Intent audio = started();
		assertEquals(CustomAudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
		// curindex 1 becomes the pos extra.
		assertEquals(1, audio.getIntExtra("pos", 0));
		// 211 with empty content is answered with 0, after which position info reads 0/0 IDLE.
		mPhone.SetMessage(Arrays.asList("211", ""));
		await("message 0");
		mPhone.GetPositionInfo();
		await("position 0 0/0 IDLE");
		// only that the order goes out is this area's: the voice receiver is left out
		Application app = RuntimeEnvironment.getApplication();
		// CworldBroadCastReceiver is unregistered so it does not act on the voice broadcast; only
		// that the broadcast is sent is checked.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof CworldBroadCastReceiver)
				app.unregisterReceiver(w.broadcastReceiver);
		mPhone.SetMessage(Arrays.asList("204", "open news"));
		await("message 0");
		// the browser was not in front: the renderer opens it and hands the order on once it runs
		Robolectric.buildActivity(BrowserActivity.class, started()).setup();
		Intent voice = null;
		// Polls the sent broadcasts up to 100 × 100 ms; if none comes, voice stays null and the
		// assertion throws NullPointerException.
		for (int i = 0; i < 100 && voice == null; i++, Thread.sleep(100))
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				if (DlnaRender.HANDLE_VOICE_ACTION.equals(sent.getAction()))
					voice = sent;
		assertEquals("open news", voice.getStringExtra(DlnaRender.VOICE_ORDER_STRING));
	}

	private static Intent started() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Waits up to 10 s for a started activity, then takes it off the queue; returns null if
		// none came.
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++)
			Thread.sleep(100);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// \A matches only at the start of input, so next() returns the whole body as one
			// token; an empty body makes next() throw.
			return s.useDelimiter("\\A").next();
		}
	}

	/**
	 * Turns each controller answer into one line for await(): the call's name and code, with the
	 * values read for the readouts. Device added and removed are ignored.
	 */
	private class Results implements IUpnpControllerInterface {
		public void OnRenderDeviceAdded() {}
		public void OnRenderDeviceRemoved() {}
		public void OnDmrMediaInfoResult(int errCode, Device device, long duration) { mResults.add("duration " + errCode + " " + duration); }
		public void OnDmrStatusResult(int errCode, Device device, ConstantData.PLAYER_STATE state) { mResults.add("status " + errCode + " " + state); }
		/**
		 * Times as numbers and the player state, e.g. "position 0 42000000/600000000 PLAYING".
		 */
		public void OnGetPositionInfoResult(int errCode, Device device, UpnpPositionInfo info) { mResults.add("position " + errCode + " " + info.rel_time + "/" + info.track_duration + " " + info.player_status); }
		public void OnSetAVTransportURIResult(int errCode, Device device) { mResults.add("uri " + errCode); }
		public void OnSetMouseResult(int errCode, Device device) { mResults.add("mouse " + errCode); }
		public void OnSetMessageResult(int errCode, Device device) { mResults.add("message " + errCode); }
		public void OnPauseResult(int errCode, Device device) { mResults.add("pause " + errCode); }
		public void OnPlayResult(int errCode, Device device) { mResults.add("play " + errCode); }
		public void OnStopResult(int errCode, Device device) { mResults.add("stop " + errCode); }
		public void OnSeekResult(int errCode, Device device) { mResults.add("seek " + errCode); }
		public void OnNextResult(int errCode, Device device) { mResults.add("next " + errCode); }
		public void OnPreviousResult(int errCode, Device device) { mResults.add("previous " + errCode); }
	}
}
