package com.x.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.x.ad.ADInfo;
import com.x.tv.virtualMouse.VirtualMouseController;
import com.x.tv.virtualMouse.VirtualMouseView;

import org.cybergarage.net.HostInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The start launcher: the host's part, run by the README's start command.
 * -Durl=URL opens a page, -Dkeys=KEYCODE_MENU,KEYCODE_DPAD_CENTER sends remote keys,
 * -Dpng=FILE names the screenshot of the top window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowInputInjection.class)
public class Start {

	private final ArrayDeque<Activity> mStack = new ArrayDeque<Activity>();
	private final Map<Activity, Intent> mRequests = new HashMap<Activity, Intent>();

	@Test
	public void start() throws Exception {
		String url = System.getProperty("url");
		Intent intent = url == null || url.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A TV has no touch screen: its windows are never in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		mStack.push(Robolectric.buildActivity(BrowserActivity.class, intent).setup().get());
		// The engine stand-in finishes each page it is asked to load, the first one included.
		WebView webView = Controller.getBrowserController().getCurrentWebView();
		ShadowWebView engine = shadowOf(webView);
		engine.performSuccessfulPageLoadClientCallbacks();
		engine.getWebViewClient().onPageFinished(webView, engine.getLastLoadedUrl());
		idle();
		String keys = System.getProperty("keys", "");
		for (String key : keys.split(",")) {
			if (key.trim().isEmpty())
				continue;
			int code = KeyEvent.keyCodeFromString(key.trim());
			send(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 0));
			send(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
			System.out.println("key: " + key.trim());
		}
		// What the app does on its own threads (the virtual mouse's click) lands before the report.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		runFor(Double.parseDouble(System.getProperty("wait", "0")));
		if (Boolean.getBoolean("again"))
			startAgain();
		report();
	}

	/** Hands a key to the top window, dialog first, and follows any activity it starts or ends. */
	private void send(KeyEvent event) {
		View root = topWindow();
		// As the window manager does, the top window (a dialog just shown) gets the input focus.
		if (!root.hasWindowFocus()) {
			Shadow.<ShadowViewRootImpl>extract(root.getViewRootImpl()).callWindowFocusChanged(true);
			idle();
		}
		root.getViewRootImpl().dispatchInputEvent(event);
		idle();
		follow();
	}

	private void follow() {
		Activity top = mStack.peek();
		ShadowActivity shadow = shadowOf(top);
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		if (forResult != null && shadow.peekNextStartedActivity() == forResult.intent)
			shadow.getNextStartedActivity();
		Intent next = forResult != null ? forResult.intent : shadow.getNextStartedActivity();
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.x.tv")) {
			try {
				Activity child = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				if (forResult != null)
					mRequests.put(child, next);
				mStack.push(child);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			idle();
		} else if (top.isFinishing() && mStack.size() > 1) {
			mStack.pop();
			Intent request = mRequests.remove(top);
			if (request != null)
				shadowOf(mStack.peek()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
			idle();
		}
	}

	/**
	 * -Dwait=SECONDS: the app runs on, its clock moving with real time so that delayed posts run;
	 * the services it starts are created, and the activities they open are followed.
	 */
	private void runFor(double seconds) throws Exception {
		HostInterface.setInterface("127.0.0.1");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end;) {
			// as the TV's task list does, the top activity is the one in front
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = task.baseActivity = mStack.peek().getComponentName();
			shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
					.setTasks(Arrays.asList(task));
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Intent service; (service = app.getNextStartedService()) != null;)
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			Intent next = app.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("started: " + next.getComponent().getShortClassName() + " " + next.getDataString());
				try {
					mStack.push(Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
				} catch (RuntimeException e) {
					System.out.println("failed: " + e);
				}
			}
		}
	}

	/** -Dagain=true: the user leaves the browser and starts it again; the splash fetched shows. */
	private void startAgain() {
		while (!mStack.isEmpty())
			mStack.pop().finish();
		mStack.push(Robolectric.buildActivity(BrowserActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
		idle();
		ViewGroup decor = (ViewGroup) mStack.peek().getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof FullscreenHolder)
				System.out.println("splash: " + ADInfo.getInstance().getItem(1).getFile());
	}

	private View topWindow() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			return dialog.getWindow().getDecorView();
		return mStack.peek().getWindow().getDecorView();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void report() throws Exception {
		System.out.println("activity: " + mStack.peek().getClass().getName()
				+ (mStack.peek().isFinishing() ? " (finishing)" : ""));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null)
			System.out.println("toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
		Controller controller = Controller.getBrowserController();
		if (controller != null)
			System.out.println("url: " + shadowOf(controller.getCurrentWebView()).getLastLoadedUrl());
		View root = topWindow();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// The cursor overlay is a window of its own, drawn over the top one.
		for (View view : Shadow.<ShadowWindowManagerImpl>extract(mStack.peek().getWindowManager()).getViews())
			if (view instanceof VirtualMouseView && view.getVisibility() == View.VISIBLE)
				view.draw(canvas);
		if (controller != null && controller.getVirtualMouseController().isVirtualMouseEnabled()) {
			VirtualMouseController mouse = controller.getVirtualMouseController();
			System.out.println("mouse: " + mouse.getCurrentCursorX() + "," + mouse.getCurrentCursorY());
		}
		String png = System.getProperty("png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png);
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			sb.append('[').append(((TextView) view).getText()).append("] ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
