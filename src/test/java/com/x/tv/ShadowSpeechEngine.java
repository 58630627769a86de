/*
 * Shadows TextToSpeech so that every engine created with a listener reports successful
 * initialisation and the app can go on to speak. Robolectric's record of the spoken text still
 * works through the superclass.
 */
package com.x.tv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The TV's speech engine: it starts as the TV's does, telling the app that it is ready (onInit
 * with SUCCESS) on the main thread once created. Robolectric's never calls onInit.
 */
@Implements(TextToSpeech.class)
public class ShadowSpeechEngine extends ShadowTextToSpeech {

	@Implementation
	@Override
	protected void __constructor__(Context context, final TextToSpeech.OnInitListener listener, String engine,
			String packageName, boolean useFallback) {
		super.__constructor__(context, listener, engine, packageName, useFallback);
		// onInit is posted rather than called, so it runs after the constructor returns and only
		// once the main looper runs; a null listener gets no call.
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onInit(TextToSpeech.SUCCESS);
				}
			});
	}
}
