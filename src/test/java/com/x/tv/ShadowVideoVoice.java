/*
 * Shadows the native methods of XVideoVoiceProxy so that voice orders reach the full-screen video
 * that ContentVideoView holds. Each method looks that video up again on every call. When no video
 * is full screen, the method does nothing.
 */
package com.x.tv;

import com.x.player.Html5VideoPlayerUi;

import org.chromium.content.browser.ContentVideoView;
import org.chromium.content.browser.XVideoVoiceProxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's native side of XVideoVoiceProxy: a voice order acts on the page's video that plays
 * full screen (ContentVideoView's), through its player, as the TV's engine would.
 */
@Implements(value = XVideoVoiceProxy.class, isInAndroidSdk = false)
public class ShadowVideoVoice {

	@Implementation
	protected long nativeInit(long nativePtr) {
		// The pointer passed in is returned as the native handle, and the other methods ignore it.
		return nativePtr;
	}

	@Implementation
	protected void nativeStart(long nativePtr) {
		Html5VideoPlayerUi video = ContentVideoView.getFullscreenView();
		// Start and pause act only when the state changes, so repeating an order has no effect.
		if (video != null && !video.isPlaying())
			video.start();
	}

	@Implementation
	protected void nativePause(long nativePtr) {
		Html5VideoPlayerUi video = ContentVideoView.getFullscreenView();
		if (video != null && video.isPlaying())
			video.pause();
	}

	/** 10 and -10 (seekForward, seekBackward) step from where the video is; any other is the second to go to. */
	@Implementation
	protected void nativeSeekTo(long nativePtr, int timeS) {
		Html5VideoPlayerUi video = ContentVideoView.getFullscreenView();
		if (video != null)
			video.seekTo(Math.max(0, Math.abs(timeS) == 10 ? video.getCurrentPosition() + timeS * 1000 : timeS * 1000));
	}

	@Implementation
	protected void nativeStop(long nativePtr) {
		Html5VideoPlayerUi video = ContentVideoView.getFullscreenView();
		// Stop leaves full screen and does not seek or pause first.
		if (video != null)
			video.exitFullscreen(true);
	}
}
