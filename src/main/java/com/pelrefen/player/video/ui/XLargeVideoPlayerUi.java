/*
 * Adds large-screen controls to the normal player and mirrors pause, start and seek calls to a
 * VideoPlayerDmrProxy, which is bound in the constructor. Key handling goes through
 * XLargeVideoControls while playback is active. Leaving fullscreen stops and unbinds the proxy and
 * then sets it to null.
 */
package com.pelrefen.player.video.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.valdalor.browser.data.VideoInfo;
import com.pelrefen.player.media.aidl.VideoPlayerDmrProxy;
import com.pelrefen.player.media.bar.XLargeVideoControls;

import java.util.ArrayList;

class XLargeVideoPlayerUi extends NormalVideoPlayerUi {

	private VideoPlayerDmrProxy mVideoDmrProxy;

	XLargeVideoPlayerUi(Context context, ArrayList<VideoInfo> playList) {
		super(context, playList);

		// The proxy is built with the application context and bound immediately.
		mVideoDmrProxy = new VideoPlayerDmrProxy(context.getApplicationContext(), this);
		mVideoDmrProxy.bindService();
	}

	protected void setControls() {
		// The controls are created once and anchored to the surface view.
		if (mControls == null)
			mControls = new XLargeVideoControls(mContext, this);

		attachControls();
	}

	protected void attachControls() {
		if (mControls != null)
			mControls.setAnchorView(mVideoSurfaceView);
	}

	public void pause() {
		super.pause();

		if (mControls != null) {
			XLargeVideoControls controls = (XLargeVideoControls) mControls;
			controls.updatePausePlayForDmr();
		}

		if (mVideoDmrProxy != null)
			mVideoDmrProxy.pause();
	}

	public void start() {
		super.start();

		if (mVideoDmrProxy != null)
			mVideoDmrProxy.pause();
	}

	public void seekTo(int msec) {
		super.seekTo(msec);

		// The proxy takes seconds, so 90500 ms becomes 90.
		if (mVideoDmrProxy != null)
			mVideoDmrProxy.seekTo(msec / 1000);
	}

	/**
	 * After this, mVideoDmrProxy is null. Only pause, start, seekTo and the updates check for that.
	 */
	public void exitFullscreen(boolean releasePlayer) {
		super.exitFullscreen(releasePlayer);

		// The proxy must still be non-null here; it is set to null afterwards.
		mVideoDmrProxy.stop(false);
		mVideoDmrProxy.unBindService();

		mVideoDmrProxy = null;
	}

	protected void exitFullscreenForError() {
		super.exitFullscreen(false);

		mVideoDmrProxy.stop(true);
		mVideoDmrProxy.unBindService();

		mVideoDmrProxy = null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = true;

		// Volume, call, end-call and search keys skip the controls and go to the else branch
		// below.
		boolean canHandle = !(KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
				|| KeyEvent.KEYCODE_VOLUME_MUTE == keyCode || KeyEvent.KEYCODE_CALL == keyCode
				|| KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_ENDCALL == keyCode);

		if (isInPlaybackState() && canHandle && mControls != null) {
			int action = event.getAction();
			// A MENU key-down is consumed without any action.
			if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_DOWN)
				return true;
			XLargeVideoControls controls = (XLargeVideoControls) mControls;

			if (controls.pinpointWinIsShowing()) {
				result = controls.onKey(keyCode, event);
			} else {
				// With the bar hidden, a key-up that is not BACK, ENTER or DPAD_CENTER only shows
				// the bar and is not forwarded.
				if (!mControls.isControlBarShowing() && keyCode != KeyEvent.KEYCODE_BACK
						&& keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER
						&& action == KeyEvent.ACTION_UP) {
					mControls.show();
				} else {
					// Records a BACK press made while the bar is hidden.
					if (keyCode == KeyEvent.KEYCODE_BACK && !(mControls.isControlBarShowing()))
						mOnMouseBack = true;
					else
						mOnMouseBack = false;
					result = controls.onKey(keyCode, event);
				}
			}
		} else {
			// Outside playback, or without controls, BACK leaves fullscreen and releases the
			// player.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitFullscreen(true);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}

		return result;
	}

	@Override
	public void onStart() {
		if (mVideoDmrProxy != null)
			mVideoDmrProxy.onStart();
	}

	@Override
	public void onUpdatePosition(int pos) {
		if (mVideoDmrProxy != null)
			mVideoDmrProxy.onUpdatePosition(pos);
	}

	@Override
	public void onUpdateDuration(int duration) {
		if (mVideoDmrProxy != null)
			mVideoDmrProxy.onUpdateDuration(duration);
	}
}
