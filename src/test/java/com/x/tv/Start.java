/*
 * Drives the whole app from system properties, runs it the way the TV would, and prints a text
 * report together with a PNG screenshot. start() first sets up the host's storage, media and
 * services and opens BrowserActivity. It then applies downloads, videos, keys, voice orders,
 * network changes, a timed run and other apps' broadcasts, in a fixed order, before report().
 * mStack models the task's back stack with the front activity on top, and open() and close() keep
 * it, mControllers and mRequests in step. After each step the main looper is idled, and follow()
 * opens any app activity the front one started, or closes the front one once it finishes.
 */
package com.x.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.syvovio.inface.net.NetworkHost;
import com.valdalor.browser.dmr.DmrService;
import com.x.ad.ADInfo;
import com.x.player.Html5VideoPlayerUi;
import com.x.tv.virtualMouse.VirtualMouseController;
import com.x.tv.voice.VoiceSurfaceView;

import org.chromium.content.browser.ContentVideoView;
import org.chromium.content.browser.ContentViewCore;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The start launcher: the host's part, run by the README's start command.
 * -Durl=URL opens a page, -Dkeys=KEYCODE_MENU,KEYCODE_DPAD_CENTER sends remote keys,
 * -Dpng=FILE names the screenshot of the screen, -Dnet=link=on,wifi=on,... gives the network
 * state changes and IPTV broadcasts (see NetworkHost.change), -Dvideo=FILE_OR_URL plays a video,
 * -Dhtml5video=FILE_OR_URL plays a page's video full screen, -Drecognizer=android gives the host's
 * speech recogniser, -Ddownload=URL,URL downloads each URL as a page's link would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = { ShadowInputInjection.class,
		ShadowSpeechEngine.class, ShadowSurfaceFrames.class, ShadowVideoVoice.class, ShadowHostRecognizer.class,
		ShadowPageView.class })
public class Start {

	// The activity stack with the front activity at the head, where push and peek work; callers
	// close only while another activity is below.
	private final ArrayDeque<Activity> mStack = new ArrayDeque<Activity>();
	// For each activity that was started for a result, the intent that requested it, so close()
	// can hand the result to the activity below.
	private final Map<Activity, Intent> mRequests = new HashMap<Activity, Intent>();
	// Surfaces already created, so a voice tag surface is created only once however often
	// tagSurface runs.
	private final Set<View> mSurfaces = new HashSet<View>();
	// Lifecycle controllers keyed by activity; open() adds them and close() removes them, and the
	// activity below must be present here for close() to restart it.
	private final Map<Activity, ActivityController<? extends Activity>> mControllers = new HashMap<>();
	// One controller per service class name, so every start and every bind of a service reaches
	// the same instance.
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	// Service class names that have already had onCreate, so later starts only deliver
	// onStartCommand.
	private final Set<String> mCreated = new HashSet<String>();

