/*
 * A full-screen video view: a FrameLayout holding an aspect-fitting SurfaceView, plus a loading
 * overlay that is added as its own window through WindowManager and shows download speed while
 * buffering. Setup expects initResources, then initVideoSurfaceView, then initContentVideoView,
 * which attaches the surface, adds the overlay, routes key, touch and hover events to this class
 * and starts a one-second timer. The timer thread samples received bytes and posts speed messages
 * to mHandler on the main looper; mHandler also toggles the overlay for buffering. Player
 * callbacks update mCurrentState and the overlay, while exitFullscreen, destory and the remove
 * methods stop the timer and tear the views down.
 */
package com.pelrefen.player.video.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrefen.advertisement.IAdvertisementController;
import com.pelrefen.player.media.bar.IMediaControls;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.media.bar.XLargeVideoControls;
import com.x.ad.ADInfo;
import com.x.tv.R;
import com.x.utils.XLog;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class BaseVideoPlayerUi extends FrameLayout implements IVideoPlayerUi,
		SurfaceHolder.Callback, View.OnTouchListener, View.OnKeyListener,
		View.OnGenericMotionListener {
	protected VideoSurfaceView mVideoSurfaceView;
	protected SurfaceHolder mSurfaceHolder;
	protected IMediaControls mControls;
	protected int mVideoWidth;
	protected int mVideoHeight;
	protected String mPlaybackErrorText;
	protected String mUnknownErrorText;
	protected String mErrorButton;
	protected String mErrorTitle;
	// one of MediaBarConstantDefine's STATE_ codes
	protected int mCurrentState = MediaBarConstantDefine.STATE_IDLE;
	/**
	 * Error codes compared against the errorCode passed to onMediaPlayerError: 3 makes it return
	 * with no effect, and 2 selects the progressive-playback message.
	 */
	public static final int MEDIA_ERROR_INVALID_CODE = 3;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 2;

	/**
	 * timer for updating speed of download
	 */
	private Timer mTimer;
	/**
	 * Kilobyte reading from the previous timer tick, which SpeedTimerTask subtracts from the
	 * current reading to get the amount received per second. It starts at 0, so the first delta is
	 * the whole reading; the handler drops that sample through firstDownloadBytes.
	 */
	private double old_KB = 0;
	protected Context mContext;
	/**
	 * Loading overlay: a large spinner above a text line that switches between the loading message
	 * and the current speed.
	 */
	protected static class ProgressView extends LinearLayout
	{
		private ProgressBar mProgressBar;
		private TextView mTextView;
		protected static int SPEED_MBS = 0;
		protected static int SPEED_KBS = 1;
		protected static int SPEED_BS = 2;
		
		public ProgressView(Context context, String videoLoadingText)
		{
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			setBackgroundColor(getResources().getColor(R.color.xlargevideo_progress_backgroundcolor));
			WindowManager mWm = (WindowManager)(context.getApplicationContext().getSystemService(context.WINDOW_SERVICE));
			DisplayMetrics dm = new DisplayMetrics();
			mWm.getDefaultDisplay().getMetrics(dm);
			// Adds 20 dp of padding on each side, rounded to the nearest pixel; at density 1.5
			// that is (int)(30.5) = 30 px.
			int padding = (int)(20 * dm.density + 0.5);
			setPadding(getPaddingLeft() + padding, getPaddingTop() + padding,getPaddingRight() + padding, getPaddingBottom() + padding);
			this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mProgressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleLarge);
			mTextView = new TextView(context);
			// Text height scales with screen height, using integer arithmetic before the float
			// conversion; a screen 720 pixels high gives 720*60/1080 = 40 px.
			float textSize = (dm.heightPixels * 60 / 1080 );
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); 
			mTextView.setText(videoLoadingText);
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			addView(mProgressBar);
			addView(mTextView);
		}
		
		//shows the current download speed
		public void setSpeedText(String speed,int speedType)
		{
			if (mTextView != null) {
				// SPEED_KBS and SPEED_BS get their own suffixes; SPEED_MBS and any other value
				// fall through to the megabytes suffix.
				if(speedType == SPEED_KBS)
					mTextView.setText(getContext().getResources().getString(R.string.loading_video_speed_prefix)	+ speed + getContext().getResources().getString(R.string.loading_video_speed_kbs_suffix));
				else if(speedType == SPEED_BS)
					mTextView.setText(getContext().getResources().getString(R.string.loading_video_speed_prefix)	+ speed + getContext().getResources().getString(R.string.loading_video_speed_bs_suffix));	
				else
					mTextView.setText(getContext().getResources().getString(R.string.loading_video_speed_prefix)	+ speed + getContext().getResources().getString(R.string.loading_video_speed_mbs_suffix));
				mTextView.invalidate();
			}
		}
		
		//switches back to the plain loading text
		public void switch2LoadingText(String videoLoadingText)
		{
			if(mTextView!=null)
			{
				mTextView.setText(videoLoadingText);
			}
		}
	}
	
	protected View mProgressView;
	/**
	 * Runs once per second on the Timer thread. It turns the change in received kilobytes into a
	 * value and a unit, then hands both to mHandler so the text is updated on the main thread.
	 */
	protected class SpeedTimerTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			double new_KB = 0;
			String speed = "";
			int speedType = ProgressView.SPEED_KBS;
			new_KB = getUidRxBytes();
			new_KB = new_KB - old_KB;
			// At least 1 KB: 1024 KB or more is shown in MB with one decimal rounded half up (1536
			// KB gives 1.5); anything smaller is shown as whole KB (700.9 gives 700).
			if( new_KB >= 1 )
			{
				if (new_KB >= 1024)
				{
					speedType = ProgressView.SPEED_MBS;
					new_KB = new_KB*1.0/1024;
					BigDecimal b = new BigDecimal(new_KB);
					speed = ""+b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
				}else {
					speedType = ProgressView.SPEED_KBS;
					speed = ""+(long)(new_KB);
				}
			}
			else
			{
				// Under 1 KB the delta is shown in bytes, so 0.5 KB becomes 512. A negative delta
				// stays negative here and is not sent. When statistics are unsupported both
				// readings are -1, which gives a delta of 0 and a message of 0 bytes.
				new_KB = (long)(new_KB*1024);
				speedType = ProgressView.SPEED_BS;
				speed = ""+(long)(new_KB);
			}
			// Takes a fresh reading as the baseline for the next tick rather than reusing the one
			// computed above.
			old_KB = getUidRxBytes();
			if (new_KB >= 0)
			{
				Message msg = new Message();
				msg.what = MediaBarConstantDefine.MSG_REFRESH_VIDEO_KBS;
				msg.obj = speed;
				msg.arg1 = speedType;
				mHandler.sendMessage(msg);
			}
		}		
	}

	/**
	 * Returns the total received kilobytes, or -1 when per-uid traffic statistics are unsupported.
	 */
	private double getUidRxBytes(){
		double new_KB = 0;
		PackageManager pmManager = getContext().getPackageManager();         
		try {
			int uid = pmManager.getApplicationInfo("com.x.tv", PackageManager.GET_ACTIVITIES).uid;
			// The uid only decides whether counters are supported: if per-uid counters are
			// unsupported the result is -1, otherwise it is all bytes received on the device
			// divided by 1024. If the package lookup fails, the method returns 0.
			new_KB = (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) ? -1 : (TrafficStats.getTotalRxBytes() * 1.0)/1024;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new_KB;
	}
	
	private void startTimer()
	{
		// The guard means a repeated call never schedules a second task. firstDownloadBytes is
		// reset so that the first sample of the new timer is ignored.
		if(mTimer == null)
		{
			mTimer = new Timer();
			firstDownloadBytes = true;
			mTimer.schedule(new SpeedTimerTask(), 0, 1000);
		}
	}
	
	private void stopTimer()
	{
		// cancel stops future runs, and setting the field to null lets startTimer create a fresh
		// Timer, since a cancelled Timer cannot be scheduled again.
		if(mTimer != null )
		{
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		
	}
	
	/**
	 * summary: common part of initVideoView in different base classes
	 */
	public void initVideoSurfaceView() {
		// Requires mContext to be non-null. The advertising logo, or the bundled logo when none is
		// provided, becomes the surface background until OnInfo clears it, once buffering ends or
		// rendering starts.
		mVideoSurfaceView = new VideoSurfaceView(mContext);
		Drawable logoDrawable = ADInfo.getVideoLogo();
		if (logoDrawable == null) {
			logoDrawable = mContext.getResources().getDrawable(
					R.drawable.video_logo);
		}
		// View.setBackground exists from API 16 onward, so older devices get no logo.
		if (Build.VERSION.SDK_INT > 15) {
			mVideoSurfaceView.setBackground(logoDrawable);
		}
	}
	
	protected class VideoSurfaceView extends SurfaceView {

		public VideoSurfaceView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// On devices the factory flags with isHistDevice, the surface takes the default size
			// for the given specs with no aspect fitting.
			if(MediaPlayerFactory.isHistDevice()){
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
			int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
			if (mVideoWidth > 0 && mVideoHeight > 0) {

				// A cross-multiplied comparison of aspect ratios shrinks one side to fit. For a
				// 1920x1080 video in 1280x1024, 1920*1024 > 1080*1280, so height becomes
				// 1080*1280/1920 = 720. Until the video size is known (either dimension 0), the
				// default size is kept.
				if (mVideoWidth * height > mVideoHeight * width) {

					height = mVideoHeight * width / mVideoWidth;

				} else if (mVideoWidth * height < mVideoHeight * width) {

					width = mVideoWidth * height / mVideoHeight;
				}
			}
			setMeasuredDimension(width, height);
		}

	}

	@Override
	public boolean onTouch(View v, android.view.MotionEvent event) {
		int action = event.getAction();
		if (isInPlaybackState() && mControls != null) {
			int buttonState = event.getButtonState();
			// Acts only on touches or primary-button clicks (also primary with forward), so other
			// mouse buttons and cancelled gestures do nothing; the event is consumed in every
			// case.
			if (action != MotionEvent.ACTION_CANCEL
					&& ((buttonState == MotionEvent.BUTTON_PRIMARY)
							|| (buttonState == (MotionEvent.BUTTON_PRIMARY | MotionEvent.BUTTON_FORWARD))
							|| buttonState == 0))
			{
				if (mControls != null) {
					if (action == MotionEvent.ACTION_DOWN) {
						if (!mControls.isControlBarShowing()) {
							mControls.show();
						}
						// Each press toggles between pause and play; the cast requires mControls
						// to be an XLargeVideoControls.
						XLargeVideoControls mXLargeVideoControls = (XLargeVideoControls) mControls;
						mXLargeVideoControls.onMousePauseOrPlay();
						}
				}
			}
		}
		return true;
	};

	public void surfaceCreated(SurfaceHolder holder) {
		if(mVideoSurfaceView != null){
			if(holder != null)
			{
				// setControls is an empty hook here, and it runs only after a non-null holder has
				// been stored.
				mSurfaceHolder = holder;
				setControls();
			}
			mVideoSurfaceView.setFocusable(true);
			mVideoSurfaceView.setFocusableInTouchMode(true);

			// Brings up the control bar whenever the surface is created or re-created during
			// playback.
			if (isInPlaybackState() && mControls != null
					&& !mControls.isControlBarShowing()) {
				mControls.show();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	/**
	 * Bound to the main looper so that SpeedTimerTask, which runs on the Timer thread, can change
	 * views by sending messages.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MediaBarConstantDefine.BUFFERING_START: // show loading view
			{
				if(mProgressView!= null) {
					mProgressView.setVisibility(View.VISIBLE);
				}
			}
				break;
			case MediaBarConstantDefine.BUFFERING_END: // dismiss loading view
			{
				if(mProgressView!= null) {
					mProgressView.setVisibility(View.GONE);
				}
			}
				break;
			case MediaBarConstantDefine.MSG_REFRESH_VIDEO_KBS:
			{
				String speed = (String)msg.obj;
				if(mProgressView != null && mProgressView.isShown())
				{
					// The first sample after the timer starts is the full reading measured from a
					// zero baseline, so it is dropped. While the overlay is not shown the flag is
					// rearmed, so the first sample after the overlay reappears is dropped as well.
					if(firstDownloadBytes)
					{
						firstDownloadBytes = false;
					}
					else {
						((ProgressView)mProgressView).setSpeedText(speed,msg.arg1);
					}
				}
				else
				{
					firstDownloadBytes = true;
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Set when BACK arrives while the control bar is hidden; while it is true, onGenericMotion
	 * does not show the bar on hover.
	 */
	protected boolean mOnMouseBack = false;	
	private boolean firstDownloadBytes = true; // the first speed sample after the progress view is shown is skipped
	public BaseVideoPlayerUi(Context context) {
		super(context,null);
	}
	
	protected void initResources(Context context)
	{
		// Loads the strings once, and later calls keep the first values. This must run before
		// initContentVideoView, which passes mVideoLoadingText to the overlay.
		if (mPlaybackErrorText == null) {
			mPlaybackErrorText = context
					.getString(R.string.media_player_error_text_invalid_progressive_playback);
			mUnknownErrorText = context
					.getString(R.string.media_player_error_text_unknown);
			mErrorButton = context.getString(R.string.media_player_error_button);
			mErrorTitle = context.getString(R.string.media_player_error_title);
			mVideoLoadingText = context.getString(R.string.media_player_loading_video);
		}
	}
	protected String mVideoLoadingText;
	/**
	 * Expects initVideoSurfaceView to have run first; otherwise no surface is attached or wired to
	 * the listeners, though the overlay and timer are still set up.
	 */
	protected void initContentVideoView() {
		FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		if (mVideoSurfaceView != null) {
			addView(mVideoSurfaceView, frameLayout);
		}
		
		// Each call creates and adds a new overlay window, so a previous overlay stays attached
		// unless removeProgressView ran first.
		mProgressView = new ProgressView(getContext(),mVideoLoadingText);

		addProgressView();
		mProgressView.setFocusable(true);
		mProgressView.setFocusableInTouchMode(true);
		// Key events that reach the overlay go through the same onKey handling as the surface.
		mProgressView.setOnKeyListener(this);
		if (mVideoSurfaceView != null) {
			mVideoSurfaceView.setOnKeyListener(this);
			mVideoSurfaceView.setOnTouchListener(this);
			mVideoSurfaceView.setOnGenericMotionListener(this);
			mVideoSurfaceView.getHolder().addCallback(this);
			mVideoSurfaceView.setFocusable(true);
			mVideoSurfaceView.setFocusableInTouchMode(true);
			mVideoSurfaceView.requestFocus();
		}
		// Speed sampling begins as soon as the views are in place and continues until
		// exitFullscreen or exitFullscreenForError stops it.
		startTimer();
	}
	/**
	 * Hooks with empty bodies; surfaceCreated calls setControls.
	 */
	protected void setControls(){};
	protected void  attachControls(){};
	
	
	/**
	 * Prefers the indexed title from GetVideoName, then the title without index, and returns str
	 * itself only when both are null or empty; for example, an empty indexed title with 'Foo' as
	 * the plain title gives 'Foo'.
	 */
	protected String filterWithVideoName(String str) {
			GetVideoName getVideoName = new GetVideoName(mContext);
			String videoName_Str = getVideoName.getTitleWithIndex(str, null);
			String videoName_NoIndex_Str = getVideoName.getTitleWithoutIndex();
			if(videoName_Str==null || videoName_Str.isEmpty())
			{
				if(videoName_NoIndex_Str == null || videoName_NoIndex_Str.isEmpty())
				{
					videoName_Str = str;
				}
			}
			if(videoName_NoIndex_Str!=null && !videoName_NoIndex_Str.isEmpty() && (videoName_Str==null ||videoName_Str.isEmpty()))
			{
				videoName_Str = videoName_NoIndex_Str;
			}
			return videoName_Str;
		}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		boolean ret = true;
		boolean doControlsKey = true;
		// Volume, call, search and end-call keys never go to the controls; they fall to the else
		// branch below, which passes them to FrameLayout.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
				|| keyCode == KeyEvent.KEYCODE_CALL
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_ENDCALL
		) {
			doControlsKey = false;
		}
		if (isInPlaybackState() && doControlsKey && mControls != null) {
			int action = event.getAction();
			// A MENU key press is swallowed during playback (ret stays true), while its release
			// goes on to the controls.
			if (keyCode != KeyEvent.KEYCODE_MENU || action != KeyEvent.ACTION_DOWN) {
				XLargeVideoControls mXLargeVideoControls = (XLargeVideoControls) mControls;
				// While the pinpoint window is open, every key goes straight to the controls.
				if (mXLargeVideoControls.pinpointWinIsShowing()) {
					ret = mXLargeVideoControls.onKey(keyCode, event);
				}
				else {
					// With the bar hidden, releasing any key other than BACK, center, ENTER, up or
					// down only shows the bar, and the key is consumed without reaching the
					// controls.
					if (!mControls.isControlBarShowing()
							&& keyCode != KeyEvent.KEYCODE_BACK
							&& keyCode != KeyEvent.KEYCODE_DPAD_CENTER
							&& keyCode != KeyEvent.KEYCODE_ENTER
							&& keyCode != KeyEvent.KEYCODE_DPAD_UP
							&& keyCode != KeyEvent.KEYCODE_DPAD_DOWN
							&& action == KeyEvent.ACTION_UP) {
						mControls.show();
					} 
					else 
					{
						// Remembers a BACK pressed while the bar is hidden, so that hover does not
						// bring the bar back; any other key here clears the flag.
						if (keyCode == KeyEvent.KEYCODE_BACK && !mControls.isControlBarShowing()) {
							mOnMouseBack = true;
						}
						else
							mOnMouseBack = false;
						
						// Up and down both show the hidden bar and are also passed on to the
						// controls.
						if (!mControls.isControlBarShowing()) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_UP
									|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
								mControls.show();
						}
						ret = mXLargeVideoControls.onKey(keyCode, event);
					}
				}
			}
		} else {
			// not in playback, or not a key for the controls
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitFullscreen(true);
			}
			else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		int action = event.getAction();
		// Mouse hover shows the bar during playback unless BACK hid it; the event is always
		// consumed.
		if (isInPlaybackState()
				&& (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE)
				&& mControls != null && !mOnMouseBack) {
			if (!mControls.isControlBarShowing()) {
				mControls.show();
			}
		}
		return true;
	}

	protected boolean isInPlaybackState() {
		// Every state other than error and idle counts as playback, including playback completed.
		return (mCurrentState != MediaBarConstantDefine.STATE_ERROR && mCurrentState != MediaBarConstantDefine.STATE_IDLE);
	}

	/**
	 * The methods from here through getBufferPercentage are defaults that do nothing or report
	 * false or 0.
	 */
	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void start() {
	}

	@Override
	public void pause() {
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public void setBrowserContentVideoViewNull() {
	}

	@Override
	public void seekTo(int msec) {
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public void exitFullscreen(boolean flag) {
		stopTimer();
	}
	
	/**
	 * Called from the error dialog's button; like exitFullscreen, it only stops the timer in this
	 * class.
	 */
	protected void exitFullscreenForError() {
		stopTimer();
	}

	@Override
	public void toggleMediaControlsVisiblity() {
		// No null check here, so this must only be called while mControls is set; removeControls
		// clears it.
		if (mControls.isControlBarShowing()) {
			mControls.hide();
		} else {
			mControls.show();
		}
	}

	
	/**
	 * Controls are disabled and dropped first, then the overlay window and the surface are
	 * removed, and finally this view is hidden.
	 */
	public void destory() {
		  removeControls();
	      removeSurfaceView();
	      setVisibility(View.GONE);
	}
	
	/**
	 * Disables and hides the controls before dropping the reference, so every later mControls
	 * check in this class sees null.
	 */
	public void removeControls() {
        if (mControls != null) {
        	mControls.setEnabled(false);
            mControls.dismissPauseStateWin();
            mControls.hide();
            mControls = null;
        }
	}
	
	public void removeSurfaceView() {
		removeProgressView();
		if (mVideoSurfaceView != null) {
			removeView(mVideoSurfaceView);
		}
		mVideoSurfaceView = null;
	}

	protected void removeProgressView() {
		// Removes the overlay window only if it is attached, and clears mProgressView only in that
		// case; after that, handler messages and OnInfo see null and skip the overlay.
		if(mProgressView != null && mProgressView.getParent()!=null)
		{
			WindowManager mWm = (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
			mWm.removeView(mProgressView);
			mProgressView = null;
		}
	}

	public void addProgressView() {
		WindowManager mWm = (WindowManager) mContext
				.getSystemService(mContext.WINDOW_SERVICE);
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.gravity = Gravity.CENTER;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.RGBA_8888;
		// Not focusable or touchable, so keys and touches pass through to the player window
		// beneath while the overlay is visible.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// WindowManager throws if the view is already attached, so each call here must be paired
		// with removeProgressView.
		mWm.addView(mProgressView, mParams);
	}
	
		 @Override
	public String getVideoUrl() {
		 return null;
	}
		 
	 @Override
	public String getVideoName() {
		 return null;
	}
	 
	@Override
	public void OnInfo(int what, int extra) {
		// Buffering start shows the overlay; buffering end and the first rendered frame hide it
		// and clear the logo background. Those two branches require mVideoSurfaceView to be
		// non-null.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { 
			   if(mProgressView!= null) {
			      mProgressView.setVisibility(View.VISIBLE); 
			   } 
		   } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { 
			  mVideoSurfaceView.setBackgroundResource(0); 
		      if(mProgressView!= null) { 
		         mProgressView.setVisibility(View.GONE); 
		      } 
		   }
		else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { 
			mVideoSurfaceView.setBackgroundResource(0); 
			if(mProgressView!= null) { 
				mProgressView.setVisibility(View.GONE); 
			} 
		}
	}

	@Override
	public void OnSeekComplete() {
		// After a seek, the controls refresh their saved time and leave touch mode.
		if(mControls != null){
			mControls.setSavedCurTime();
			mControls.setInTouchMode(false);
		}
	}

	@Override
	public void setFixedSize(int videoWidth, int videoHeight) {
	}

	@Override
	public void onCompletion() {
		// The state is set before exitFullscreen, so any later onMediaPlayerError returns at its
		// first check.
		mCurrentState = MediaBarConstantDefine.STATE_PLAYBACK_COMPLETED;
		if (mControls != null) {
			mControls.hide();
		}

		exitFullscreen(true);
	}

	@Override
	public void onUpdateMediaMetadata(int videoWidth, int videoHeight,
			int durationMillis, boolean canPause, boolean canSeekBack,
			boolean canSeekForward) {
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onMediaPlayerError(int errorCode) {	
		// Errors that arrive after an earlier error or after completion are ignored, as is code 3.
		if(mCurrentState == MediaBarConstantDefine.STATE_ERROR || mCurrentState == MediaBarConstantDefine.STATE_PLAYBACK_COMPLETED)
			return;
		if(errorCode == MEDIA_ERROR_INVALID_CODE)
			return;
		if (mControls != null) {
			mControls.hide();
		}
		
		// Without a window token the dialog cannot be shown, so this returns before the error
		// state is set; a later error can still reach the dialog.
		if (getWindowToken() == null) {
			return;
		}
		
		mCurrentState = MediaBarConstantDefine.STATE_ERROR;
		XLog.d("mCurrentState " + mCurrentState);
		String message = mPlaybackErrorText;
		// Code 2 gets the progressive-playback text, and any other code gets the unknown-error
		// text.
		if (errorCode == MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			message = mPlaybackErrorText;
		} else {
			message = mUnknownErrorText;
		}
		
		// The dialog cannot be cancelled, so only its button, which calls exitFullscreenForError,
		// dismisses it.
		new AlertDialog.Builder(getContext())
				.setTitle(mErrorTitle)
				.setMessage(message)
				.setPositiveButton(mErrorButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
             			exitFullscreenForError();
                    }
                }).setCancelable(false)
				.show();
	}
	
	@Override
	public void onUpdatePosition(int position) {
		
	}

	@Override
	public void onUpdateDuration(int duration) {
		
	}
	
		@Override
		public void setAdvertisementCallback(IAdvertisementController adCallback) {	
		}
}
