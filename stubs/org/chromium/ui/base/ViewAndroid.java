// Stands in for Chromium's ViewAndroid (org.chromium.ui.base), the Java side of a native view.
// There is no native engine here, so there is no native peer: its pointer is 0.
package org.chromium.ui.base;

public class ViewAndroid {

	/**
	 * The window and delegate are ignored; Chromium's ViewAndroid creates its native peer from
	 * them here.
	 */
	public ViewAndroid(WindowAndroid window, ViewAndroidDelegate delegate) {
	}

	public long getNativePointer() {
		return 0;
	}
}
