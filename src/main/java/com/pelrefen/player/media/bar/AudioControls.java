/*
 * Drives an audio player from the shared media control bar. Play and pause go to the player view,
 * while seeking, position, duration, playing state and URL go to the player object. Times kept in
 * the inherited mCurrentTime and mDuration are whole seconds, converted here to and from the
 * player's milliseconds. The class registers itself as the player's pause/play listener, and
 * OnUpdate passes each notice on to updatePausePlay. After stop() both references are null, so
 * every method falls back to its default.
 */
package com.pelrefen.player.media.bar;

import android.content.Context;
import android.view.View;

import com.valdalor.browser.player.AudioPlayerImpl;
import com.valdalor.browser.player.IAudioPlayer;
import com.pelrefen.common.StringTimeFormatter;
import com.pelrefen.player.audio.ui.IAudioPlayerUi;
import com.pelrefen.player.audioplayer.playlist.IPlayListManager;

public class AudioControls extends MediaControls implements AudioPlayerImpl.UpdatePausePlayListener {

	protected IAudioPlayerUi mPlayerUi;
	protected IAudioPlayer mAudioPlayer = null;
	protected IPlayListManager mPlayListManager;

	public AudioControls(Context context, IAudioPlayer audioPlayer, View audioPlayerUi) {
		super(context, audioPlayerUi);
		this.mPlayerUi = (IAudioPlayerUi) audioPlayerUi;
		this.mAudioPlayer = audioPlayer;
		if (mAudioPlayer != null) {
			// Registering here lets the player call OnUpdate when its play/pause state changes; a
			// null player is simply not registered.
			mAudioPlayer.setUpdatePausePlayListener(this);
		}
	}

	public void show() {
		// Passes 0 rather than the 5000 ms that BaseControls.show() uses.
		show(0);
	}

	/**
	 * 快进
	 */
	@Override
	protected void seekForward() {
		try {
			if (mAudioPlayer != null) {
				// Seconds, e.g. 100 + 30 = 130; with mDuration 120 the range check skips the seek
				// rather than clamping it to the end.
				int seektime = mCurrentTime
						+ MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP;
				if (seektime >= 0 && seektime < mDuration) {
					mAudioPlayer.seekTo(seektime * 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 快退
	 */
	@Override
	protected void seekBackward() {
		try {
			if (mAudioPlayer != null) {
				// E.g. 20 - 30 = -10 fails the check, so stepping back near the start does nothing
				// instead of jumping to 0.
				int seektime = mCurrentTime
						- MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP;
				if (seektime >= 0 && seektime < mDuration) {
					mAudioPlayer.seekTo(seektime * 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拖动滚动条
	 */
	public void seekTo(int pos) {
		try {
			if (mAudioPlayer != null) {
				if (pos >= 0 && pos < mDuration) {
					// pos is in seconds, so 42 becomes seekTo(42000); while mDuration is 0 no pos
					// passes the range check.
					mAudioPlayer.seekTo(pos * 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放
	 */
	@Override
	protected void start() {
		try {
			if (mPlayerUi != null) {
				if (!mPlayerUi.isPlaying()) {
					mPlayerUi.start();
				}
			}
			// Runs even when already playing, so the bar is refreshed on every start request.
			refreshSeekBarAndTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停
	 */
	@Override
	protected void pause() {
		try {
			if (mPlayerUi != null) {
				if (mPlayerUi.isPlaying()) {
					mPlayerUi.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 声音退出
	 */
	@Override
	protected void stop() {
		try {
			if (mPlayerUi != null) {
				mPlayerUi.destroy();
			}
			// Dropping both references makes later calls return -1, false or null, and makes
			// playOnPhone return false.
			mAudioPlayer = null;
			mPlayerUi = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前播放的时间
	 */
	@Override
	protected int getCurrentPosition() {
		try {
			if (mAudioPlayer != null) {
				// Integer division truncates, e.g. 95,900 ms gives 95 s.
				return mAudioPlayer.getCurrentPosition() / 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获取声音总时间
	 */
	@Override
	protected int getDuration() {
		try {
			if (mAudioPlayer != null) {
				return mAudioPlayer.getDuration() / 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 判断是否在播放
	 */
	@Override
	protected boolean isPlaying() {
		try {
			if (mAudioPlayer != null) {
				return mAudioPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取媒体链接地址
	 */
	@Override
	public String getVideoUrl() {
		try {
			if (mAudioPlayer != null) {
				return mAudioPlayer.getAudioUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean playOnPhone(){
		if(mAudioPlayer != null) {
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	public void OnUpdate() {
		updatePausePlay();
	}

	/**
	 * 格式化播放进度时间
	 */
	protected String stringForTime(int timeMs) {
		return StringTimeFormatter.stringForAudioTime(timeMs);
	}
}
