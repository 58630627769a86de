/*
 * Lets input events injected from any thread reach the app's windows by running every
 * injectInputEvent through ShadowUiAutomation on the main thread. A call made on the main thread
 * dispatches at once. A call from another thread posts a task to the main looper and blocks until
 * that task has run.
 */
package com.x.tv;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The host's input service: an event the app injects (Instrumentation.sendPointerSync, from a
 * worker thread) is dispatched on the main thread to the window under it, as the TV's input
 * dispatcher would. Robolectric has no such service.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(final InputEvent event, int mode, int targetUid) {
		// On the main thread, posting and then waiting would block the very looper that must run
		// the task, so the event is dispatched directly.
		if (Looper.myLooper() == Looper.getMainLooper())
			return ShadowUiAutomation.injectInputEvent(event);
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowUiAutomation.injectInputEvent(event);
			}
		});
		// The caller's thread stays blocked until the main looper is idled, for example by
		// Remote.waitFor.
		new Handler(Looper.getMainLooper()).post(task);
		try {
			// Waits for the main looper to dispatch it, as INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH does.
			return task.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			// A timeout after 10 s, an interruption, or an exception thrown by the dispatch all
			// report the event as not injected.
			return false;
		}
	}
}
