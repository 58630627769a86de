// Stands in for Chromium's ContentVideoViewClient (org.chromium.content.browser): what the
// engine's full-screen video view asks of its embedder.
package org.chromium.content.browser;

import android.view.View;

public interface ContentVideoViewClient {
	boolean onShowCustomView(View view);

	void onDestroyContentVideoView();

	View getVideoLoadingProgressView();
}
