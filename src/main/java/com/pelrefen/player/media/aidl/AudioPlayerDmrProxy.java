/*
 * DmrProxy calls these hooks when the caster acts, and each forwards to the IAudioPlayerUi given
 * to the constructor; the tag string is passed up to DmrProxy.
 */
package com.pelrefen.player.media.aidl;

import android.content.Context;

import com.pelrefen.player.audio.ui.IAudioPlayerUi;
import com.pelrefen.player.audio.ui.XLargeAudioPlayerUi;

/**
 * Links an audio player to DmrService. The caster's commands reach the player through an
 * IDmrCallback, run on the main thread; the player's state goes back to the service. Players count
 * milliseconds, the service and the control bars seconds.
 */
public class AudioPlayerDmrProxy extends DmrProxy<IAudioPlayerUi> {
	public AudioPlayerDmrProxy(Context context, IAudioPlayerUi playerUi) {
		super(context, playerUi, "AudioPlayerDmrProxy");
	}

	@Override
	void togglePlayer() {
		// The caster's pause toggles between playing and paused.
		mPlayerUi.onMousePauseOrPlay();
	}

	@Override
	void seekPlayer(int msec) {
		// Large-screen players take the caster's seek through seekFromDmc; every other player gets
		// a plain seekTo.
		if (mPlayerUi instanceof XLargeAudioPlayerUi) {
			((XLargeAudioPlayerUi) mPlayerUi).seekFromDmc(msec);
		} else {
			mPlayerUi.seekTo(msec);
		}
	}

	@Override
	void stopPlayer() {
		// A caster stop destroys the player instead of pausing it.
		mPlayerUi.destroy();
	}

	@Override
	int getPlayerDuration() {
		return mPlayerUi.getDuration();
	}
}
