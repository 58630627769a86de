/*
 * Shows the three-part hint toast and reads its begin, middle and end text views back from the
 * latest toast's view.
 */
package com.pelrefen.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.x.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyToastTest {

	@Test
	public void showsTheThreeTextsAndHidesAMissingMiddle() {
		Context app = RuntimeEnvironment.getApplication();
		MyToast.showHintToast(app, "Press ", "OK", " to play");
		View view = ShadowToast.getLatestToast().getView();
		assertEquals("Press ", text(view, R.id.mytoastbegin));
		assertEquals("OK", text(view, R.id.mytoastMiddle));
		assertEquals(" to play", text(view, R.id.mytoastend));

		// A null middle must leave its view GONE rather than showing empty text; the begin text
		// still shows.
		MyToast.showHintToast(app, "Saved", null, "");
		view = ShadowToast.getLatestToast().getView();
		assertEquals(View.GONE, view.findViewById(R.id.mytoastMiddle).getVisibility());
		assertEquals("Saved", text(view, R.id.mytoastbegin));
	}

	/**
	 * Reads one of the toast's text views by id; the cast throws if that id is not a TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
