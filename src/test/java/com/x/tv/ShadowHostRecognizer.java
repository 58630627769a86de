/*
 * Replaces the host speech recogniser so that listening yields a result taken from the
 * quavador.heard system property, with no audio involved. Once startListening is called, a single
 * main-looper post drives the listener through ready-for-speech and then either a timeout error or
 * end of speech followed by the results.
 */
package com.x.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSpeechRecognizerImpl;

import java.util.ArrayList;

/**
 * The host's speech recogniser: once it listens, it hears the text in the system property
 * quavador.heard, as the cloud speech stand-in does, or reports that nobody spoke. SpeechRecognizer
 * hands its calls to this class.
 */
@Implements(className = "android.speech.SpeechRecognizerImpl", isInAndroidSdk = false, minSdk = 35)
public class ShadowHostRecognizer extends ShadowSpeechRecognizerImpl {

	@Implementation
	protected void startListening(Intent intent) {
		super.startListening(intent);
		// Posting keeps the callbacks out of startListening itself, so the listener fires only
		// when the main looper runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String heard = System.getProperty("quavador.heard", "");
				triggerOnReadyForSpeech(new Bundle());
				// An unset or empty property counts as silence and ends with ERROR_SPEECH_TIMEOUT,
				// without any results.
				if (heard.isEmpty()) {
					triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
					return;
				}
				// The one heard text becomes the single candidate in the results list.
				ArrayList<String> results = new ArrayList<String>();
				results.add(heard);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, results);
				// End of speech is reported before the results, and both come after
				// ready-for-speech.
				triggerOnEndOfSpeech();
				triggerOnResults(bundle);
			}
		});
	}
}
