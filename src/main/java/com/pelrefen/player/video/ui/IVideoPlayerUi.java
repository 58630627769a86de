/*
 * Contract for a video player view: playback queries and commands, leaving fullscreen, toggling
 * the control bar, and the callbacks the media layer invokes for info, seek completion, metadata,
 * completion, errors, position and duration. BaseVideoPlayerUi implements it by handling buffering
 * info, completion and errors, and leaves most queries returning zero or doing nothing.
 */
package com.pelrefen.player.video.ui;

import com.pelrefen.advertisement.IAdvertisementController;
import com.pelrefen.player.media.bar.IBasePlayerUi;

public interface IVideoPlayerUi extends  IBasePlayerUi {

	public void setBrowserContentVideoViewNull();

	public int getDuration();

	public int getBufferPercentage();

	public void exitFullscreen(boolean flag);

	public void toggleMediaControlsVisiblity();

	public void setFixedSize(int videoWidth, int videoHeight);
	
	public void OnSeekComplete();

	public void OnInfo(int what, int extra);
	
	public void onUpdateMediaMetadata(int videoWidth,
			int videoHeight,
			int durationMillis,
			boolean canPause,
			boolean canSeekBack,
			boolean canSeekForward);

	public void onCompletion();

	public void onMediaPlayerError(int errCode);

	public void onStart();
	
	public void onUpdatePosition(int position);
	
	public void onUpdateDuration(int duration);
	
	public String getVideoUrl();
	
	public String getVideoName();
	
	public void setAdvertisementCallback(IAdvertisementController adcontroller);
}
