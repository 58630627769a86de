/*
 * Adapts the inherited media control bar for picture viewing on large screens. It hides the
 * volume, seek, time and back/forward widgets, shows previous/next, and displays the bar as a
 * full-width popup at the bottom with a title popup at the top showing the item's index out of the
 * count. A Handler carries delayed hide requests and pause-state changes, so timeouts and calls
 * from other threads run on the Handler's thread. Key and mouse input restart a 5000 ms auto-hide
 * timer while the bar is showing, and map to play/pause, back, previous and next.
 */
package com.pelrefen.player.media.bar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.tv.R;

public class XLargePictureControls extends PictureControls {

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object. The three
	 * message codes let delayed hides and off-thread pause updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MediaBarConstantDefine.MSG_HIDE_CONTROLBAR:
				dismiss();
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

	public XLargePictureControls(Context contex, View parentView) {
		super(contex, parentView);

	}

	@Override
	protected void init() {
		// Runs the inherited setup first; the view changes below alter what it leaves in place.
		super.init();
		//hide some views
		LinearLayout adjustVolBar = (LinearLayout) mBottomControlBarView
				.findViewById(R.id.adjustVolBar);
		adjustVolBar.setVisibility(View.GONE);
		LinearLayout backAndForwardBar = (LinearLayout) mBottomControlBarView
				.findViewById(R.id.backAndForwardBar);
		backAndForwardBar.setVisibility(View.GONE);

		//show next and before bars
		LinearLayout prevBar = (LinearLayout) mBottomControlBarView
				.findViewById(R.id.prevBar);
		prevBar.setVisibility(View.VISIBLE);
		LinearLayout nextBar = (LinearLayout) mBottomControlBarView
				.findViewById(R.id.nextBar);
		nextBar.setVisibility(View.VISIBLE);

		SeekBar mSeekBar = (SeekBar) mBottomControlBarView
				.findViewById(R.id.seekBar);
		mSeekBar.setVisibility(View.GONE);
		TextView textPlayTime = (TextView) mBottomControlBarView
				.findViewById(R.id.playTime);
		textPlayTime.setVisibility(View.GONE);

		ImageView seekBarBack = (ImageView) mBottomControlBarView
				.findViewById(R.id.seekBarBack);
		seekBarBack.setVisibility(View.GONE);

		//set control bar backgroud highlight
		FrameLayout xLargeMediaControlBarLayout = (FrameLayout) findViewById(R.id.xLargeMediaControlBarLayout);
		xLargeMediaControlBarLayout.setBackgroundColor(mContext.getResources()
				.getColor(R.color.xlargevideo_pic_controlbar));

		//adjust control bar position
		XLargeMediaBottomControlBar xLargeMediaBottomControlBar = (XLargeMediaBottomControlBar) findViewById(R.id.xLargeMediaBottomControlBar);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) xLargeMediaBottomControlBar
				.getLayoutParams();
		// A zero top margin pins the bar to the top of its frame layout.
		lp.topMargin = 0;
		xLargeMediaBottomControlBar.setLayoutParams(lp);
	}

	@Override
	public void show(int timeout_ms) {
		if (mParentView != null) {
			if (mBottomControlBarWin != null) {
				mBottomControlBarWin.setContentView(mBottomControlBarView);
			} else {
				mBottomControlBarWin = new PopupWindow(mBottomControlBarView);
			}

			// This cast uses mContext as it was before the reassignment below, so that context
			// must be an Activity or the cast throws.
			Activity activity = (Activity) mContext;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			mContext = mParentView.getContext();
			mBottomControlBarWin.setWidth(dm.widthPixels);
			// Height is scaled from a 720-pixel-tall reference. For example, on a display 1080
			// pixels tall, 105 * 1080 / 720 gives 157 pixels.
			int height = (105 * dm.heightPixels) / 720;
			mBottomControlBarWin.setHeight(height);
			mBottomControlBarWin.setOutsideTouchable(false);

			try {
				if ((mBottomControlBarWin != null)
						&& (!mBottomControlBarWin.isShowing())) {
					mBottomControlBarWin.showAtLocation(mParentView,
							Gravity.BOTTOM, 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A timeout of 0 disables auto-hide. Any pending hide is removed first so that only
			// one is queued at a time.
			if ((mHandler != null) && (timeout_ms != 0)) {
				mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
				mHandler.sendEmptyMessageDelayed(
						MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, timeout_ms);
			}
			showMediaTitleWin();
		}
	}

	public void showMediaTitleWin() {
		if (mContext != null) {
			Activity activity = (Activity) mContext;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			try {
				// An already showing title popup is closed so it can be reopened below with fresh
				// text and size; showAtLocation is only called when the popup is not showing.
				if ((mMediaTitleWin != null) && mMediaTitleWin.isShowing()) {
					mMediaTitleWin.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mMediaTitleView == null) {
				mMediaTitleView = LayoutInflater.from(mContext).inflate(
						R.layout.xlargepicture_titlebar, null);

				mMediaTitleWin = new PopupWindow(mMediaTitleView);
				mMediaTitleWin.setOutsideTouchable(false);
			}

			TextView titleText = (TextView) mMediaTitleView
					.findViewById(R.id.mediaName);
			titleText.setGravity(Gravity.CENTER);

			// The index is shown one-based and wrapped by the count: position 7 with a count of 5
			// shows "3/5". With a count of 0 or less the text is left as is, which also avoids
			// taking a remainder by zero.
			int count = getCount();
			if (count > 0) {
				titleText.setText(new StringBuilder()
						.append(getCurrentPosition() % count + 1).append("/")
						.append(count).toString());
			}
			mMediaTitleWin.setWidth(dm.widthPixels);
			// Same 720-pixel scaling as the bottom bar: 50 * 1080 / 720 gives 75 pixels.
			int height = (50 * dm.heightPixels) / 720;
			mMediaTitleWin.setHeight(height);
			if ((mMediaTitleWin != null) && (!mMediaTitleWin.isShowing())) {
				mMediaTitleWin.showAtLocation(mParentView, Gravity.TOP
						| Gravity.LEFT, 0, 0);
			}
		}
	}

	@Override
	public void updatePausePlay() {
		// The pause indicator is shown while playback is stopped. Calls off the main thread are
		// posted to the Handler instead of touching the popup directly.
		if (isPlaying()) {
			if (MediaPlayerFactory.isMainThread()) {
				dismissPauseStateWin();
			} else {
				mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_HIDE_PAUSE_STATE);
			}
		} else {
			if (MediaPlayerFactory.isMainThread()) {
				showPauseStateWin();
			} else {
				mHandler.sendEmptyMessage(MediaBarConstantDefine.MSG_SHOW_PAUSE_STATE);
			}
		}
	}

	@Override
	protected void dismiss() {
		super.dismiss();
	}

	@Override
	public void onMousePauseOrPlay() {
		// Mouse activity pushes the auto-hide back to 5000 ms, but only while the bar is visible.
		if ((mBottomControlBarWin != null) && (mBottomControlBarWin.isShowing())
				&& (mHandler != null)) {
			mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
			mHandler.sendEmptyMessageDelayed(
					MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
		}

		if (!isPlaying()) {
			start();
			updatePausePlay();
		} else {
			pause();
			updatePausePlay();
		}
	}

	public boolean onKey(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// On key down, every key except back cancels the pending hide. The action itself and the
		// timer restart happen on key up, and every event is reported as consumed.
		if (action == KeyEvent.ACTION_DOWN) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
			}
		} else {
			if ((mBottomControlBarWin != null) && (mBottomControlBarWin.isShowing())
					&& (mHandler != null)) {
				mHandler.removeMessages(MediaBarConstantDefine.MSG_HIDE_CONTROLBAR);
				mHandler.sendEmptyMessageDelayed(
						MediaBarConstantDefine.MSG_HIDE_CONTROLBAR, 5000);
			}

			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (!isPlaying()) {
					start();
				} else {
					pause();
				}
				break;

			case KeyEvent.KEYCODE_BACK: {
				// The first back press only closes the bar. A back press while the bar is hidden
				// clears the pause indicator and stops playback.
				if ((mBottomControlBarWin != null) && mBottomControlBarWin.isShowing()) {
					dismiss();
				} else {
					dismissPauseStateWin();
					//Stop current playing.
					stop();
				}
			}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				previous();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				next();
				break;

			default:
				break;
			}
		}

		return true;
	}

}
