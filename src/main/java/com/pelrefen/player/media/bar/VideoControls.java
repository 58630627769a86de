/*
 * Connects the media control bar to a video player view: the constructor casts the view handed to
 * the base class to IVideoPlayerUi, and each playback operation is passed on to it. mCurrentTime
 * and mDuration are kept in whole seconds, so positions read from the player are divided by 1000
 * and seek targets are multiplied by 1000. Player exceptions are printed, not thrown. Once stop()
 * clears the player reference, the getters return -1, 0, false or null.
 */
package com.pelrefen.player.media.bar;

import android.content.Context;
import android.view.View;

import com.pelrefen.common.StringTimeFormatter;
import com.pelrefen.player.video.ui.IVideoPlayerUi;

public class VideoControls extends MediaControls {
	
	protected IVideoPlayerUi mPlayerUi;
	protected int mDirection = MediaBarConstantDefine.DIRECTION_NORMAL;

	public VideoControls(Context context, View view) {
		super(context,view);
		// The view given to the base class must also implement IVideoPlayerUi, or this cast throws
		// ClassCastException during construction.
		mPlayerUi = (IVideoPlayerUi)view;
	}
	
	@Override
	public void show() {
		if(mParentView != null) {	
			mParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		super.show();
	}
	
	@Override
	public void hide() {
		if(mParentView != null) {	
			mParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		super.hide();
	}

	@Override
	protected void start() {
		try {
			if(mPlayerUi != null && !mPlayerUi.isPlaying()) {
				mPlayerUi.start();
			}
			// The bar is refreshed even when playback was already running, so it shows the current
			// position right after a start request.
			refreshSeekBarAndTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void pause() {
		try {
			if(mPlayerUi != null && mPlayerUi.isPlaying()) {
				mPlayerUi.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void seekForward() {
		try {
			if(mPlayerUi != null) {
				int seektime = mCurrentTime + MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP;
				// A target before zero or at or past the end is dropped, not clamped. Near the end
				// of a clip, a forward step that would reach mDuration does nothing.
				if(seektime >= 0 && seektime < mDuration) {
					// The seek target is held in seconds, and the player takes milliseconds.
					mPlayerUi.seekTo(seektime*1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void seekBackward() {
		try {
			if(mPlayerUi != null) {
				int seektime = mCurrentTime - MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP;
				if(seektime >= 0 && seektime < mDuration) {
					mPlayerUi.seekTo(seektime*1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void seekTo(int pos) {
		try {
			if(mPlayerUi != null && pos >= 0 && pos < mDuration) {
				mPlayerUi.seekTo(pos*1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void stop() {
		try {
			if(mPlayerUi != null) {
				mPlayerUi.exitFullscreen(false);
			}
			// The reference is cleared after leaving fullscreen, so later getters return their
			// fallback values and playOnPhone() reports false.
			mPlayerUi = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getCurrentPosition() {
		try {
			if(mPlayerUi != null) {
				// Integer division truncates to whole seconds, so 65999 ms becomes 65.
				return mPlayerUi.getCurrentPosition()/1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected int getDuration() {
		try {
			if(mPlayerUi != null) {
				return mPlayerUi.getDuration()/1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected int getBufferPercentage() {
		try {
			if(mPlayerUi != null) {
				return mPlayerUi.getBufferPercentage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected boolean isPlaying() {
		try {
			if(mPlayerUi != null) {
				return mPlayerUi.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getVideoUrl() {
		try {
			if(mPlayerUi != null) {
				return mPlayerUi.getVideoUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean playOnPhone() {
		return(mPlayerUi != null);
	}
	
	protected String stringForTime(int time) {
		return StringTimeFormatter.stringForVideoTime(time);
	}
}
