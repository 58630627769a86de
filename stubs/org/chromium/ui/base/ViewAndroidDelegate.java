// Stands in for Chromium's ViewAndroidDelegate (org.chromium.ui.base): anchor views for popups
// that the engine places over a view.
package org.chromium.ui.base;

import android.view.View;

public interface ViewAndroidDelegate {
	View acquireAnchorView();

	void setAnchorViewPosition(View view, float x, float y, float width, float height);

	void releaseAnchorView(View anchorView);
}
