/*
 * Static test helpers that play the TV around the browser under Robolectric. They start
 * BrowserActivity from an intent, deliver remote key presses to whichever window is on top, and
 * pass activity results between screens by hand, because Robolectric only records started
 * activities and does not run them. Every step ends with idle(), which drains the main looper so
 * that posted work has landed before the test looks. openStartedForResult only peeks at the
 * recorded request, so a later returnResult call can still take that request and deliver the
 * result for it.
 */
package com.x.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvovio.voice.VoiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The TV's side in tests: starts the browser from its launcher, presses remote keys on the top
 * window and hands a screen's result back, as the start launcher does.
 */
public final class Remote {

	private Remote() {
	}

	/** The browser opened from the launcher, or on url when it is not null. */
	public static BrowserActivity start(String url) {
		// A TV has no touch screen: its windows are never in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// A null url gives a launcher start; any other value, even an empty one, is parsed as the
		// data of a VIEW intent.
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	/** Presses and releases each key on the top window: a showing dialog, else the activity. */
	public static void press(Activity activity, int... keyCodes) {
		// Each code gets a full down then up before the next one, so a list such as DPAD_DOWN,
		// DPAD_CENTER acts as two separate presses in that order.
		for (int code : keyCodes) {
			send(activity, KeyEvent.ACTION_DOWN, code);
			send(activity, KeyEvent.ACTION_UP, code);
		}
	}

	private static void send(Activity activity, int action, int code) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered, and only while it is showing; a dismissed one
		// falls back to the activity's window.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		// As the window manager does, the top window gets the input focus.
		if (!root.hasWindowFocus()) {
			// Key events go only to a window that has focus; the focus change is posted work, so
			// idle() runs it before the key is dispatched.
			Shadow.<ShadowViewRootImpl>extract(root.getViewRootImpl()).callWindowFocusChanged(true);
			idle();
		}
		// Down time and event time are both now, with repeat count 0, so every event is a fresh
		// press and never a repeat.
		long now = SystemClock.uptimeMillis();
		root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, code, 0));
		idle();
	}

	/** Opens the screen that activity started for a result. */
	public static Activity openStartedForResult(Activity activity) {
		// peek leaves the request queued for returnResult; when nothing was started for a result,
		// started is null and the next line throws.
		ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		// The class comes from the intent's explicit component, so only an intent naming a
		// component can be opened here.
		return Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
	}

	/** Hands the finished screen's result back to activity, which started it. */
	public static void returnResult(Activity activity, Activity finished) {
		// get consumes the oldest request, so successive calls hand back results in the order the
		// requests were made.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that is not on the classpath fails the test as an assertion instead of
			// surfacing as a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The window of that type that activity added beside its own, such as the cursor overlay. */
	public static <T extends View> T window(Activity activity, Class<T> type) {
		// Scans every root view the activity's window manager holds, in the order they were added,
		// and returns the first one of the type.
		for (View view : Shadow.<ShadowWindowManagerImpl>extract(activity.getWindowManager()).getViews())
			if (type.isInstance(view))
				return type.cast(view);
		throw new AssertionError("no window of " + type.getName());
	}

	/** As the TV's task list does, names activity as the one in front. */
	public static void inFront(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Naming the activity both top and base makes the one task look as if it holds only this
		// activity.
		task.topActivity = task.baseActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/**
	 * As the TV has it installed, its voice service (VoiceService) answers the action
	 * syvovio.voice.test.haha, and binding reaches it.
	 */
	public static void voiceService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The component is registered only if absent, then given a filter for the action, so that
		// resolving the action finds it.
		ComponentName name = new ComponentName("com.syvovio.voice", VoiceService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter("syvovio.voice.test.haha"));
		// bound by its own intent: the default binding stays DmrService's
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("syvovio.voice.test.haha")
				.setComponent(name), name, Robolectric.buildService(VoiceService.class).create().get().onBind(null));
	}

	/** Runs the main looper until done holds, while the app's own threads work; fails after 20 s. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is wall-clock time, because the sleeps below use real time and not the
		// looper's clock; 20000 ms gives 20 real seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The sleep gives the app's worker threads time to post to the main looper, and
				// idle() then runs what they posted before done is checked again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/**
	 * Runs every task that is due on the main looper now; posts delayed beyond the looper's clock
	 * stay queued.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
