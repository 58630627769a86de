/*
 * Maps DmrProxy's caster commands onto an IVideoPlayerUi. Toggling uses the player's pause,
 * seeking passes milliseconds straight through, stopping leaves fullscreen, and the duration is
 * the player's own value in milliseconds.
 */
package com.pelrefen.player.media.aidl;

import android.content.Context;
import android.os.RemoteException;

import com.pelrefen.player.video.ui.IVideoPlayerUi;

/**
 * Links a video player to DmrService. The caster's commands reach the player through an
 * IDmrCallback, run on the main thread; the player's state goes back to the service. Players count
 * milliseconds, the service and the control bars seconds.
 */
public class VideoPlayerDmrProxy extends DmrProxy<IVideoPlayerUi> {
	public VideoPlayerDmrProxy(Context context, IVideoPlayerUi playerUi) {
		super(context, playerUi, "VideoPlayerDmrProxy");
	}

	@Override
	void togglePlayer() {
		// The caster's pause toggles; the video players' pause() toggles as well.
		mPlayerUi.pause();
	}

	@Override
	void seekPlayer(int msec) {
		mPlayerUi.seekTo(msec);
	}

	@Override
	void stopPlayer() {
		// The caster's stop is carried out by leaving fullscreen, not by a stop call on the
		// player.
		mPlayerUi.exitFullscreen(true);
	}

	@Override
	int getPlayerDuration() {
		return mPlayerUi.getDuration();
	}

	/**
	 * Reports that playback has started.
	 */
	public void onStart() {
		IDmrService service = getService();
		// Nothing is reported before the service connects or after unbinding.
		if (service != null) {
			try {
				service.onStart();
			} catch (RemoteException e) {
				logFailure("onStart", e);
			}
		}
	}
}
