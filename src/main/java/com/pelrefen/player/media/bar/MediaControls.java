/*
 * Adds a seek bar and a play-time label to the base bar, together with the time bookkeeping in
 * mDuration and mCurrentTime that subclasses fill in. Playback operations are hooks with empty or
 * sentinel defaults, -1 for an unknown position or duration and false for playing, which
 * subclasses override. setSavedCurTime reconciles the player position with the seek bar.
 */
package com.pelrefen.player.media.bar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.x.tv.R;

public class MediaControls extends BaseControls implements IMediaControls,
		SeekBar.OnSeekBarChangeListener, View.OnGenericMotionListener, View.OnClickListener,
		View.OnTouchListener {

	protected int mDuration = 0;
	protected int mCurrentTime = 0;
	protected boolean isInTouchMode = false;

	/**
	 * Set in init(), which BaseControls' constructor calls before this class's initializers run;
	 * having no initializer lets that value survive.
	 */
	protected SeekBar mSeekBar;
	protected TextView textPlayTime;

	protected VerticalSeekBar mVolSeekBar;
	protected PopupWindow mVolumeAdjustWin;
	protected View mVolumeAdjustView;
	protected ImageButton btnVolume;

	public MediaControls(Context context, View mediaPlayerUi) {
		super(context);
		this.mParentView = mediaPlayerUi;

		// mSeekBar is already set here because init() ran inside super(context).
		mSeekBar.setOnGenericMotionListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mSeekBar = (SeekBar) mBottomControlBarView.findViewById(R.id.seekBar);
		textPlayTime = (TextView) mBottomControlBarView
				.findViewById(R.id.playTime);
	}

	@Override
	public void setEnabled(boolean enabled) {

	}

	@Override
	public void setDelegate(IMediaControls.Delegate delegate) {

	}

	@Override
	public void setAnchorView(View view) {

	}

	/**
	 * 播放,在子类实现
	 */
	protected void start() {

	}

	/**
	 * 暂停,在子类实现
	 */
	protected void pause() {

	}

	/**
	 * 快进,在子类实现
	 */
	protected void seekForward() {

	}

	/**
	 * 快退,在子类实现
	 */
	protected void seekBackward() {

	}

	/**
	 * 跳转到指定时间位置,在子类实现
	 */
	public void seekTo(int pos) {

	}

	/**
	 * 停止播放,释放资源,在子类实现
	 */
	protected void stop() {

	}

	/**
	 * 获取当前播放进度,在子类实现
	 */
	protected int getCurrentPosition() {
		return -1;
	}

	/**
	 * 获取媒体总时间,在子类实现
	 */
	protected int getDuration() {
		return -1;
	}

	/**
	 * 获取缓冲进度
	 */
	protected int getBufferPercentage() {
		return 0;
	}

	/**
	 * 判断是否在播放,在子类实现
	 */
	protected boolean isPlaying() {

		return false;
	}

	/**
	 * 根据播放进度和进度条重置当前时间
	 */
	public void setSavedCurTime() {
		int curPos = getCurrentPosition();
		// Maps bar progress to seconds, e.g. duration 600 with progress 1000 of max 3000 gives
		// 200; a max of 0 would divide by zero.
		int seekTime = mDuration * mSeekBar.getProgress()
				/ mSeekBar.getMax();

		if (curPos >= 0 && curPos < mDuration) {
			if (seekTime >= 0) {
				// Within one seek step the player's position wins: curPos 210 is kept over 200,
				// but curPos 100 gives way to 200. A curPos of -1 or a zero duration leaves
				// mCurrentTime unchanged.
				if (Math.abs(curPos - seekTime) < MediaBarConstantDefine.CONTROLBAR_SEEKTIME_PERSTEP) {
					mCurrentTime = curPos;
				} else {
					mCurrentTime = seekTime;
				}
			}
		}
	}

	/**
	 * 设置触摸模式,退出时刷新进度条和时间
	 */
	public void setInTouchMode(boolean isInTouchMode) {
		this.isInTouchMode = isInTouchMode;
		if (!isInTouchMode) {
			refreshSeekBarAndTime();
		}
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public String getVideoUrl() {
		return null;
	}

	@Override
	public void refreshSeekBarAndTime() {

	}
}
