/*
 * Plays generated mp3 files and a stream through the audio player screen, which is opened the way
 * the app's launch helpers open it. The tests check titles, playback, remote keys, volume,
 * renderer reports and the lyric view. The shadow media player plays each file as 60 s of audio,
 * and a listener records what the player reports to the renderer. Lyrics come from a local search
 * server over a temporary folder, named in system properties. Play time advances by idling the
 * main looper in quarter-second steps, while short real sleeps let the tag parser and lyrics
 * threads finish.
 */
package com.pelrefen.player.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrefen.player.audio.lyrics.LyricsImpl;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.audioplayer.playlist.PlayListMode;
import com.pelrefen.player.audioplayer.playlist.XLargePlayListManagerImpl;
import com.pelrefen.player.audioplayer.utils.Autils;
import com.pelrefen.player.media.bar.VerticalSeekBar;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.valdalor.browser.player.AudioPlayerImpl;
import com.x.stubs.LyricsSearchServer;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.VideoHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The audio player, opened as MediaPlayerFactory's and Autils' callers open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AudioPlayerTest {
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();
	/**
	 * The hint the lyric view draws while a search runs; tests wait until it has gone.
	 */
	private static final String SEARCHING = "Searching for lyrics…";
	/**
	 * Records what the player reports to the renderer service, as strings such as "duration 60" or
	 * "pause true".
	 */
	private final VideoHost.Renderer mDmr = new VideoHost.Renderer();
	private LyricsSearchServer mLyrics;

	@Before
	public void setUp() {
		// The host plays each declared file as 60 s of audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The renderer service, bound as the player binds it, hears what the player reports.
		VideoHost.dmrService().setDmrListener(mDmr);
	}

	@After
	public void tearDown() {
		if (mLyrics != null)
			mLyrics.close();
		// Points the lyric settings back at a fixed local address, so a later test never searches
		// this test's closed server.
		System.setProperty("com.x.tv.lyric_search_url", "http://127.0.0.1:9/search/lrc?key=");
		System.setProperty("com.x.tv.lyric_download_url", "http://127.0.0.1:9");
	}

	/** The lyrics search stand-in, serving the .lrc files of a folder, as the lyrics settings name it. */
	private void serveLyrics(String name, String lrc) throws Exception {
		File dir = mDir.newFolder("lrc");
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// The .lrc file is stored as GBK bytes, and the server serves it in that form.
			out.write(lrc.getBytes("GBK"));
		}
		mLyrics = new LyricsSearchServer(dir);
		System.setProperty("com.x.tv.lyric_search_url", mLyrics.searchUrl());
		System.setProperty("com.x.tv.lyric_download_url", mLyrics.baseUrl());
	}

	/** The first line the lyric view draws: the current sentence, or the hint. */
	private static String lyricLine(Activity activity) {
		// The drawing view is the first child of the lyric container.
		View view = ((ViewGroup) activity.findViewById(R.id.lyricView)).getChildAt(0);
		// The bitmap takes the view's own size, so the view must already be laid out; a zero size
		// makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = org.robolectric.shadow.api.Shadow.extract(canvas);
		// The shadow canvas keeps every drawn string in order. The first non-empty one is taken as
		// the current line, and null means nothing was drawn.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			if (shadow.getDrawnTextEvent(i).text.length() > 0)
				return shadow.getDrawnTextEvent(i).text;
		return null;
	}

	/** A small mp3: one MPEG frame header, then an ID3v1 tag. */
	private File mp3(String name, String title, String artist) throws Exception {
		byte[] data = new byte[400];
		data[0] = (byte) 0xff; data[1] = (byte) 0xfb; data[2] = (byte) 0x90;
		byte[] tag = new byte[128];
		// The 128-byte ID3v1 tag starts with TAG and holds the title from offset 3 and the artist
		// from offset 33, each in a 30-byte field, so names must fit in that space.
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
		System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
		// 400 minus 128 is 272, so the tag fills the file's last 128 bytes, which is where ID3v1
		// readers look for it.
		System.arraycopy(tag, 0, data, 272, 128);
		File file = mDir.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	private static Activity open(Intent intent) {
		Remote.idle();
		Activity activity = Robolectric.buildActivity(CustomAudioPlayerActivity.class, intent).setup().get();
		// One second of play starts the track; the wait then ends once the tag parser has filled
		// in the title.
		idle(1);
		until(() -> title(activity).length() > 0);
		return activity;
	}

	/** Runs the main looper for s seconds of play. */
	private static void idle(int s) {
		// Each round sleeps 10 ms of real time for background threads and advances the looper by
		// 250 ms, so four rounds make one second; idle(60) runs 240 rounds.
		for (int i = 0; i < 4 * s; i++) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** Lets the tag parser's and the lyrics' threads land, without time passing for the player. */
	private static void until(BooleanSupplier done) {
		// Runs at most 400 rounds of 25 ms, about 10 s of real time. On time-out it returns
		// quietly, and the caller's next assertion fails.
		for (int i = 0; i < 400; i++) {
			sleep(25);
			Remote.idle();
			// The condition is checked only from the sixth round, so every wait lasts at least
			// about 150 ms even if the condition already holds.
			if (i > 4 && done.getAsBoolean())
				return;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static View latestPopup() {
		// The volume bar sits in a popup window, so it is found through the latest popup the
		// application shadow saw.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static XLargeAudioPlayerUi player(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The player view is the first child of the first child of the content frame; the cast
		// fails if the layout nests it any other way.
		return (XLargeAudioPlayerUi) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.mediaName)).getText().toString();
	}

	@Test
	public void listPlaysFromPosAndRemoteKeysDriveIt() throws Exception {
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo(mp3("a.mp3", "Alpha", "Ann")));
		list.add(new MusicInfo(mp3("b.mp3", "Beta", "Bob")));
		list.add(new MusicInfo(mp3("c.mp3", "Gamma", "Cy")));
		Application app = RuntimeEnvironment.getApplication();
		// Starts at index 1, so Beta plays first.
		MediaPlayerFactory.startLocalAudioPlayer(app, list, 1, -1);
		Activity activity = open(shadowOf(app).getNextStartedActivity());
		XLargeAudioPlayerUi player = player(activity);

		assertEquals(list.get(1).getFullPath(), player.getAudioUrl());
		assertTrue(player.isPlaying());
		assertEquals("Beta", title(activity));
		// The 60000 ms the shadow reports for each file reaches the renderer as 60 seconds.
		assertTrue(mDmr.heard.contains("duration 60"));
		// The bar spans the screen.
		View controls = ((ViewGroup) activity.findViewById(R.id.bottomControls)).getChildAt(0);
		assertEquals(activity.getWindow().getDecorView().getWidth(), controls.getWidth());

		// RIGHT steps 5 s on, CENTER pauses and the renderer hears it, CENTER plays again.
		int before = player.getCurrentPosition();
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The check asks for at least 4 s more, one second under the 5 s step.
		assertTrue(player.getCurrentPosition() >= before + 4000);
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(player.isPlaying());
		assertTrue(mDmr.heard.contains("pause true"));
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(player.isPlaying());

		// UP raises the volume and shows it on the vertical bar.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// From 3, one UP gives 4, and the popup's vertical bar shows the same value.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		VerticalSeekBar bar = (VerticalSeekBar) latestPopup().findViewById(R.id.volSeekBar);
		assertEquals(4, bar.getProgress());

		// At the end of the track the next one plays, with its own title.
		idle(60);
		until(() -> title(activity).equals("Gamma"));
		assertEquals(list.get(2).getFullPath(), player.getAudioUrl());
		assertTrue(player.isPlaying());
		assertEquals("Gamma", title(activity));

		// BACK stops the player and ends the screen.
		Remote.press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		assertTrue(mDmr.heard.contains("stop false"));
	}

	@Test
	public void foundLyricsScrollWithPlayback() throws Exception {
		// The file is named from Beta's tag, title then artist, and the search finds the lyrics by
		// that name.
		serveLyrics("Beta - Bob.lrc", "[00:00.50]月亮代表我的心\n[00:04.00]你问我爱你有多深\n"
				+ "[00:08.00]我爱你有几分\n[00:12.00]我的情也真我的爱也真\n");
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo(mp3("b.mp3", "Beta", "Bob")));
		Activity activity = open(new Intent().putParcelableArrayListExtra("play_list", list));
		// Once the search hint is gone, the first sentence, timed at 0.5 s, is current after the
		// opening second of play; about 4 s more passes the 4 s mark and makes the second sentence
		// current.
		until(() -> !SEARCHING.equals(lyricLine(activity)));
		assertEquals("月亮代表我的心", lyricLine(activity));
		idle(4);
		assertEquals("你问我爱你有多深", lyricLine(activity));
	}

	@Test
	public void noMatchShowsTheNoLyricsHint() throws Exception {
		// Only Beta's lyrics exist, but Alpha is played, so the search finds nothing.
		serveLyrics("Beta - Bob.lrc", "[00:01.00]Beta\n");
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo(mp3("a.mp3", "Alpha", "Ann")));
		Activity activity = open(new Intent().putParcelableArrayListExtra("play_list", list));
		until(() -> !SEARCHING.equals(lyricLine(activity)));
		assertEquals("No lyrics", lyricLine(activity));
	}

	@Test
	public void startWithUiPlaysItsFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String a = mp3("a.mp3", "Alpha", "Ann").getPath(), b = mp3("b.mp3", "Beta", "Bob").getPath();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts at index 1, so b plays first; after its 60 s the list moves on to a.
		Autils.AP.startWithUI(new String[] { a, b }, 1, null, true, caller);
		Activity activity = open(shadowOf(caller).getNextStartedActivity());
		assertEquals(b, player(activity).getAudioUrl());
		assertTrue(player(activity).isPlaying());
		assertEquals("Beta", title(activity));
		idle(60);
		assertEquals(a, player(activity).getAudioUrl());
	}

	private static String playTime(Activity activity) {
		return ((TextView) activity.findViewById(R.id.playTime)).getText().toString();
	}

	@Test
	public void startSeekHoldsForItsTrackOnly() throws Exception {
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo(mp3("a.mp3", "Alpha", "Ann")));
		list.add(new MusicInfo(mp3("b.mp3", "Beta", "Bob")));
		Application app = RuntimeEnvironment.getApplication();
		// The first track starts 20 s in.
		MediaPlayerFactory.startLocalAudioPlayer(app, list, 0, 20000);
		Activity activity = open(shadowOf(app).getNextStartedActivity());
		XLargeAudioPlayerUi player = player(activity);
		assertTrue(player.getCurrentPosition() >= 20000);
		// The next track starts at its beginning.
		idle(45);
		until(() -> title(activity).equals("Beta"));
		// If the 20 s start had carried over, the next track would be at 20 s or beyond.
		assertTrue(player.getCurrentPosition() < 20000);
	}

	@Test
	public void singleLoopRepeatsAndStillSwitches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The anonymous subclass pins the mode to single loop for this list only.
		XLargePlayListManagerImpl list = new XLargePlayListManagerImpl(app) {
			@Override
			public PlayListMode getPlayMode() {
				return PlayListMode.PLAYMODE_SINGLE_LOOP;
			}
		};
		AudioPlayerImpl player = new AudioPlayerImpl(list);
		String a = mp3("a.mp3", "Alpha", "Ann").getPath(), b = mp3("b.mp3", "Beta", "Bob").getPath();
		list.add2Playlist(new MusicInfo[] { new MusicInfo(a), new MusicInfo(b) }, true);
		// The track plays again at its end, and NEXT still switches after that.
		idle(61);
		assertEquals(a, player.getAudioUrl());
		assertTrue(player.isPlaying());
		player.next();
		idle(1);
		assertEquals(b, player.getAudioUrl());
		assertTrue(player.isPlaying());
	}

	@Test
	public void httpsStreamPlaysAndItsTimeRunsOnAfterADrag() throws Exception {
		// A radio stream: its length is unknown, and it plays on for an hour.
		ShadowMediaPlayer.MediaInfo radio = new ShadowMediaPlayer.MediaInfo(-1, 0);
		// MediaInfo(-1, 0) gives no known length; an empty event one hour in keeps the shadow
		// player running that long.
		radio.scheduleEventAtOffset(3600000, (mp, shadow) -> {});
		ShadowMediaPlayer.setMediaInfoProvider(source -> radio);
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo("https://127.0.0.1:9/radio.mp3"));
		Activity activity = open(new Intent().putParcelableArrayListExtra("play_list", list));
		XLargeAudioPlayerUi player = player(activity);
		assertTrue(player.isPlaying());
		idle(2);
		View bar = activity.findViewById(R.id.seekBar);
		// A press and release at x 10 on the seek bar, with no length to map the position to.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5, 0));
		// A drag on the bar, with no length to seek in: the time runs on.
		String before = playTime(activity);
		idle(3);
		// The displayed time must differ after 3 s more, showing the drag did not freeze it.
		assertFalse(before.equals(playTime(activity)));
	}

	@Test
	public void volumeStepsByOnePercentOnAFineStream() throws Exception {
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo(mp3("a.mp3", "Alpha", "Ann")));
		Activity activity = open(new Intent().putParcelableArrayListExtra("play_list", list));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The maximum is 150 and the start is 75, so one hundredth of the range is 1.5, yet each
		// key must move the volume by exactly 1.
		shadowOf(audio).setStreamMaxVolume(150);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 75, 0);
		// UP and DOWN step by one hundredth of the range.
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(76, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(75, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void draggingTheLyricsThreeLinesUpSeeksThreeSentencesOn() throws Exception {
		serveLyrics("Beta - Bob.lrc", "[00:00.50]月亮代表我的心\n[00:04.00]你问我爱你有多深\n"
				+ "[00:08.00]我爱你有几分\n[00:12.00]我的情也真我的爱也真\n");
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		list.add(new MusicInfo(mp3("b.mp3", "Beta", "Bob")));
		Activity activity = open(new Intent().putParcelableArrayListExtra("play_list", list));
		until(() -> !SEARCHING.equals(lyricLine(activity)));
		// A line is 62 px high here: 200 px up passes three lines.
		View view = ((ViewGroup) activity.findViewById(R.id.lyricView)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
		idle(1);
		assertTrue(player(activity).getCurrentPosition() >= 12000);
	}

	@Test
	public void lyricsOfASkippedSongStayOut() throws Exception {
		serveLyrics("Alpha - Ann.lrc", "[00:01.00]Alpha line\n");
		try (FileOutputStream out = new FileOutputStream(new File(mDir.getRoot(), "lrc/Beta - Bob.lrc"))) {
			out.write("[00:01.00]Beta line\n".getBytes());
		}
		LyricsImpl lyrics = new LyricsImpl(RuntimeEnvironment.getApplication());
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		// The listener logs each load as the song's URL and its sentences, from whatever thread
		// delivers it, which is why the list is synchronized.
		lyrics.setOnLyricsLoadedListener((loaded, url, manager) -> heard.add(url + " " + manager.getAllSentences()));
		lyrics.buildLyrics(new MusicInfo("/a.mp3", "Alpha", "Ann"));
		// The next song starts before the first one's search answers.
		lyrics.reset();
		lyrics.buildLyrics(new MusicInfo("/b.mp3", "Beta", "Bob"));
		until(() -> !heard.isEmpty());
		// Another second lets a late Alpha answer arrive, so the assertions would catch it.
		sleep(1000);
		// One sentence from 1000 ms; its end is Integer.MAX_VALUE because no sentence follows it.
		assertEquals("[/b.mp3 [{1000 [Beta line] 2147483647}]]", heard.toString());
		assertEquals("[{1000 [Beta line] 2147483647}]", lyrics.getAllSentences().toString());
	}

	@Test
	public void offsetMovesLoadedLyrics() throws Exception {
		File lrc = mDir.newFile("c.lrc");
		try (FileOutputStream out = new FileOutputStream(lrc)) {
			out.write("[00:01.00]One\n[00:03.00]Two\n".getBytes());
		}
		LyricsImpl lyrics = new LyricsImpl(RuntimeEnvironment.getApplication());
		lyrics.buildLyrics(lrc, 0, null);
		// At 1500 ms the sentence starting at 1000 ms is current, so the index is 0.
		assertEquals(0, lyrics.getCurrSentenceIndex(1500));
		// The lyrics come a second later.
		lyrics.adjustOffset(1000);
		// A 1000 ms offset moves One to 2000 ms. At 1500 nothing has begun, giving -1, and at 2500
		// One is current.
		assertEquals(-1, lyrics.getCurrSentenceIndex(1500));
		assertEquals(0, lyrics.getCurrSentenceIndex(2500));
	}
}
