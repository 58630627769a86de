/*
 * Runs the AIRecognizerDialog singleton on an Activity under Robolectric and checks what a
 * listener hears and what the dialog's status line says. The "quavador.heard" system property
 * holds the text to be recognized: with it set, a show ends in a result, and without it, in an
 * error. The last part reaches the private speechListener by reflection to feed a result straight
 * from the engine side. tearDown clears the property and calls destory on the shared instance
 * after every test, a failing one included.
 */
package com.quavador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.JSONResultParser;
import com.quavador.speech.SpeechListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AIRecognizerDialogTest {

	@After
	public void tearDown() {
		System.clearProperty("quavador.heard");
		AIRecognizerDialog.getInstance().destory();
	}

	@Test
	public void theHeardTextReachesTheListenerAndNoSpeechShowsTheError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<String>();
		AIRecognizerDialog recognizer = AIRecognizerDialog.getInstance();
		recognizer.init(activity, new AIRecognizerListener() {
			public void onInit(int status) {
				events.add("init " + status);
			}

			public void onError(AIError error) {
				events.add("error " + error);
			}

			public void onResults(AIResult result) {
				events.add("result " + new JSONResultParser((String) result.getResultObject()).getRec());
			}

			public void onCancel() {
			}

			public void onDismiss() {
			}
		}, "appkey", "secretkey");
		System.setProperty("quavador.heard", "open news");
		recognizer.show();
		// Runs what show posted to the main thread, so the events have arrived before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recognizer.dialog.isShowing());
		// onInit reports status 0 before the result, and the result text is the rec field of the
		// JSON.
		assertEquals("[init 0, result open news]", events.toString());
		assertEquals("Done.", status(recognizer));

		System.clearProperty("quavador.heard");
		events.clear();
		recognizer.show();
		shadowOf(Looper.getMainLooper()).idle();
		// The error's string form is its JSON, and the status line shows it after "Error: ".
		assertEquals("[error {\"errId\":70904,\"error\":\"Error 70904\"}]", events.toString());
		assertEquals("Error: {\"errId\":70904,\"error\":\"Error 70904\"}", status(recognizer));

		// A setting made through one getInstance() holds for the next: in real-time mode an empty
		// last result is done, not the no-speech error.
		AIRecognizerDialog.getInstance().setRTMode(1);
		// getInstance hands out the same object, so this is the listener of the dialog just put in
		// real-time mode.
		SpeechListener engineSide = ReflectionHelpers.getField(AIRecognizerDialog.getInstance(), "speechListener");
		engineSide.onResult(new AIResult(true, AIConstant.AIENGINE_MESSAGE_TYPE_JSON, "{\"result\":{\"rec\":\"\"}}"));
		assertEquals("Done.", status(recognizer));
	}

	/** The dialog view's status line. */
	private static String status(AIRecognizerDialog recognizer) {
		ViewGroup content = (ViewGroup) recognizer.dialog.findViewById(android.R.id.content);
		// The status line is the first child of the content view's first child.
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
