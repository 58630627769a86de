/*
 * Extends the base player UI with audio callbacks for position, duration, completion and seek,
 * play/pause toggling, stop and destroy, and track queries.
 */
package com.pelrefen.player.audio.ui;

import com.pelrefen.player.media.bar.IBasePlayerUi;

public interface IAudioPlayerUi extends IBasePlayerUi {
	public void onUpdatePosition(int position);

	public void onUpdateDuration(int duration);
	
	public void onCompletion();

	public void onMousePauseOrPlay();

	public void stop();

	public void OnSeekComplete();

	public int getDuration();

	public String getAudioUrl();

	public String getAudioName();

	public void destroy();

}
