/*
 * Drives a large-screen audio control bar from remote keys and touch. Left and right keys move the
 * seek bar on key-down and seek on key-up. Up and down change the music stream volume through a
 * popup slider, and enter or center toggles play and pause. A Handler on the constructing thread
 * redraws the bar and time text once a second while the bar is shown and not in touch mode; it
 * also hides the volume popup and shows or hides the pause state. Times are in seconds, and
 * progress is max * time / duration on a fixed-maximum bar. mDirection, countDown and the
 * seek-completion listener together keep the periodic refresh from pulling the bar back to the old
 * position while a seek is pending.
 */
package com.pelrefen.player.media.bar;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.valdalor.browser.player.AudioPlayerImpl;
import com.valdalor.browser.player.IAudioPlayer;
import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.tv.R;

public class XLargeAudioControls extends AudioControls {

	// 8: follow playback, 9: forward seek pending, 10: backward seek pending, 0: seek rejected
	private int mDirection = MediaBarConstantDefine.DIRECTION_NORMAL;
	/**
	 * Duration text used in the "current/total" label. It falls back to "00:00:00" when the
	 * formatter returns null or empty.
	 */
	private String mDurationStr;
	/**
	 * Counts the key-down events of the current left or right press. A value of 1 on key-up means
	 * a single short press, and more means the key was held and auto-repeated. It is reset to 0 on
	 * key-up.
	 */
	private int countDown = 0;
	private boolean launchByDmc = false;
	/**
	 * The seek position in seconds passed to setLauncherAndSeekTime; -1 means none.
	 * setSavedCurTime uses it once and then resets it.
	 */
	private int dmc2Seek = -1;
	/**
	 * A position requested before the duration is known. setProgress applies it once the duration
	 * becomes positive and then sets it to 0.
	 */
	private int seekOnStart = -1;
	/**
	 * Runs when the player finishes a bottom-bar seek. On a track switch, time and duration are
	 * zeroed so the next refresh rereads both. Otherwise mCurrentTime is reconciled with the seek
	 * target. Either way, touch mode from a drag or held key ends here.
	 */
	private AudioPlayerImpl.OnBottomBarSeekCompleteListener mOnBottomBarSeekCompleteListener = new AudioPlayerImpl.OnBottomBarSeekCompleteListener() {
		@Override
		public void OnSeekComplete(boolean switchMusic) {
			if(switchMusic) {
				mCurrentTime = 0;
				mDuration = 0;
			}else {
				setSavedCurTime();
			}
			setInTouchMode(false);
		}
	};

