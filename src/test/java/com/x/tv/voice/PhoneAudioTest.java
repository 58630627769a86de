/*
 * Tests BufferASR, which recognises audio from a buffer file, such as audio that came from a
 * phone. Each round makes a new engine, starts it, feeds it the file, stops it and deletes it, and
 * then idles the looper so the posted result reaches the browser. The quavador.heard system
 * property sets the text the recogniser reports; with it cleared, the engine's no-speech error is
 * shown as a toast.
 */
package com.x.tv.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.x.tv.BrowserActivity;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.Remote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhoneAudioTest {

	@After
	public void tearDown() {
		// The property is global to the JVM, so it is cleared so that it cannot reach later tests.
		System.clearProperty("quavador.heard");
	}

	@Test
	public void bufferedPhoneAudioIsRecognisedAndHandledOrItsErrorShown() throws Exception {
		BrowserActivity browser = Remote.start(null);
		File audio = File.createTempFile("phone", ".pcm");
		audio.deleteOnExit();
		// 2500 zero bytes give the engine something to feed. The text it reports comes from the
		// property, not from this audio.
		Files.write(audio.toPath(), new byte[2500]);

		System.setProperty("quavador.heard", "search cats");
		recognise(browser, audio);
		assertEquals("https://www.bing.com/search?q=cats",
				shadowOf(Controller.getBrowserController().getCurrentWebView()).getLastLoadedUrl());
		// The engine's end-of-audio marker is no result: nothing is shown.
		int toasts = ShadowToast.shownToastCount();
		// A BIN message with an empty payload is the end-of-audio case, which must post no toast.
		BufferASR.callback.run(new byte[64], BufferASR.AIENGINE_MESSAGE_TYPE_BIN, new byte[0], 0);
		Remote.idle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Nothing heard: the engine's no-speech error is shown (what=104).
		System.clearProperty("quavador.heard");
		recognise(browser, audio);
		assertEquals("No speech heard. Please try again.",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString());
	}

	private static void recognise(BrowserActivity browser, File audio) {
		BufferASR asr = new BufferASR();
		asr.aiengine_buffer_new("{}", browser);
		// start and feed each return 0 when they succeed, and the call order new, start, feed,
		// stop, delete must be kept.
		assertEquals(0, asr.aiengine_buffer_start("{}"));
		assertEquals(0, asr.aiengine_buffer_feed(audio.getPath()));
		asr.aiengine_buffer_stop();
		asr.aiengine_buffer_delete();
		Remote.idle();
	}
}
