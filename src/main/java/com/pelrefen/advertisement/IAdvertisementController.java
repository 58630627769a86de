/*
 * Callbacks the ad view relies on: opening a link in the host's WebView and leaving video full
 * screen.
 */
package com.pelrefen.advertisement;

public interface IAdvertisementController {

	void openPageInCurrentWebview(String url);
	
	public interface IPlayerExit {
		void exitFullscreen();
	}
}