	@Test
	public void start() throws Exception {
		String url = System.getProperty("url");
		// A missing or empty url means a launcher start; any other value is opened as a VIEW
		// intent.
		Intent intent = url == null || url.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A TV has no touch screen: its windows are never in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// host() and installServices() run before open, so the browser's first binds and lookups
		// already find the host's services.
		host();
		installServices();
		open(BrowserActivity.class, intent);
		// The engine stand-in finishes each page it is asked to load, the first one included.
		WebView webView = Controller.getBrowserController().getCurrentWebView();
		ShadowWebView engine = shadowOf(webView);
		engine.performSuccessfulPageLoadClientCallbacks();
		// The app's own client gets onPageFinished for the URL last loaded, which is the home page
		// on a launcher start.
		engine.getWebViewClient().onPageFinished(webView, engine.getLastLoadedUrl());
		idle();
		String download = System.getProperty("download", "");
		// Empty entries, such as those from a trailing comma or an unset property, are skipped;
		// "".split(",") gives one empty string.
		for (String each : download.split(","))
			if (!each.trim().isEmpty())
				startDownload(engine, each.trim());
		String video = System.getProperty("video", "");
		if (!video.isEmpty())
			playVideo(video);
		// Page elements and the full-screen video are in place before any key is sent, so the keys
		// can act on them.
		pageElements();
		html5Video();
		String keys = System.getProperty("keys", "");
		for (String key : keys.split(",")) {
			// VOICE is not a key code: it presses the voice key, and the continue below skips the
			// key dispatch for it.
			if (key.trim().equals("VOICE"))
				voiceKey(false);
			if (key.trim().isEmpty() || key.trim().equals("VOICE"))
				continue;
			// keyCodeFromString accepts names such as KEYCODE_MENU; an unknown name gives
			// KEYCODE_UNKNOWN, which is still sent.
			int code = KeyEvent.keyCodeFromString(key.trim());
			// A down and then an up, each dispatched and followed separately, make one press.
			send(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 0));
			send(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
			System.out.println("key: " + key.trim());
		}
		String voiceKey = System.getProperty("voiceKey", "");
		// Only the values true and phone press the voice key, and phone presses the phone's key.
		if (voiceKey.equals("true") || voiceKey.equals("phone"))
			voiceKey(voiceKey.equals("phone"));
		phoneOrders();
		// What the app does on its own threads (the virtual mouse's click) lands, and a scroll
		// runs to its end, before the report.
		for (int i = 0; i < 10; i++) {
			// Ten rounds of a 50 ms real sleep and a 50 ms looper advance give 500 ms on both
			// clocks.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		if (!System.getProperty("net", "").isEmpty())
			net(System.getProperty("net"));
		// wait defaults to 0, which skips the timed loop here; otherApps still runs for one second
		// after each broadcast it sends.
		runFor(Double.parseDouble(System.getProperty("wait", "0")));
		otherApps();
		// Boolean.getBoolean reads the again system property and is true only for the text true,
		// in any case.
		if (Boolean.getBoolean("again"))
			startAgain();
		// The report describes the stack as everything above left it, startAgain included.
		report();
	}

	/** -Dnet: boots the network monitor, then makes each change and reports the monitor's answer. */
	private static void net(String steps) throws Exception {
		// The monitor is booted once; each comma-separated step is then applied, and the main
		// looper is drained before its state is read.
		NetworkHost host = new NetworkHost(RuntimeEnvironment.getApplication());
		host.boot();
		for (String step : steps.split(",")) {
			host.change(step);
			idle();
			System.out.println("net: " + step.trim() + " -> ETHERNET_state " + host.reported()
					+ ", PROV_network_Select " + host.selected());
		}
	}

	/** The engine's part of a download that a page starts: it hands the URL to the app's listener. */
	private static void startDownload(ShadowWebView engine, String url) {
		// The user agent is the http.agent property, which may be null; the mimetype and
		// disposition are null and the length is -1.
		engine.getDownloadListener().onDownloadStart(url, System.getProperty("http.agent"), null, null, -1);
		idle();
		System.out.println("download: " + url);
	}

	/** -DpageElements=TEXT:l,t,r,b;... are the page's elements that the engine stand-in reports. */
	private static void pageElements() {
		String elements = System.getProperty("pageElements", "");
		if (!elements.isEmpty()) {
			String[] items = elements.split(";");
			String[] texts = new String[items.length];
			Rect[] rects = new Rect[items.length];
			for (int i = 0; i < items.length; i++) {
				// The last colon divides the text from the rectangle, so a text may itself hold
				// colons: "Go:on:10,20,110,40" gives the text "Go:on" and Rect(10,20,110,40).
				int colon = items[i].lastIndexOf(':');
				texts[i] = items[i].substring(0, colon);
				// unflattenFromString expects four numbers separated by spaces, so the commas are
				// turned into spaces first.
				rects[i] = Rect.unflattenFromString(items[i].substring(colon + 1).replace(',', ' '));
			}
			ContentViewCore.setPageElements(texts, rects);
		}
	}

	/**
	 * -Dkeys=...,VOICE,... or -DvoiceKey=true (after the keys) presses the TV's voice key, the
	 * broadcast com.x.tv.voice.key; the cloud recogniser hears -Dquavador.heard. -DvoiceKey=phone
	 * presses the phone's voice key (the TV's voice service hears it).
	 */
	private void voiceKey(boolean phone) {
		// The broadcast goes out from the front activity; after it, the tag surface is created and
		// any activity it opened is followed.
		mStack.peek().sendBroadcast(new Intent("com.x.tv.voice.key").putExtra("isPhone", phone));
		idle();
		tagSurface();
		follow();
		System.out.println("voice key");
	}

	/** The compositor creates the surface that the voice tags are drawn on, as the video's. */
	private void tagSurface() {
		// Only a VoiceSurfaceView that VideoHost.surface returns and that has not been added
		// before is passed on to VideoHost.create.
		SurfaceView tags = VideoHost.surface(mStack.peek().getWindow().getDecorView());
		if (tags instanceof VoiceSurfaceView && mSurfaces.add(tags))
			VideoHost.create(tags);
		idle();
	}

	/** -Dvideo=FILE_OR_URL opens it in the video player, as the downloads screen does. */
	private void playVideo(String video) {
		// getName keeps only the last path segment, so /m/a.mp4 gives a.mp4, and follow() then
		// opens any app activity that the call started.
		MediaPlayerFactory.startLocalVideoPlayer(mStack.peek(), new File(video).getName(), video, 0);
		follow();
	}

	/**
	 * -Dhtml5video=FILE_OR_URL: a page's video goes full screen, as the engine (ContentVideoView)
	 * shows it.
	 */
	private void html5Video() throws Exception {
		String video = System.getProperty("html5video", "");
		if (video.isEmpty())
			return;
		// Full screen is entered on the front activity, and its view goes to VideoHost.composite,
		// as open() does for each activity's decor view.
		ContentVideoView.enterFullscreen(mStack.peek(), video);
		VideoHost.composite(ContentVideoView.getFullscreenView());
		System.out.println("html5video: " + video);
	}

	private static void reportHtml5Video() {
		Html5VideoPlayerUi video = ContentVideoView.getFullscreenView();
		if (!System.getProperty("html5video", "").isEmpty())
			System.out.println("html5video: " + (video == null ? "left full screen"
					: (video.isPlaying() ? "playing at " : "paused at ") + video.getCurrentPosition() / 1000 + " s"));
	}

	/**
	 * The TV's voice service is installed; -Drecognizer=android adds the host's speech recogniser
	 * (ShadowHostRecognizer), so the browser chooses it.
	 */
	private static void installServices() throws Exception {
		Remote.voiceService();
		// Without -Drecognizer=android, only the voice service is installed.
		if (!"android".equals(System.getProperty("recognizer")))
			return;
		// the recognition service that the host's SpeechRecognizer binds
		ComponentName name = new ComponentName("org.robolectric", "FakeSpeechRecognizerService");
		// Registering a service under RecognitionService's interface filter is what lets the
		// platform find a recogniser to bind.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addServiceIfNotPresent(name);
		packages.addIntentFilterForService(name, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	/** -DphoneOrders=cworld_ready,ORDER,...: a phone's voice orders, broadcast as the renderer does. */
	private void phoneOrders() {
		for (String order : System.getProperty("phoneOrders", "").split(",")) {
			if (order.trim().isEmpty())
				continue;
			// Orders are sent one at a time from the front activity, and the tag surface and any
			// started activity are handled before the next order.
			mStack.peek().sendBroadcast(new Intent("com.x.tv.voice.result.handle").putExtra("VoiceOrderString", order.trim()));
			idle();
			tagSurface();
			follow();
			System.out.println("phone order: " + order.trim());
		}
	}

	/** Hands a key to the top window, dialog first, and follows any activity it starts or ends. */
	private void send(KeyEvent event) {
		View root = topWindow();
		// As the window manager does, the top window (a dialog just shown) gets the input focus.
		if (!root.hasWindowFocus()) {
			Shadow.<ShadowViewRootImpl>extract(root.getViewRootImpl()).callWindowFocusChanged(true);
			idle();
		}
		// The event is built by the caller, and every key ends with follow(), so a screen the key
		// opens becomes the front before the next key.
		root.getViewRootImpl().dispatchInputEvent(event);
		idle();
		follow();
	}

	private void follow() {
		Activity top = mStack.peek();
		ShadowActivity shadow = shadowOf(top);
		// A start for a result is also recorded as a plain start; when that same intent heads the
		// plain queue it is dropped there, so it is not opened twice.
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		if (forResult != null && shadow.peekNextStartedActivity() == forResult.intent)
			shadow.getNextStartedActivity();
		// A request for a result takes precedence over the next plain start, and only one start is
		// handled per call.
		Intent next = forResult != null ? forResult.intent : shadow.getNextStartedActivity();
		// Only explicit intents into the com.x.tv package are opened; any other start is taken
		// from the queue and left unopened.
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.x.tv")) {
			Activity child = open(next);
			if (forResult != null)
				mRequests.put(child, next);
			idle();
		} else if (top.isFinishing() && mStack.size() > 1) {
			close();
		}
	}

	/**
	 * The finished activity in front ends, its windows with it, and the one below comes back with
	 * its result, as on the TV.
	 */
	private void close() {
		Activity top = mStack.pop();
		// remove takes the controller out of the map, and the finishing activity is then driven
		// through pause, stop and destroy.
		mControllers.remove(top).pause().stop().destroy();
		WindowManager windows = top.getWindowManager();
		// A copy is iterated because removing views changes the window manager's list; only
		// windows whose context unwraps to this activity are removed.
		for (View root : new ArrayList<View>(Shadow.<ShadowWindowManagerImpl>extract(windows).getViews()))
			if (owner(root.getContext()) == top)
				windows.removeViewImmediate(root);
		Intent request = mRequests.remove(top);
		// Only an activity that was opened for a result hands its result code and data to the one
		// now in front.
		if (request != null)
			shadowOf(mStack.peek()).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		// restart and then resume bring the activity below back through onRestart, onStart and
		// onResume.
		mControllers.get(mStack.peek()).restart().resume();
		idle();
	}

	/**
	 * -Dwait=SECONDS: the app runs on, its clock moving with real time so that delayed posts run;
	 * the services it starts are created, and the activities they open are followed.
	 */
	private void runFor(double seconds) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The deadline is real time, and each round sleeps 100 ms and advances the looper by 100
		// ms, so -Dwait=2 gives about 20 rounds.
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end;) {
			// Each round marks the current front activity as the top task again, because the front
			// can change during the run.
			Remote.inFront(mStack.peek());
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Intent service; (service = app.getNextStartedService()) != null;) {
				ServiceController<? extends Service> started = service(service);
				// onCreate runs once per service class, while every start still gets
				// onStartCommand with flags 0 and start id 1.
				if (mCreated.add(service.getComponent().getClassName()))
					started.create();
				started.startCommand(0, 1);
			}
			// Only one app-wide activity start is taken per round, and any further ones wait for
			// later rounds.
			Intent next = app.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("started: " + next.getComponent().getShortClassName() + " " + next.getDataString());
				try {
					open(next);
				} catch (RuntimeException e) {
					System.out.println("failed: " + e);
				}
			}
			if (mStack.peek().isFinishing() && mStack.size() > 1)
				close();
		}
	}

	/**
	 * Other apps' broadcasts: -Dsharemedia=PLAY,SEEKTO:60000,... the media orders that DmrService
	 * hears; -Dstartactivity=URL a cast page, opened in the browser.
	 */
	private void otherApps() throws Exception {
		for (String order : System.getProperty("sharemedia", "").split(",")) {
			if (order.trim().isEmpty())
				continue;
			// ORDER:NUMBER splits into the action name and an integer extra, so SEEKTO:60000 sends
			// SEEKTO with 60000 and PLAY sends no extra.
			String[] parts = order.trim().split(":");
			Intent intent = new Intent(CommonConstantDefine.sharedMediaAction)
					.putExtra(CommonConstantDefine.shareMediaActionNameString, parts[0]);
			if (parts.length > 1)
				intent.putExtra(CommonConstantDefine.shareMediaActionExtraInfoString, Integer.parseInt(parts[1]));
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
			// Each order gets one second of running, so the services and activities it triggers
			// are handled before the next order.
			runFor(1);
			System.out.println("sharemedia: " + order.trim());
		}
		String url = System.getProperty("startactivity", "");
		if (!url.isEmpty()) {
			// The cast page's URL travels inside an AVTransportInfo in the videoinfo extra, and
			// the timed run then opens whatever activity it starts.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.syvovio.dmr.startactvity")
					.putExtra("videoinfo", new AVTransportInfo(1, 1, 0, 0, url)));
			runFor(1);
		}
	}

	/**
	 * The TV's part in every run: its storage is mounted, its decoder plays whatever a player
	 * opens as ten minutes of media, and binding DmrService reaches the one service of the run.
	 */
	private void host() throws ClassNotFoundException {
		HostInterface.setInterface("127.0.0.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 600000 ms is ten minutes, the length that both VideoHost and every ShadowMediaPlayer
		// source report.
		VideoHost.declare(VideoHost.LOCAL_FILE, 600000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// DmrService is built here, so its binder is registered before any activity binds it.
		service(new Intent(RuntimeEnvironment.getApplication(), DmrService.class));
	}

	/** The one instance of the intent's service in this run, which binding reaches, as the system's does. */
	private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		// The first request builds the service and registers its onBind result for an intent that
		// names only the component; onBind runs on a service not yet created, and later calls
		// return the same controller.
		if (!mServices.containsKey(name)) {
			ServiceController<? extends Service> service = Robolectric.buildService(
					Class.forName(name).asSubclass(Service.class), intent);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent().setComponent(intent.getComponent()), intent.getComponent(), service.get().onBind(intent));
			mServices.put(name, service);
		}
		return mServices.get(name);
	}

	/**
	 * Opens the intent's activity over the one in front, which pauses and stops, as on the TV;
	 * the TV's compositor shows its video surface, if it has one.
	 */
	private Activity open(Intent intent) {
		try {
			// The launch mode comes from the manifest entry for the intent's component; an
			// undeclared component throws NameNotFoundException, which is wrapped in a
			// RuntimeException.
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0);
			// A singleTask activity in the stack comes to the front, those above it close, and it
			// gets the intent.
			for (Activity each : mStack) {
				if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && each.getComponentName().equals(intent.getComponent())) {
					// Every activity above the match is finished and closed, front first, so each
					// one's result reaches the one below it.
					while (mStack.peek() != each) {
						mStack.peek().finish();
						close();
					}
					// newIntent delivers onNewIntent to the existing instance and does not build a
					// second one.
					mControllers.get(each).newIntent(intent);
					idle();
					return each;
				}
			}
			// Any other launch mode, or no match in the stack, builds a new instance on top.
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private Activity open(Class<? extends Activity> type, Intent intent) {
		// The front activity pauses before the new one is set up and stops after it, the order the
		// lifecycle uses; on the first open the stack is empty and nothing pauses.
		ActivityController<? extends Activity> below = mControllers.get(mStack.peek());
		if (below != null)
			below.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (below != null)
			below.stop();
		mControllers.put(controller.get(), controller);
		mStack.push(controller.get());
		// The new decor view goes to VideoHost.composite so that any video surface in it is shown.
		VideoHost.composite(controller.get().getWindow().getDecorView());
		return controller.get();
	}

	/** -Dagain=true: the user leaves the browser and starts it again; the splash fetched shows. */
	private void startAgain() {
		// Every activity is finished and popped, and none is paused, stopped or destroyed here, so
		// the open below has nothing to pause.
		while (!mStack.isEmpty())
			mStack.pop().finish();
		open(BrowserActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		idle();
		ViewGroup decor = (ViewGroup) mStack.peek().getWindow().getDecorView();
		// A FullscreenHolder among the decor view's children counts as the splash showing, and
		// then the file of ADInfo item 1 is printed.
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof FullscreenHolder)
				System.out.println("splash: " + ADInfo.getInstance().getItem(1).getFile());
	}

	private View topWindow() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only while it is showing and attached; otherwise the front activity's
		// window is used.
		if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow())
			return dialog.getWindow().getDecorView();
		return mStack.peek().getWindow().getDecorView();
	}

	/** The activity that a window's context belongs to, or null. */
	private static Activity owner(Context context) {
		// Unwraps ContextWrapper layers until it reaches an Activity or a context that wraps
		// nothing further; a dialog's themed wrapper around an activity resolves to that activity.
		while (!(context instanceof Activity) && context instanceof ContextWrapper)
			context = ((ContextWrapper) context).getBaseContext();
		return context instanceof Activity ? (Activity) context : null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void report() throws Exception {
		System.out.println("activity: " + mStack.peek().getClass().getName()
				+ (mStack.peek().isFinishing() ? " (finishing)" : ""));
		// screen() runs early because it prints the dialog and window texts as it draws them,
		// before the toast and URL lines.
		Bitmap bitmap = screen();
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null)
			System.out.println("toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
		Controller controller = Controller.getBrowserController();
		if (controller != null)
			System.out.println("url: " + shadowOf(controller.getCurrentWebView()).getLastLoadedUrl());
		// The cursor position is printed only while the virtual mouse is enabled.
		if (controller != null && controller.getVirtualMouseController().isVirtualMouseEnabled()) {
			VirtualMouseController mouse = controller.getVirtualMouseController();
			System.out.println("mouse: " + mouse.getCurrentCursorX() + "," + mouse.getCurrentCursorY());
		}
		if (controller != null)
			page(controller.getCurrentWebView());
		notifications();
		spoken();
		reportHtml5Video();
		// Without -Dpng the screenshot goes to target/start.png; PNG is lossless, so the quality
		// of 100 does not matter.
		String png = System.getProperty("png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png);
	}

	/**
	 * The screen as the TV composes it: every window in order (the activities in the stack, their
	 * dialogs, popups and overlays) at its place, with the surfaces drawn on. Prints the texts of
	 * the windows other than the activities'.
	 */
	private Bitmap screen() {
		Set<View> activities = new HashSet<View>();
		for (Activity activity : mStack)
			activities.add(activity.getWindow().getDecorView());
		DisplayMetrics display = mStack.peek().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Windows are drawn in the order the window manager added them, so later ones land on top
		// of earlier ones.
		for (View root : Shadow.<ShadowWindowManagerImpl>extract(mStack.peek().getWindowManager()).getViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			boolean activity = params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
			// Windows that are not VISIBLE are skipped, as are activity windows of activities no
			// longer in the stack.
			if (root.getVisibility() != View.VISIBLE || activity && !activities.contains(root))
				continue;
			// placed by its gravity and offsets, and kept on the screen, as the window manager does
			Rect at = new Rect(), screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// A 400 by 200 window with CENTER gravity and no offsets on a 1280 by 720 screen lands
			// at 440,260, and applyDisplay then keeps it inside the screen.
			Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), screen, params.x, params.y, at);
			Gravity.applyDisplay(params.gravity, screen, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			// Surface frames are drawn after the window and inside the same translation, so they
			// sit over the window's own drawing.
			surfaces(root, canvas);
			canvas.restore();
			String texts = texts(root);
			if (!activity && !texts.isEmpty())
				System.out.println((params.type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog: " : "window: ") + texts);
		}
		return bitmap;
	}

	/** Draws what the app drew on the surfaces under view over its window, scaled to each view. */
	private static void surfaces(View view, Canvas canvas) {
		Bitmap frame = view instanceof SurfaceView ? ShadowSurfaceFrames.frame((SurfaceView) view) : null;
		// Only surfaces that are shown are drawn, at their place in the window and scaled to the
		// view, so a 640 by 360 frame fills a 1280 by 720 view.
		if (frame != null && view.isShown()) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.drawBitmap(frame, null, new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()), null);
		}
		// Every descendant is visited, so surfaces nested at any depth are found.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				surfaces(((ViewGroup) view).getChildAt(i), canvas);
	}

	/** What the page received from the engine stand-in: clicks and its scroll position. */
	private static void page(WebView webView) {
		for (String click : ContentViewCore.getClicks())
			System.out.println("page: click " + click);
		// The scroll is the web view's own position, which key presses and the virtual mouse can
		// change.
		System.out.println("page: scroll " + webView.getScrollX() + "," + webView.getScrollY());
	}

	/** What the TV's speech engine spoke. */
	private static void spoken() {
		// Only the last TextToSpeech instance created is read, so the speech of an earlier
		// instance is not printed.
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (speech != null)
			for (String text : shadowOf(speech).getSpokenTextList())
				System.out.println("spoken: " + text);
	}

	/** The notifications posted: title and text. */
	private static void notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing title or text prints as null.
		for (Notification n : shadowOf(manager).getAllNotifications())
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Depth-first, visible non-empty TextViews are printed in child order as [text] with a
		// trailing space; a ViewGroup's children are searched whatever its own visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			sb.append('[').append(((TextView) view).getText()).append("] ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
