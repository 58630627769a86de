/*
 * Base control bar view that inflates the bar layout into itself and manages three popup windows:
 * the bottom bar, the media title, and a pause-state window that also hosts a pause ad. Subclasses
 * set mParentView, which the pause window is centred over, and override the empty hooks such as
 * show(int), updatePausePlay, refreshUI and onMousePauseOrPlay. The pause window and its touch
 * handler are built once and reused. dismissPauseStateWin hides the window and releases the ad,
 * and the next showPauseStateWin shows the window again with a new ad.
 */
package com.pelrefen.player.media.bar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.android.api.listener.AdListener;
import com.db.android.api.type.PauseAd;
import com.db.android.api.ui.factory.Axis;
import com.db.android.api.ui.factory.ViewConfig;
import com.x.tv.R;

public class BaseControls extends LinearLayout implements IBaseControls,
		View.OnGenericMotionListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * Replaced by a new PauseAd each time showPauseStateWin shows the window; closed and cleared
	 * by dismissPauseStateWin.
	 */
	private PauseAd pauseAd=null;
	/**
	 * Anchor for the pause window's showAtLocation; subclass constructors assign it only after
	 * this constructor returns.
	 */
	protected View mParentView;
	protected Context mContext;
	protected View mBottomControlBarView;
	protected PopupWindow mPauseStateWin = null;
	protected PopupWindow mBottomControlBarWin;
	protected View mMediaTitleView;
	protected PopupWindow mMediaTitleWin;
	protected String textMediaName = "";

	public BaseControls(Context context) {
		this(context, null);
	}

	public BaseControls(Context context, AttributeSet attrs) {
		super(context);
		mContext = context;
		// init() is overridable and runs before subclass field initializers, so a subclass field
		// set in init must have no initializer or it is reset afterward; MediaControls relies on
		// this for mSeekBar.
		init();
		// Needs init() to have set mBottomControlBarView, so any override of init must call
		// super.init().
		mBottomControlBarView.setOnGenericMotionListener(this);
	}

	protected void init() {
		mBottomControlBarView = LayoutInflater.from(mContext).inflate(
				R.layout.xlargemedia_control_bar, this);
	}

	public void show() {
		show(5000);
	}

	public void show(int timeout_ms) {
	}

	@Override
	public void hide() {
		dismiss();
	}

	protected void dismiss() {
		if (mBottomControlBarWin != null) {
			if (mBottomControlBarWin.isShowing()) {
				mBottomControlBarWin.dismiss();
			}
		}

		if (mMediaTitleWin != null) {
			if (mMediaTitleWin.isShowing()) {
				mMediaTitleWin.dismiss();
				// Only the title window is dropped once dismissed; the bottom bar window is kept
				// for reuse, and a title window that is not showing keeps its references.
				mMediaTitleView = null;
				mMediaTitleWin = null;
			}
		}
	}

	public boolean isControlBarShowing() {
		// False until a subclass creates the bar window.
		return (mBottomControlBarWin == null) ? false : mBottomControlBarWin
				.isShowing();
	}

	/**
	 * 更新title
	 */
	public void setMediaName(String mediaName) {
		// The name is stored even when no title window is showing, and a null name is kept as an
		// empty string.
		textMediaName = (mediaName == null) ? "" : mediaName;

		if (mMediaTitleWin != null) {
			if (mMediaTitleWin.isShowing()) {
				TextView titleText = (TextView) mMediaTitleView
						.findViewById(R.id.mediaName);
				titleText.setText(textMediaName);
				titleText.invalidate();
			}
		}
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/***
	 * 播放状态按钮控制,在子类实现
	 */
	@Override
	public void updatePausePlay() {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 刷新界面,在子类实现
	 */
	@Override
	public void refreshUI() {

	}

	@Override
	public boolean playOnPhone() {
		return false;
	}

	@Override
	public boolean playOnTV() {
		return false;
	}

	@Override
	public boolean playOnlyOnTV() {
		return false;
	}

	/**
	 * 显示暂停状态窗口
	 */
	@Override
	public void showPauseStateWin() {

		if (mPauseStateWin == null) {
			View mPauseStateView = LayoutInflater.from(mContext).inflate(
					R.layout.xlargevideo_pause_state, null);
			RelativeLayout adContainer = (RelativeLayout) mPauseStateView.findViewById(R.id.ad_container);
			ImageView pause_play = (ImageView)mPauseStateView.findViewById(R.id.pause_play);
			// Requires mContext to be an Activity, or the cast throws.
			Activity activity = (Activity) mContext;
			DisplayMetrics  dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density  = dm.density;
			// Sizes are dp converted to pixels, rounded by adding 0.5 before truncating: at
			// density 1.5, 600 x 400 dp gives 900 x 600 px.
			ViewConfig viewConfig = new ViewConfig((int)(600*density+0.5),(int)(400*density+0.5), (int)(Axis.scale(16)/mContext.getResources().getDisplayMetrics().scaledDensity), (int)(Axis.scale(8)/mContext.getResources().getDisplayMetrics().scaledDensity));
			int widthPixels = (int) (600 * density+0.5);
			int heightPixels = (int) (400 * density+0.5);
			FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams)pause_play.getLayoutParams();
			// At density 1.5 the icon becomes (int)219.5 = 219 by (int)218.0 = 218 px.
			imageParams.width = (int)(146 * density + 0.5);
			imageParams.height = (int)(145 * density + 0.5);
			pause_play.setLayoutParams(imageParams);
			mPauseStateWin = new PopupWindow(mPauseStateView);
			mPauseStateWin.setWidth(widthPixels);
			mPauseStateWin.setHeight(heightPixels);
			mPauseStateWin.setOutsideTouchable(false);
			mPauseStateWin.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			pauseAd = new PauseAd((Activity)mContext, adContainer, viewConfig);
			pauseAd.setmListener(new AdListener(){
				@Override
				public void onAdOpened(boolean isSuccess) {
				}
				
				@Override
				public void onAdCloseed() {
				}
				@Override
				public void onAdKeyDownExit() {
				}
			});
			pauseAd.open();
			// The touch listener is attached once, here; the else branch reuses the same window
			// and listener.
			mPauseStateWin.getContentView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							int buttonState = event.getButtonState();
							int action = event.getAction();

							// 按下鼠标键时切换播放、暂停
							switch (action) {
							case MotionEvent.ACTION_CANCEL:
								break;
							case MotionEvent.ACTION_DOWN:
								// 0 covers touches with no button held. Only these three
								// button states toggle playback.
								if (buttonState == MotionEvent.BUTTON_PRIMARY
										|| buttonState == (MotionEvent.BUTTON_PRIMARY | MotionEvent.BUTTON_FORWARD)
										|| buttonState == 0) {
									onMousePauseOrPlay();
								}
								break;
							case MotionEvent.ACTION_UP:
								break;
							default:
								break;
							}
							// Returning true consumes every event on the window, including those
							// it ignores.
							return true;
						}
					});
		} else {
			// A window that is already showing is left as it is, without a second ad.
			if (!mPauseStateWin.isShowing()) {
				mPauseStateWin.showAtLocation(mParentView, Gravity.CENTER, 0,
						0);

				RelativeLayout adContainer = (RelativeLayout)mPauseStateWin.getContentView().findViewById(R.id.ad_container);
				Activity activity = (Activity) mContext;
				DisplayMetrics  dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density  = dm.density;
				ViewConfig viewConfig = new ViewConfig((int)(600*density+0.5),(int)(400*density+0.5), (int)(Axis.scale(16)/mContext.getResources().getDisplayMetrics().scaledDensity), (int)(Axis.scale(8)/mContext.getResources().getDisplayMetrics().scaledDensity));
				// Each reshow creates a fresh ad in the existing content view's container.
				pauseAd = new PauseAd((Activity)mContext, adContainer, viewConfig);
				pauseAd.setmListener(new AdListener(){
					@Override
					public void onAdOpened(boolean isSuccess) {
					}

					@Override
					public void onAdCloseed() {
					}

					@Override
					public void onAdKeyDownExit() {
					}
				});
				pauseAd.open();
			}
		}
	}

	/**
	 * 隐藏暂停状态窗口
	 */
	@Override
	public void dismissPauseStateWin() {

		if (mPauseStateWin != null) {
			if (mPauseStateWin.isShowing()) {
				mPauseStateWin.dismiss();
			}
		}
		// The ad is released even when the window was never shown or is already hidden; the
		// reference stays until the next show replaces it.
		if(pauseAd!=null){
			pauseAd.close();
			pauseAd.onClear();
		}

	}

	/**
	 * 鼠标左键单击播放、暂停时
	 */
	@Override
	public void onMousePauseOrPlay() {

	}
}
