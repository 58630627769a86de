// Stands in for the ad SDK's ViewConfig (com.db.android.api): the size of an ad view.
package com.db.android.api.ui.factory;

public class ViewConfig {

	public ViewConfig(int width, int height, int titleSize, int textSize) {
	}
}