	/**
	 * Before reposting, the refresh tick removes any queued copies, so only one tick is ever
	 * pending however often a refresh is requested. The chain stops once touch mode starts or the
	 * bar is hidden.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MediaBarConstantDefine.MSG_HIDE_VOLUME_ADJUST:
					dismissVolumeAdjustWin();
					break;
				case MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME:
					setProgress();
					mHandler.removeMessages(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
					if (!isInTouchMode && isShown()) {
						mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME, 1000);
					}
					break;
				case MediaBarConstantDefine.MSG_HIDE_PAUSE_STATE:
					dismissPauseStateWin();
					break;
				case MediaBarConstantDefine.MSG_SHOW_PAUSE_STATE:
					showPauseStateWin();
					break;
				default:
					break;
			}
		}
	};
	
	private int mStreamType = AudioManager.STREAM_MUSIC;

	public XLargeAudioControls(Context context, IAudioPlayer audioPlayer, View view) {
		super(context, audioPlayer, view);
	}
	
	@Override
	protected void init() {
		super.init();
		// A fixed maximum keeps all progress-to-seconds conversions in this class on the same
		// scale.
		if(mSeekBar != null && mSeekBar.getMax() != MediaBarConstantDefine.XLARGEVIDEO_SEEKBAR_MAXSTEP) {
			mSeekBar.setMax(MediaBarConstantDefine.XLARGEVIDEO_SEEKBAR_MAXSTEP);
		}
    }
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
    	// Each time the bar is shown, the seek listener is registered again and a refresh chain
    	// starts; the first tick removes any duplicate ticks.
    	if(visibility == View.VISIBLE) {
    		registerListener();
    		setProgress();
    		if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME, 1000);
			}
    	}
	}
	
	private void registerListener() {
		if(mAudioPlayer != null) {
			mAudioPlayer.setOnBottomBarSeekCompleteListener(mOnBottomBarSeekCompleteListener);
		}
	}

	private void showVolumeAdjustWin() {
		AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int curVol = mAudioManager.getStreamVolume(mStreamType);
		int maxVol = mAudioManager.getStreamMaxVolume(mStreamType);
		int progress = curVol;
		
		mVolumeAdjustView = LayoutInflater.from(mContext).inflate(R.layout.xlargemedia_volume_seekbar, null);
		mVolSeekBar = (VerticalSeekBar)mVolumeAdjustView.findViewById(R.id.volSeekBar);
		// The slider maximum equals the stream maximum, so slider progress is the volume index
		// itself.
		if(mVolSeekBar.getMax() != maxVol) {
			mVolSeekBar.setMax(maxVol);
		}
		mVolSeekBar.setProgress(progress);
		
		Activity activity = (Activity)mContext;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = (int) mContext.getResources().getDimension(R.dimen.xlargemedia_volume_seekbar_width);
		int heightPixels = (int)mContext.getResources().getDimension(R.dimen.xlargemedia_volume_seekbar_height);
		mVolumeAdjustWin = new PopupWindow(mVolumeAdjustView);
		mVolumeAdjustWin.setWidth(widthPixels);
		mVolumeAdjustWin.setHeight(heightPixels);
		mVolumeAdjustWin.setOutsideTouchable(false);
		// The offsets scale with the screen against a 1280x720 reference. On a 1920x1080 display
		// the popup sits 1080*105/720 = 157 px up and 1920*80/1280 = 120 px in from the
		// bottom-right corner.
		int offsety = dm.heightPixels * 105 / 720;
		mVolumeAdjustWin.showAtLocation(mParentView, Gravity.BOTTOM | Gravity.RIGHT, dm.widthPixels * 80 / 1280, offsety);
		
		if (mHandler != null) {
			// Each showing restarts the 5-second auto-hide timer.
			mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_VOLUME_ADJUST);
			mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_VOLUME_ADJUST, 5000);
		}
	}
	
	@Override
	protected void dismiss() {
		super.dismiss();
		dismissVolumeAdjustWin();
	}
	
	public void dismissVolumeAdjustWin() {
		if(mVolumeAdjustWin != null && mVolumeAdjustWin.isShowing() 
				&& mVolumeAdjustWin.getContentView().getWindowToken() != null) {			
			mVolumeAdjustWin.dismiss();
		}
	}

	public void setLauncherAndSeekTime(boolean isDmc, int seektime) {
		launchByDmc = isDmc;
		// Without the DMC flag, any earlier dmc2Seek value is left unchanged.
		if (launchByDmc) {
			dmc2Seek = seektime;
		}
	}

	public void seekOnStart(int pos) {
		if (mDuration <= 0) {
			seekOnStart = pos;
		}else {
			refreshSeekBarAndTimeByManual(pos);
			seekOnStart = 0;
		}
	}

	private void refreshSeekBarAndTimeByManual(int pos) {
		if (mDuration > 0) {
			// Example: a position of 30 s in a 120 s track sets progress to max/4. The label time
			// is then computed back from the progress, so it matches what the bar shows after
			// integer truncation.
			int progress = mSeekBar.getMax() * pos / mDuration;
			mSeekBar.setProgress(progress);
			int barTime = mDuration * progress / mSeekBar.getMax();
			String curTimeStr = stringForTime(barTime);
			textPlayTime.setText(curTimeStr + "/" + mDurationStr);
		}
	}

	@Override
	public void setSavedCurTime() {
		int position = getCurrentPosition();
		int seekTime = mDuration * mSeekBar.getProgress() / mSeekBar.getMax();
		if (position < 0 || position >= mDuration || seekTime < 0) {
			return;
		}
		
		if (!launchByDmc) {
			if (Math.abs(position - seekTime) < MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP) {
				mCurrentTime = position;
			}else {
				mCurrentTime = seekTime;
			}
		}else {
			if (dmc2Seek >= 0) {
				if (Math.abs(position - dmc2Seek) < MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP) {
					mCurrentTime = position;
				}else {
					mCurrentTime = dmc2Seek;
				}
				dmc2Seek = -1;
				launchByDmc = false;
			}
		}
	}

    /**
     * Returns the new mCurrentTime when the bar was moved, and 0 when it was not.
     */
    public int setProgress() {
    	int returnValue = 0;
        int position = getCurrentPosition();
        if (isPlaying()) {
        	mPlayerUi.onUpdatePosition(position);
        }
        
        // duration
        int duration = getDuration();
        // A changed duration, including the 0 set after a track switch, rebuilds the duration text
        // and can apply a deferred seekOnStart.
        if (mSeekBar != null && duration >= 0 && mDuration != duration) {
        	mDuration = duration;
        	mDurationStr = stringForTime(mDuration);
        	if(mDurationStr == null || mDurationStr.isEmpty()) {
        		mDurationStr = "00:00:00";
        	}
        	if (mDuration > 0) {
        		mPlayerUi.onUpdateDuration(duration);
				if (seekOnStart > 0) {
					mCurrentTime = seekOnStart;
					String curTimeStr = stringForTime(seekOnStart);
					int progress = seekOnStart * mSeekBar.getMax() / mDuration;
					mSeekBar.setProgress(progress);
					textPlayTime.setText(curTimeStr + "/" + mDurationStr);
					seekOnStart = 0;
				}
			}
        }
        
        // seekbar
        if(!isInTouchMode && position >= 0) {
	        int barTime = mSeekBar.getProgress() * mDuration / mSeekBar.getMax();
        	// After a forward seek, the bar stays on its target until the player position passes
        	// it. After a backward seek, the old position is already ahead of the bar, so the
        	// direction resets at once and only the 30-second check below holds the bar.
        	if(mDirection == MediaBarConstantDefine.DIRECTION_NORMAL || barTime < position) {
        		mDirection = MediaBarConstantDefine.DIRECTION_NORMAL;
        		// A position more than 30 s from mCurrentTime is taken as stale. If a seek set
        		// mCurrentTime to 100 and the player still reports 40, the bar is left alone until
        		// the player reports a nearby value.
        		if(Math.abs(position - mCurrentTime) < 30 || mCurrentTime >= mDuration || mDuration <= 0) {
        			mCurrentTime = position;
        			int progress = 0;
        			if (mDuration > 0) {
						progress = mSeekBar.getMax() * position / mDuration;
					}
        			mSeekBar.setProgress(progress);
        			String curTimeStr = stringForTime(position);
        			if(mDurationStr == null || mDurationStr.isEmpty()) {
        				mDurationStr = "00:00:00";
        			}
            		textPlayTime.setText(curTimeStr + "/" + mDurationStr);
            		returnValue = mCurrentTime;
        		}
	        }
        }
        return returnValue;
    }
    
