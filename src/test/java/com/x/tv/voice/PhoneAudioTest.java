package com.x.tv.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneAudioTest {

	@After
	public void tearDown() {
		System.clearProperty("quavador.heard");
	}

	@Test
	public void bufferedPhoneAudioIsRecognisedAndHandedToTheVoiceDispatcher() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<ArrayList<String>> handled = new ArrayList<ArrayList<String>>();
		// The dispatcher itself is the remote voice issue's; here only what reaches it counts.
		new CworldController(activity) {
			@Override
			public void handlerVoiceResult(ArrayList<String> results) {
				handled.add(results);
			}
		};
		File audio = File.createTempFile("phone", ".pcm");
		audio.deleteOnExit();
		Files.write(audio.toPath(), new byte[2500]);
		System.setProperty("quavador.heard", "open news");

		BufferASR asr = new BufferASR();
		asr.aiengine_buffer_new("{}", activity);
		assertEquals(0, asr.aiengine_buffer_start("{}"));
		assertEquals(0, asr.aiengine_buffer_feed(audio.getPath()));
		asr.aiengine_buffer_stop();
		asr.aiengine_buffer_delete();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(Arrays.asList("open news")), handled);
	}
}
