// Stands in for Chromium's WindowAndroid (org.chromium.ui.base): the engine's handle on a window.
package org.chromium.ui.base;

import android.content.Context;

public class WindowAndroid {

	/**
	 * The context is ignored; Chromium's WindowAndroid keeps its application context.
	 */
	public WindowAndroid(Context context) {
	}
}