	@Override
	public void updatePausePlay(){
		if(isShown()) {
			if(isPlaying()) {
				// The pause window is changed directly only on the main thread; from other threads
				// the change is posted to the handler.
				if(MediaPlayerFactory.isMainThread()) {
					dismissPauseStateWin();
				}else {
					mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_HIDE_PAUSE_STATE);
				}
			}else {
				if(MediaPlayerFactory.isMainThread()) {
					showPauseStateWin();
				}else {
					mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_SHOW_PAUSE_STATE);
				}
			}
		}
	}
	
	@Override
	public void onMousePauseOrPlay() {
		if (mBottomControlBarWin != null && mBottomControlBarWin.isShowing() && mHandler != null) {
			mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
			mHandler.sendEmptyMessageDelayed(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000L);
		}
		if (!isPlaying()) {
			start();
			updatePausePlay();
		}else{
			pause();
			updatePausePlay();
		}
	}
	
	/**
	 * Entering touch mode stops the periodic refresh from rescheduling. The first key-down does
	 * not move the bar. Each later repeat moves it by max/300, which is 1/300 of the track (2 s
	 * for a 600 s track), clamped to the bar range.
	 */
	public void refreshSeekBarAndCurTimeOnLongPress(int keyCode) {
		isInTouchMode = true;
		countDown++;
		if(countDown > 1) {
			int progress = mSeekBar.getProgress();
			if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				progress -= (mSeekBar.getMax() / 300);
			}else {
				progress += (mSeekBar.getMax() / 300);
			}
			if(progress < 0) {
				progress = 0;
			}else if(progress > mSeekBar.getMax()) {
				progress = mSeekBar.getMax();
			}
			mSeekBar.setProgress(progress);
			
			int barTime = mDuration * progress / mSeekBar.getMax();
			String curTimeStr = stringForTime(barTime);	
			textPlayTime.setText(curTimeStr + "/" + mDurationStr);
		}
	}
	
	public void adjustVolSeekBar(int keyCode) {
		AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = mAudioManager.getStreamMaxVolume(mStreamType);
		int curVol = mAudioManager.getStreamVolume(mStreamType);
		
		if(mVolumeAdjustWin == null || !mVolumeAdjustWin.isShowing()) {
			showVolumeAdjustWin();
		}
		// Depends on the popup view built by showVolumeAdjustWin above.
		VerticalSeekBar mVolSeekBar = (VerticalSeekBar)mVolumeAdjustView.findViewById(R.id.volSeekBar);
			    		
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// The step is 1% of the maximum when the maximum is at least 100, and otherwise one
			// volume index. The result is clamped to the range 0 to maxVol.
			if(maxVol >= 100) {
				curVol -= maxVol / 100;
			}else {
				curVol--;
			}
		} else {
			if(maxVol >= 100) {
				curVol += maxVol / 100;
			}else {
				curVol++;
			}
		}
		if (curVol > maxVol) {
			curVol = maxVol;
		} else if (curVol < 0){
			curVol = 0;
		}
		mAudioManager.setStreamVolume(mStreamType, curVol, 0);
		// The volume is read back after setting it, so the slider shows the value AudioManager
		// actually holds.
		curVol = mAudioManager.getStreamVolume(mStreamType);
		int progress = curVol;
		mVolSeekBar.setProgress(progress);	    			
	}
	
	@Override
	public void refreshSeekBarAndTime() {
		// Posts to the handler, so the bar is redrawn on the handler's thread and a refresh chain
		// starts.
		mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
	}
	
	private void setCurTimeInTouchMode() {
		int currentTime = 0;
		if(mSeekBar != null && mSeekBar.getMax() > 0) {
			currentTime = mDuration * mSeekBar.getProgress() / mSeekBar.getMax();
		}
		String curTimeStr = stringForTime(currentTime);
		textPlayTime.setText(curTimeStr + "/" + mDurationStr);
	}
	
	public boolean onKey(int keyCode, KeyEvent event) {
		// Except for back, center and enter, keys are ignored while the bar is hidden. Every key
		// is reported as consumed.
		if (isShown() || keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
    			switch (keyCode) {
    			case KeyEvent.KEYCODE_DPAD_LEFT:
    			case KeyEvent.KEYCODE_DPAD_RIGHT:
    				refreshSeekBarAndCurTimeOnLongPress(keyCode);
    				break;
    			case KeyEvent.KEYCODE_DPAD_DOWN:
    			case KeyEvent.KEYCODE_DPAD_UP:
    				adjustVolSeekBar(keyCode);
    			}
            }else {
    			int seektime = 0;
    			switch (keyCode) {
    			case KeyEvent.KEYCODE_BACK:
    				stop();
    				dismissPauseStateWin();
					dismiss();
    				break;
    			case KeyEvent.KEYCODE_DPAD_LEFT:
    			case KeyEvent.KEYCODE_DPAD_RIGHT:
    				int progress = mSeekBar.getProgress();
    				// If the duration is unknown or progress is out of range, the pending seek
    				// state is cancelled and the bar is restored from mCurrentTime.
    				if(progress < 0 || progress > mSeekBar.getMax() || mDuration <= 0) {
    					HintToast.showHintToast(mContext, getResources().getString(R.string.xlargemedia_inputtime_too_long), 
    							CommonConstantDefine.HINTTOAST_WARNING);  
    					mDirection = 0;
    					countDown = 0;
    					isInTouchMode = false;
    					mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
    					if(mDuration > 0 && mCurrentTime <= mDuration) {
    						progress = mCurrentTime * mSeekBar.getMax() / mDuration;
    						mSeekBar.setProgress(progress);
    					}
    					break;
    				}
    				int barTime = mDuration * progress / mSeekBar.getMax();  
    				String curTimeStr = null;
    				if(countDown == 1) {
    					// A short press steps 30 s in tracks of 600 s or more, and 5 s otherwise.
    					// The target is clamped to the range 0 to duration-3. Example: in a 620 s
    					// track at 600 s, right gives 630, which is at least 618, so it becomes
    					// 617.
    					if(mDuration >= 600) {										
    						if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    							seektime = mCurrentTime - 30;
    						}else {
    							seektime = mCurrentTime + 30;
    						}
    						if (seektime >= (mDuration - 2)) {
								seektime = mDuration - 3;
							}else if (seektime < 0) {
								seektime = 0;
							}
    					}else {
    						if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								seektime = mCurrentTime - 5;
							}else {
								seektime = mCurrentTime + 5;
							}
							if (seektime >= (mDuration - 2)) {
								seektime = mDuration - 3;
							}else if (seektime < 0) {
								seektime = 0;
							}
    					}
    					curTimeStr = stringForTime(seektime);
    					progress = mSeekBar.getMax() * seektime / mDuration;
    					if(progress < 0) {
    						progress = 0;
    					}else if(progress > mSeekBar.getMax()) {
    						progress = mSeekBar.getMax();
    					}
    					mSeekBar.setProgress(progress);
    					textPlayTime.setText(curTimeStr + "/" + mDurationStr);
    				}else {
    					// Releasing a held key applies one more step, then seeks to the bar time,
    					// clamped the same way.
    					refreshSeekBarAndCurTimeOnLongPress(keyCode);
    					seektime = mDuration * mSeekBar.getProgress() / mSeekBar.getMax();
						if (seektime >= (mDuration - 2)) {
							seektime = mDuration - 3;
						}else if (seektime < 0) {
							seektime = 0;
						}
    				}
    				countDown = 0;					
					seekTo(seektime);
					
					// Marks the seek as pending, so setProgress holds the bar until the player
					// catches up.
					mDirection = MediaBarConstantDefine.DIRECTION_FORWARD;
					if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    					mDirection = MediaBarConstantDefine.DIRECTION_BACKWARD;
    				}
	    			break;    			
    			case KeyEvent.KEYCODE_ENTER:
    			case KeyEvent.KEYCODE_DPAD_CENTER:
    				if (!isPlaying()) {    					
						start();
						updatePausePlay();
					}else{
						pause();
						updatePausePlay();
					}
    				break;
    			default:
    				break;
    			}
            }
		}
		return true;
	}
    
	/**
	 * The label is updated when a drag ends, in onStopTrackingTouch, not while dragging.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isInTouchMode = true;
		// Stops the refresh ticks during a drag, so the bar is not pulled back under the finger.
		mHandler.removeMessages(MediaBarConstantDefine.MSG_REFRESH_SEEKBAR_AND_TIME);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mDuration > 0) {
			setCurTimeInTouchMode();
		
			// Converts the released bar position to seconds. Touch mode ends when the
			// seek-completion listener fires.
			int dstTime = mDuration * seekBar.getProgress() / seekBar.getMax();
			seekTo(dstTime);
		}else {
			// No seek, so no seek completion will end touch mode and restart the ticks.
			setInTouchMode(false);
		}
	}
}
