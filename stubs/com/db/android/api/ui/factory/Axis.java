// Stands in for the ad SDK's Axis (com.db.android.api), which scales design sizes to the screen.
// Without the SDK's screen model, sizes are left as they are.
package com.db.android.api.ui.factory;

public class Axis {

	public static int scale(int size) {
		return size;
	}
}
