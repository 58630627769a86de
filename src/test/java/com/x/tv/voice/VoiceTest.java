/*
 * Tests the TV browser's voice control from end to end: the voice key, the hint window, the
 * numbered tags drawn over page elements, matching spoken text to links, sites, bookmarks and
 * orders, video and list orders, phone orders, errors, and the engine preference. Before each test
 * the voice service is registered, its static binder is cleared, three page elements with fixed
 * rectangles are set, the browser is started, and touch-ups on the WebView are recorded as clicks.
 * A test feeds speech either through the quavador.heard property with a voice-key broadcast, or
 * through the shadow SpeechRecognizer's results. The looper is then idled so the resulting clicks,
 * loads, toasts and broadcasts can be checked. After each test the static voice state is put back
 * and the listener is stopped.
 */
package com.x.tv.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.system.voice.cloud.VoiceBinderService;
import com.x.tv.BrowserActivity;
import com.x.tv.BrowserSettings;
import com.x.tv.BrowserStore;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.Remote;
import com.x.tv.ShadowPageView;
import com.x.tv.ShadowSurfaceFrames;
import com.x.tv.ShadowVideoVoice;
import com.x.tv.VideoHost;
import com.x.tv.xmpp.MsgConstant;

import cworld.webkit.WebView;

import org.chromium.content.browser.ContentVideoView;
import org.chromium.content.browser.ContentViewCore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = { ShadowSurfaceFrames.class,
		ShadowVideoVoice.class, ShadowPageView.class })
public class VoiceTest {

	// Action of the broadcasts that voiceBroadcasts counts, keyed by their int "data" extra.
	private static final String TVTOUSB = "com.syvovio.dmt.itv.voicedetect.tvtousb";
	private BrowserActivity mBrowser;
	private WebView mWebView;
	// Holds the x,y of each ACTION_UP on the WebView, in the order the clicks came.
	private final ArrayList<int[]> mClicks = new ArrayList<int[]>();

	@Before
	public void setUp() throws Exception {
		// The TV has its voice service; each test's browser binds it afresh.
		Remote.voiceService();
		// Clearing the static binder makes each test's browser bind the voice service again
		// instead of reusing the one from an earlier test.
		ReflectionHelpers.setStaticField(VoiceBinderService.class, "mBinderService", null);
		// The tags are numbered from 101 in this order, so 101 is News at 10,10-110,50, 102 is
		// Sports news and 103 is Weather at 200,10-300,50.
		ContentViewCore.setPageElements(new String[] { "News", "Sports news", "Weather" }, new Rect[] {
				new Rect(10, 10, 110, 50), new Rect(10, 60, 110, 100), new Rect(200, 10, 300, 50) });
		mBrowser = Remote.start(null);
		mWebView = Controller.getBrowserController().getCurrentWebView();
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP)
					mClicks.add(new int[] { (int) e.getX(), (int) e.getY() });
				return true;
			}
		});
	}

	@After
	public void tearDown() {
		System.clearProperty("quavador.heard");
		// The chooser turns voice off while it shows.
		MsgConstant.isOpenVoice = true;
		// Resets the static controller type that the microphone-array test changes.
		CworldController.mControllerType = CworldController.CONTROLLER_TYPE.REMOTE_CONTROL;
		CworldController.stopVoiceListener();
	}

	/** The TV's voice key, with the cloud recogniser hearing heard (none when null). */
	private void voiceKey(String heard) {
		// With null, any value left in the property stays, and tearDown is what clears it between
		// tests.
		if (heard != null)
			System.setProperty("quavador.heard", heard);
		mBrowser.sendBroadcast(new Intent("com.x.tv.voice.key"));
		Remote.idle();
	}

	private int pixel(int x, int y) {
		// The alpha byte is masked off, so the check compares only the 24-bit RGB colour of the
		// tags' surface frame.
		return ShadowSurfaceFrames.frame(VideoHost.surface(mBrowser.getWindow().getDecorView())).getPixel(x, y) & 0xffffff;
	}

	private static String toastText(int id) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	// Counts every TVTOUSB broadcast sent so far that has this data value, so the number grows
	// over a test and checks compare counts taken before and after.
	private int voiceBroadcasts(int data) {
		int n = 0;
		for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (TVTOUSB.equals(it.getAction()) && it.getIntExtra("data", -1) == data)
				n++;
		return n;
	}

	// Finds the hint among all windows added through the window manager by looking for its
	// openLink view, and fails the test if none is there.
	private static View hintView() {
		Context app = RuntimeEnvironment.getApplication();
		for (View v : Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(Context.WINDOW_SERVICE)).getViews())
			if (v.findViewById(R.id.openLink) != null)
				return v;
		throw new AssertionError("no voice hint");
	}

	private SpeechRecognizer googleVoiceKey() {
		// The listener is set before the key, so this round goes through the platform
		// SpeechRecognizer and its latest shadow can then give results or errors.
		CworldController.cworldRecognitionListener = new GoogleRecognitionListener();
		voiceKey(null);
		return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
	}

	private static Bundle heard(String text) {
		Bundle results = new Bundle();
		ArrayList<String> list = new ArrayList<String>();
		list.add(text);
		// Results come as a one-item list under RESULTS_RECOGNITION, the key the listener reads.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
		return results;
	}

	@Test
	public void voiceKeyShowsHintAndTagsThenTagNumberClicksIt() {
		SpeechRecognizer recognizer = googleVoiceKey();
		// Starting to listen sends one TVTOUSB broadcast with data 1.
		assertEquals(1, voiceBroadcasts(1));
		assertTrue(CworldController.mVoiceHelpHint.isShowing());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
		// The host creates the tags' surface: tag 101 is drawn on the first element.
		View tags = ((ViewGroup) mBrowser.findViewById(android.R.id.content)).getChildAt(1);
		SurfaceHolder holder = ((SurfaceView) tags).getHolder();
		((VoiceSurfaceView) tags).surfaceCreated(holder);
		assertEquals(0xffd000, pixel(11, 11));

		shadowOf(recognizer).triggerOnResults(heard("101"));
		Remote.idle();
		// Tag 101 clicks the middle of its element: x = (10 + 110) / 2 = 60 and y = (10 + 50) / 2
		// = 30, and its label then changes to the second colour.
		assertEquals(60, mClicks.get(0)[0]);
		assertEquals(30, mClicks.get(0)[1]);
		assertEquals(0x3cc83c, pixel(11, 11));
		assertFalse(CworldController.mVoiceHelpHint.isShowing());

		// Voice off, with the browser the top task: the "not usable" hint.
		MsgConstant.isOpenVoice = false;
		// With voice off, the not-usable hint is shown only when the browser is the top task, so
		// it is brought to the front first.
		Remote.inFront(mBrowser);
		voiceKey(null);
		assertEquals(mBrowser.getString(R.string.cworld_voice_not_use), toastText(R.id.hintText));
	}

	@Test
	public void listTagsDrawInTwoColumnsAndTagsWorkBeforeTheEngineData() {
		VoiceSurfaceView tags = new VoiceSurfaceView(mBrowser, 1280, 720, false);
		// Nothing to select yet.
		tags.drawSelected(0);
		// Two tags in the first column (the group), one in the second (a child).
		Integer[] x = { 100, 100, 600 }, y = { 100, 200, 100 };
		tags.setDrawListFlag(true);
		// The first setDrawParams call comes before the surface exists, which shows that tags can
		// be set before the engine's data is there.
		tags.setDrawParams(x, y);
		mBrowser.addContentView(tags, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tags.surfaceCreated(tags.getHolder());
		// The first frame is clear; the next one shows each column slid 100 px out from its place.
		tags.setDrawParams(x, y);
		// run() draws the next frame: the first column moves from x 100 to 0 and the second from
		// 600 to 700, so the labels show at 1,111, 1,211 and 701,111, each 11 px in from the
		// corner.
		tags.run();
		assertEquals(0xffd000, pixel(1, 111));
		assertEquals(0xffd000, pixel(1, 211));
		assertEquals(0xffd000, pixel(701, 111));

		// The page's tags come before its scroll and scale.
		XVoice voice = new XVoice(mBrowser, null);
		// getTagCoords takes the raw element rectangles, and openUITag("101") gives their middle,
		// 60,30, before any scroll or scale is applied.
		voice.getTagCoords(new Rect[] { new Rect(10, 10, 110, 50) });
		ContentViewCore.CoordsParamData point = voice.openUITag("101");
		assertEquals(60, point.x);
		assertEquals(30, point.y);
	}

	@Test
	public void hintWhoseWindowIsRefusedStartsNoWorker() {
		final WindowManager wm = (WindowManager) mBrowser.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
				new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("addView"))
						throw new WindowManager.BadTokenException("permission denied for window type 2003");
					return method.invoke(wm, args);
				});
		VoiceHelpHint hint = new VoiceHelpHint(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
			}

			@Override
			public Context getApplicationContext() {
				// Giving back this wrapper as the application context keeps lookups made through
				// it on the refusing window manager.
				return this;
			}
		});
		hint.showHelpHint();
		assertFalse(hint.isShowing());
		// mRunFlag stays false, which shows that the hint's worker loop was not started after the
		// window was refused.
		assertFalse((Boolean) ReflectionHelpers.getField(hint, "mRunFlag"));
	}

	@Test
	public void linkTextClicksTheLinkOrOffersTheMatches() {
		voiceKey("weather");
		// A spoken link name clicks 20 px in from the link's left edge at its middle height: 200 +
		// 20 = 220, (10 + 50) / 2 = 30.
		assertEquals(220, mClicks.get(0)[0]);
		assertEquals(30, mClicks.get(0)[1]);
		assertEquals(mBrowser.getString(R.string.cworld_robot_handling), toastText(R.id.textView2));

		voiceKey("news");
		Intent options = shadowOf(mBrowser).getNextStartedActivity();
		// "news" is in both News and Sports news, so both are offered in a chooser activity
		// instead of one being clicked.
		assertEquals(2, options.getStringArrayListExtra("voice_content").size());
		ShowRepeatOptions chooser = Robolectric.buildActivity(ShowRepeatOptions.class, options).setup().get();
		ListView list = chooser.getList();
		// The index is looked up because the order of the choices is not fixed by the test.
		int sports = options.getStringArrayListExtra("voice_content").indexOf("Sports news");
		shadowOf(list).performItemClick(sports);
		// Picking Sports news clicks at 10 + 20 = 30 and (60 + 100) / 2 = 80, and then the chooser
		// closes.
		assertEquals(30, mClicks.get(1)[0]);
		assertEquals(80, mClicks.get(1)[1]);
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void unmatchedTextTriesSiteThenBookmarkThenFails() {
		// Text that matches no element is tried as a known site name first, then as a bookmark
		// title; with no match the error toast shows the heard text.
		voiceKey("wikipedia");
		assertEquals("https://www.wikipedia.org/", shadowOf(mWebView).getLastLoadedUrl());
		BrowserStore.addBookmark(mBrowser, "Local Page", "http://127.0.0.1/local");
		voiceKey("local page");
		assertEquals("http://127.0.0.1/local", shadowOf(mWebView).getLastLoadedUrl());
		voiceKey("nothing here");
		assertEquals(mBrowser.getString(R.string.cworld_robot_error), toastText(R.id.textView2));
		assertEquals("nothing here", toastText(R.id.textView1));
	}

	@Test
	public void searchAndOpenSiteOrdersLoadTheirPages() {
		voiceKey("search cats");
		assertEquals("https://www.bing.com/search?q=cats", shadowOf(mWebView).getLastLoadedUrl());
		// A search engine named after "search" chooses that engine; with no name, as in "search
		// cats", the default is used.
		voiceKey("search google dogs");
		assertEquals("https://www.google.com/search?q=dogs", shadowOf(mWebView).getLastLoadedUrl());
		voiceKey("open youtube");
		assertEquals("https://www.youtube.com/", shadowOf(mWebView).getLastLoadedUrl());
	}

	@Test
	public void browserOrdersOpenListsScrollAndActOnItems() {
		voiceKey("page down");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// half the page view, which fills the 1280x720 screen
		assertEquals(360, mWebView.getScrollY());

		BrowserStore.addBookmark(mBrowser, "First", "http://127.0.0.1/first");
		BrowserStore.addBookmark(mBrowser, "Second", "http://127.0.0.1/second");
		BrowserStore.addBookmark(mBrowser, "Third", "http://127.0.0.1/third");
		// The bookmarks are numbered 101, 102 and 103 in the order they were added, and the list's
		// orders use these numbers.
		voiceKey("bookmarks");
		// Remote.openStartedForResult gives the bookmarks activity that the order started, so it
		// can be acted on and checked below.
		Activity bookmarks = Remote.openStartedForResult(mBrowser);
		voiceKey("copy url 102");
		ClipboardManager clip = (ClipboardManager) mBrowser.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1/second", clip.getPrimaryClip().getItemAt(0).getText().toString());
		voiceKey("set home page 103");
		assertEquals("http://127.0.0.1/third", BrowserSettings.getInstance().getHomePage());
		voiceKey("edit 103");
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) findView(edit.getWindow().getDecorView(), EditText.class)).setText("Mine");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Remote.idle();
		// Index 2 is the third bookmark, which was edited as 103.
		assertEquals("Mine", BrowserStore.getBookmarks(mBrowser).get(2).title);
		voiceKey("delete 101");
		// Deleting 101 removes First from both the store and the shown list, so each holds 2.
		assertEquals(2, BrowserStore.getBookmarks(mBrowser).size());
		assertEquals(2, ((ListView) bookmarks.findViewById(R.id.bookmarks_list)).getCount());
		// After the delete, 101 is Second, which is why opening 101 loads the second URL once the
		// result is returned.
		voiceKey("open 101");
		assertTrue(bookmarks.isFinishing());
		Remote.returnResult(mBrowser, bookmarks);
		assertEquals("http://127.0.0.1/second", shadowOf(mWebView).getLastLoadedUrl());

		voiceKey("history");
		Activity history = Remote.openStartedForResult(mBrowser);
		// "home" closes the history list as well.
		voiceKey("home");
		assertTrue(history.isFinishing());
	}

	@Test
	public void fullScreenVideoOrdersActOnTheVideo() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		file.deleteOnExit();
		// The clip is declared as 600000 ms long, so a forward jump has room to move.
		VideoHost.declare(file.getPath(), 600000);
		VideoHost.dmrService();
		ContentVideoView video = ContentVideoView.enterFullscreen(mBrowser, file.getPath());
		VideoHost.composite(ContentVideoView.getFullscreenView());
		SpeechRecognizer recognizer = googleVoiceKey();
		// The hint names the video's orders.
		assertEquals(mBrowser.getString(R.string.videopause), ((TextView) hintView().findViewById(R.id.openLink)).getText());
		shadowOf(recognizer).triggerOnResults(heard("pause"));
		Remote.idle();
		assertFalse(video.nativeIsPlaying(0));
		// From here the cloud recogniser is used, so the property gives the words.
		CworldController.cworldRecognitionListener = new QuavaDorRecognitionListener();
		voiceKey("forward");
		// Forward moves the play position from 0 to 10 s.
		assertEquals(10, video.nativeGetCurrentPosition(0) / 1000);
		voiceKey("exit");
		assertNull(ContentVideoView.getFullscreenView());
	}

	@Test
	public void unmatchedTextOnReadAloudPageIsSpoken() {
		// A page on a read-aloud path makes unmatched text read the page aloud instead of showing
		// the error toast.
		mWebView.loadUrl("http://127.0.0.1/news/today");
		voiceKey("read it");
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The speech engine's init is reported by hand; only after it succeeds is the text spoken.
		tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		// What is read is the page elements' names joined by spaces.
		assertEquals("News Sports news Weather", tts.getLastSpokenText());
		CworldController.stopTextPlay();
		assertTrue(tts.isStopped());
	}

	@Test
	public void errorsBackAndMicrophoneArray() {
		// With the property empty the cloud recogniser hears nothing, and the toast shows the
		// no-audio text followed by the try-again text.
		voiceKey(null);
		assertEquals(mBrowser.getString(R.string.no_audio_error) + mBrowser.getString(R.string.ERROR_AGAIN), toastText(R.id.textView1));

		SpeechRecognizer recognizer = googleVoiceKey();
		shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		Remote.idle();
		assertEquals(mBrowser.getString(R.string.ERROR_NETWORK) + mBrowser.getString(R.string.ERROR_AGAIN), toastText(R.id.textView1));

		recognizer = googleVoiceKey();
		int off = voiceBroadcasts(2);
		// Back on the hint sends one more TVTOUSB broadcast with data 2, destroys the recogniser
		// and hides the hint.
		hintView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(off + 1, voiceBroadcasts(2));
		assertTrue(shadowOf(recognizer).isDestroyed());
		assertFalse(CworldController.mVoiceHelpHint.isShowing());

		CworldController.cworldRecognitionListener = new QuavaDorRecognitionListener();
		// A microphone array starts listening without the key.
		CworldController.mControllerType = CworldController.CONTROLLER_TYPE.MICROPHONE_ARRAY;
		System.setProperty("quavador.heard", "weather");
		CworldController.responseVoiceOnkey(mBrowser);
		Remote.idle();
		assertEquals(1, mClicks.size());
		// The first round hears "weather" and clicks once; within 1100 ms a second round hears it
		// again and clicks again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(2, mClicks.size());
	}

	/** A voice order from the phone, as the renderer's SetMessage 204 broadcasts it. */
	private void phoneOrder(String order) {
		mBrowser.sendBroadcast(new Intent("com.x.tv.voice.result.handle").putExtra("VoiceOrderString", order));
		Remote.idle();
	}

	@Test
	public void phoneOrdersShowThePhoneHintActOnTagsAndEnd() {
		// cworld_ready shows the hint with the phone texts and adds the tags' surface as the
		// content's second child.
		phoneOrder("cworld_ready");
		assertEquals(mBrowser.getString(R.string.cworld_help_hint_phone),
				((TextView) hintView().findViewById(R.id.helpHintMicro)).getText().toString());
		assertEquals(mBrowser.getString(R.string.cworld_robot_speak_phone),
				((TextView) hintView().findViewById(R.id.robotTextView)).getText().toString());
		ViewGroup content = mBrowser.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(1) instanceof VoiceSurfaceView);

		phoneOrder("103:one hundred three");
		// Only the number before the colon is used: tag 103 clicks the middle of Weather, (200 +
		// 300) / 2 = 250 and 30.
		assertEquals(250, mClicks.get(0)[0]);
		assertEquals(30, mClicks.get(0)[1]);

		phoneOrder("cworld_end");
		assertFalse(CworldController.mVoiceHelpHint.isShowing());
		// cworld_end hides the hint at once, and after up to a second the tags' surface is
		// removed, leaving only the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void phoneVoiceKeyListensThroughTheSystemVoiceService() {
		System.setProperty("quavador.heard", "search cats");
		// With isPhone set, listening goes through the system voice service, and the property
		// gives what it hears.
		mBrowser.sendBroadcast(new Intent("com.x.tv.voice.key").putExtra("isPhone", true));
		Remote.idle();
		assertEquals("https://www.bing.com/search?q=cats", shadowOf(mWebView).getLastLoadedUrl());
	}

	@Test
	public void voiceListPreferenceCommitsTheChosenValue() {
		// Reflection reaches PreferenceManager's Context constructor, so the preference can be
		// placed on a screen and store its value.
		PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
				ReflectionHelpers.ClassParameter.from(Context.class, mBrowser));
		VoiceListPreference preference = new VoiceListPreference(mBrowser);
		preference.setKey("voice_engine");
		preference.setEntries(new CharSequence[] { "Android", "Cloud" });
		preference.setEntryValues(new CharSequence[] { "google", "cloud" });
		manager.createPreferenceScreen(mBrowser).addPreference(preference);
		preference.setValue("google");
		// showAlertDialog(null) opens the list dialog, and clicking item 1 must store "cloud",
		// write it to the shared preferences and close the dialog.
		preference.showAlertDialog(null);
		ListView list = findView(preference.getDialog().getWindow().getDecorView(), ListView.class);
		shadowOf(list).performItemClick(1);
		assertEquals("cloud", preference.getValue());
		assertEquals("cloud", manager.getSharedPreferences().getString("voice_engine", null));
		assertFalse(preference.getDialog() != null && preference.getDialog().isShowing());
	}

	// Depth-first search that returns the first view of the type, checking a view before its
	// children, or null when none is found.
	private static <T extends View> T findView(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findView(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void siteListsAnswerFromTheirArrays() {
		assertTrue(CworldBlackList.disablePlugin("http://127.0.0.1/FlashPlayer/x"));
		assertTrue(CworldBlackList.useDesktopUA("http://desktop.example/"));
		assertTrue(CworldBlackList.useAndroidUA("http://mobile.example/"));
		assertTrue(CworldBlackList.isVoiceReadPageUrl("http://127.0.0.1/article/1"));
		assertTrue(CworldBlackList.isHiddenAddressUrl("file:///android_asset/help.html"));
		assertTrue(CworldBlackList.useVirtualMouse("http://127.0.0.1/games/1"));
		assertFalse(CworldBlackList.useVirtualMouse("http://127.0.0.1/"));
		// A null URL matches no list, so the check answers false.
		assertFalse(CworldBlackList.disablePlugin(null));
	}
}
