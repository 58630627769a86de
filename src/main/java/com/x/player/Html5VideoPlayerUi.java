/*
 * Runs full-screen HTML5 video playback: a FrameLayout holds a SurfaceView whose surface is handed
 * to the native content video view through the IVideoViewProxy. A loading overlay lives in its own
 * WindowManager window, and media controls are created lazily. The constructor binds the DMR proxy
 * and builds both views. surfaceCreated stores the holder, then surfaceChanged calls openVideo,
 * which requests metadata, passes the surface to native code and starts a one-second
 * download-speed timer whose results reach the overlay through mHandler. Play and pause go through
 * the native view, with mCurrentState tracking progress. The back key, completion, errors and
 * surfaceDestroyed all end in exitFullscreen, which tears views down on the main thread and
 * unbinds the DMR proxy.
 */
package com.x.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.db.android.api.type.PauseAd;
import com.pelrefen.advertisement.IAdvertisementController;
import com.pelrefen.player.media.aidl.VideoPlayerDmrProxy;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.media.bar.XLargeVideoControls;
import com.pelrefen.player.video.ui.GetVideoName;
import com.pelrefen.player.video.ui.IVideoPlayerUi;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.ad.ADInfo;
import com.x.tv.BrowserSettings;
import com.x.tv.Controller;
import com.x.tv.R;
import com.x.tv.menu.MenuDialog;
import com.x.tv.voice.CworldController;
import com.x.utils.XLog;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.chromium.content.browser.ContentVideoViewClient;
import org.chromium.ui.base.ViewAndroid;
import org.chromium.ui.base.ViewAndroidDelegate;
import org.chromium.ui.base.WindowAndroid;

/**
 * The class registers itself as the surface callback and as the key, touch and generic-motion
 * listener of its own surface and progress views, so one object receives every playback and input
 * event.
 */
public class Html5VideoPlayerUi extends FrameLayout implements SurfaceHolder.Callback,
        ViewAndroidDelegate, IPlayerUi, View.OnKeyListener ,View.OnTouchListener,
        View.OnGenericMotionListener , IVideoPlayerUi{

	/**
	 * Receives whether the media controls are visible; the listener is stored through setListener.
	 */
	public interface MediaControlsVisibilityListener {
		public void onMediaControlsVisibilityChanged(boolean visible);
	}

	private static final String TAG = "Html5VideoPlayerUi";

    // internal states
    private static final int STATE_ERROR              = -1;
    /**
     * isInPlaybackState treats every value except -1 and 0 as playback, including the values 3, 4
     * and 5 that other methods assign directly.
     */
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PLAYING            = 1;
    private static final int STATE_PAUSED             = 2;
    private static final int STATE_PLAYBACK_COMPLETED = 3;

    /**
     * Values of the extra code given to onMediaPlayerError: 2 selects the progressive-playback
     * message and 3 makes the error be ignored.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 2;
    public static final int MEDIA_ERROR_INVALID_CODE = 3;

    private static final int MEDIA_NOP 				= 0;
    private static final int MEDIA_PREPARED 		= 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE 	= 4;
    private static final int MEDIA_SET_VIDEO_SIZE 	= 5;
    private static final int MEDIA_ERROR 			= 100;
    private static final int MEDIA_INFO 			= 200;

    private VideoSurfaceView mVideoSurfaceView;
    protected XLargeVideoControls mControls;
    /**
     * openVideo resets this to idle, metadata moves it on, start and pause switch between playing
     * and paused, errors set -1 and onCompletion sets 5.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * Cached by getDuration; a value of 0 or below means it is not known yet and the native view
     * is asked again.
     */
    private int mDuration;
    private MediaControlsVisibilityListener mListener;
    private String mPlaybackErrorText;
    private String mUnknownErrorText;
    private String mErrorButton;
    private String mErrorTitle;
    private String mVideoLoadingText;
    private int mCurrentBufferPercentage;
    /**
     * These three flags are filled from onUpdateMediaMetadata.
     */
    private boolean mCanPause;
    private boolean mCanSeekBackward;
    private boolean mCanSeekForward;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; openVideo hands a surface to native
     * code only while this is non-null.
     */
    private SurfaceHolder mSurfaceHolder;
    private final ContentVideoViewClient mClient;
    private IVideoViewProxy mBrowserContentVideoView;	// browser's video view component

    /**
     * Loading overlay shown in a separate window; during buffering it also shows the download
     * speed.
     */
    private View mProgressView;

    /**
     * A value of 0 means detached: every native call checks it, and exitFullscreen zeroes it.
     */
    private long mNativeContentVideoView;				// chromium's video view component
    private ViewAndroid mViewAndroid;

    /**
     * Null while no speed sampling runs; startTimer creates it only when it is null.
     */
    private Timer mTimer;
    /**
     * Cumulative received KB at the previous timer tick; the difference at the next tick is the
     * speed per second.
     */
    private double old_KB = 0;
    /**
     * Makes the first speed sample be dropped, because its baseline is stale (0 at start, or a
     * reading taken while the overlay was hidden).
     */
    private boolean firstDownloadBytes = true;

    /**
     * True after BACK is pressed while the bar is hidden; it stops hover events from reopening the
     * controls.
     */
    protected boolean mOnMouseBack = false;
    private boolean mMouseFlag;

    private Context mContext = null;

    private PauseAd pauseAd = null;

    /**
     * Posted from surfaceDestroyed so teardown runs after the surface callback returns. It exits
     * fullscreen, releasing the player, pauses the XMediaPlayer singleton if there is one, and
     * clears the voice module's fullscreen flag.
     */
    private final Runnable mExitFullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            exitFullscreen(true);
            XMediaPlayer xMediaPlayer = XMediaPlayer.getInstance();
            if (xMediaPlayer != null) {
                xMediaPlayer.pause();
            }
			CworldController.mFullHTML5VideoFlag = false;
        }
    };

	/**
	 * Bound to the main looper so the Timer thread and other threads can change views safely
	 * through messages.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaBarConstantDefine.BUFFERING_START:
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                    break;

                case MediaBarConstantDefine.BUFFERING_END:
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
                // msg.obj is the number as text and arg1 is the unit type chosen by
                // SpeedTimerTask.
                case MediaBarConstantDefine.MSG_REFRESH_VIDEO_KBS:
                    String obj = (String) msg.obj;
                    // While the overlay is hidden, the sample is discarded and the flag reset, so
                    // the first reading after it reappears is skipped too.
                    if (mProgressView == null || !mProgressView.isShown()) {
                        firstDownloadBytes = true;
                        return;
                    }
                    // The first sample is measured against a stale baseline and would show an
                    // inflated speed, so it is skipped.
                    if (firstDownloadBytes) {
                        firstDownloadBytes = false;
                    } else {
                        ((ProgressView)mProgressView).setSpeedText(obj, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    private VideoPlayerDmrProxy mVideoDmrProxy;

	/**
	 * The DMR proxy is created and bound first, then the layout is inflated and the views are
	 * built. The order below matters, because each step uses what the one before it set up.
	 */
	public Html5VideoPlayerUi(Context context,
			long nativeContentVideoView, ContentVideoViewClient client,
			IVideoViewProxy contentVideoView) {
		super(context);

        mContext = context;

        mVideoDmrProxy = new VideoPlayerDmrProxy(context.getApplicationContext(), this);

        mVideoDmrProxy.bindService();

        LayoutInflater.from(context).inflate(R.layout.html5_player, this);

        mMouseFlag = BrowserSettings.getInstance().enableVirtualMouse();

		mBrowserContentVideoView = contentVideoView;
		mNativeContentVideoView = nativeContentVideoView;
		mViewAndroid = new ViewAndroid(new WindowAndroid(context.getApplicationContext()), this);
		mClient = client;
		// This must run before showContentVideoView, which may build the ProgressView from
		// mVideoLoadingText.
		initResources(context);
		// The surface view has to exist before showContentVideoView configures it and adds it as a
		// child.
		initVideoSurfaceView(context);
		showContentVideoView();
		setVisibility(View.VISIBLE);
	}

    /*
     * SurfaceHolder.Callback
     */

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface change reopens the video, handing the current surface to the native view,
		// and starts speed sampling; startTimer does nothing if the timer is already running.
		XLog.d("surfaceChanged ");

        XMediaPlayer.setInFullScreen(true);
        openVideo();

        startTimer();

        SurfaceView mView = getSurfaceView();

        mView.setFocusable(true);
        mView.setFocusableInTouchMode(true);

        // Controls are shown only once metadata has moved the state out of idle.
        if(isInPlaybackState() && mControls != null)
        {
            mControls.show();
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		XLog.d("surfaceCreated ");
        // The holder is stored here so that the openVideo call in the following surfaceChanged has
        // a surface to pass.
        mSurfaceHolder = holder;
        // The voice-off broadcast is sent only for remote-control input; the microphone and text
        // playback are stopped in every case.
        if(CworldController.mControllerType == CworldController.CONTROLLER_TYPE.REMOTE_CONTROL)
        {
            CworldController.cworldRecognitionListener.sendBroadcastVoiceOff();
        }
        CworldController.cworldRecognitionListener.closeMicroPhone();
        CworldController.stopTextPlay();

		CworldController.mFullHTML5VideoFlag = true;

        // An open menu dialog is dismissed so it does not cover the full-screen video.
        Controller controller =  CworldController.getController();
        if(controller != null){
            MenuDialog mdlg = controller.getMenuDialog();
            if(mdlg != null){
                if(mdlg.isShowing()){
                    mdlg.dismiss();
                }
            }
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		XLog.d("surfaceDestroyed ");

        XMediaPlayer.setInFullScreen(false);

        // The surface is detached from the native view before the holder is dropped, so native
        // code no longer holds the surface that is going away.
        if (mNativeContentVideoView != 0) {
            mBrowserContentVideoView.nativeSetSurface(mNativeContentVideoView,
                    null);
        }
        mSurfaceHolder = null;
        // Posting defers the exit until this callback has returned, instead of removing views
        // inside it.
        post(mExitFullscreenRunnable);

        stopTimer();
	}

    public void initVideoSurfaceView(Context context) {
        // Only creates the view; showContentVideoView sets its flags and listeners and attaches
        // it.
        mVideoSurfaceView = new VideoSurfaceView(context);

        Drawable videoLogo = ADInfo.getVideoLogo();
        if (videoLogo == null) {
            videoLogo = context.getResources().getDrawable(R.drawable.video_logo);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * add mProgressView's dialog
     */

	public void addProgressView() {
        // The overlay is centered, wraps its content and is neither focusable nor touchable, so
        // key and touch input still reach the video window beneath it. Its pixel format carries an
        // alpha channel.
        WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.gravity = Gravity.CENTER;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mWm.addView(mProgressView, mParams);

        return;
    }

    private void initResources(Context context) {
        // The null check makes the five strings load once per instance.
        if (mPlaybackErrorText == null) {
            mPlaybackErrorText =
                    context.getString(R.string.media_player_error_text_invalid_progressive_playback);
            mUnknownErrorText =
                    context.getString(R.string.media_player_error_text_unknown);
            mErrorButton =
                    context.getString(R.string.media_player_error_button);
            mErrorTitle =
                    context.getString(R.string.media_player_error_title);
            mVideoLoadingText =
                    context.getString(R.string.media_player_loading_video);
        }
    }

    protected void showContentVideoView() {

    	// The client may supply its own loading view, which is cast to ProgressView; if it
    	// supplies none, a ProgressView showing the loading text is built.
    	mProgressView = (ProgressView) mClient.getVideoLoadingProgressView();

    	if (mProgressView == null) {
            mProgressView = new ProgressView(getContext(), mVideoLoadingText);
        }
    	mProgressView.setFocusable(true);
    	mProgressView.setFocusableInTouchMode(true);
    	// The key listener lets keys be handled while the overlay holds focus.
    	mProgressView.setOnKeyListener(this);

    	addProgressView();

        // Z-order flags place the surface above the window content.
        mVideoSurfaceView.setZOrderOnTop(true);
        mVideoSurfaceView.setZOrderMediaOverlay(true);
        mVideoSurfaceView.setFocusable(true);
        mVideoSurfaceView.setFocusableInTouchMode(true);
        mVideoSurfaceView.setOnKeyListener(this);
        mVideoSurfaceView.setOnTouchListener(this);
        mVideoSurfaceView.setOnGenericMotionListener(this);
        // This registration drives surfaceCreated, surfaceChanged and surfaceDestroyed, and
        // through them openVideo and teardown.
        mVideoSurfaceView.getHolder().addCallback(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        addView(mVideoSurfaceView, layoutParams);
        // Focus lets onKey receive remote and keyboard keys on the surface view.
        mVideoSurfaceView.requestFocus();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mVideoSurfaceView;
    }

    @Override
    public void onMediaPlayerError(int extra) {
        // state 5 is set once playback has completed
        if (mCurrentState == STATE_ERROR || mCurrentState == 5 || extra == MEDIA_ERROR_INVALID_CODE) {
            return;
        }
        if (mControls != null) {
            mControls.hide();
        }
        // The dialog and the error state apply only while the view is attached to a window;
        // otherwise the state stays unchanged.
        if (getWindowToken() != null) {
            mCurrentState = STATE_ERROR;
            XLog.d("mCurrentState " + mCurrentState);
            String message;
            // For example, extra 2 shows the progressive-playback text, and any other value except
            // 3 shows the unknown-error text.
            if (extra == MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                message = mPlaybackErrorText;
            } else {
                message = mUnknownErrorText;
            }
            // The dialog cannot be cancelled, so the button, which leaves fullscreen, is the only
            // way out.
            new AlertDialog.Builder(getContext())
            .setTitle(mErrorTitle)
            .setMessage(message)
            .setPositiveButton(mErrorButton,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    exitFullscreenForError();
                };
            })
            .setCancelable(false)
            .show();
        }
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setBrowserContentVideoViewNull() {
    }

    @Override
    public void setAdvertisementCallback (IAdvertisementController cb) {

    }

    protected void exitFullscreenForError() {

    	// exitFullscreen touches views, so off the main thread the call is posted through
    	// mHandler.
    	if(MediaPlayerFactory.isMainThread())
    	{
    		exitFullscreen(true);
    	}
    	else
    	{
    		mHandler.post(new Runnable() {

                @Override
                public void run() {
                    exitFullscreen(true);
                }
            });
    	}
    }

    protected String filterWithVideoName(String videoName) {
        // Example: if the indexed title is empty and the title without index is "Show", the result
        // is "Show". If both are empty, the raw name is returned; if the indexed title is
        // non-empty, it is returned.
        GetVideoName getVideoName = new GetVideoName(getContext());
        String title = getVideoName.getTitleWithIndex(videoName, null);
        String titleWithoutIndex = getVideoName.getTitleWithoutIndex();
		if ((title == null || title.isEmpty()) && (titleWithoutIndex == null || titleWithoutIndex.isEmpty())) {
            title = videoName;
        }
        else if ((titleWithoutIndex != null && !titleWithoutIndex.isEmpty()) && (title == null || title.isEmpty()))
        {
            title = titleWithoutIndex;
        }
        return title;
    }

    public void updatePausePlay() {
        if (mControls != null)
            mControls.updatePausePlay();
    }

    private void pauseOnDmc(boolean isplaying) {

    	// The action depends on the current native isPlaying state: a playing video is paused and
    	// any other is played, then the seek bar and button are refreshed.
    	if(MediaPlayerFactory.isMainThread())
    	{
    		if (isPlaying()) {
                if (mBrowserContentVideoView != null && mNativeContentVideoView != 0) {
                    mBrowserContentVideoView.nativePause(
                            mNativeContentVideoView);
                }
            } else {
            	if (mBrowserContentVideoView != null && mNativeContentVideoView != 0) {
                    mBrowserContentVideoView.nativePlay(
                        mNativeContentVideoView);
                }
            }

            if (mControls != null)
                mControls.refreshSeekBarAndTime();

            updatePausePlay();
    	}
    	else
    	{
			// The same toggle is posted to the main thread; this branch also refreshes the DMR
			// pause/play display.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (isPlaying()) {
						if (mBrowserContentVideoView != null && mNativeContentVideoView != 0) {
							mBrowserContentVideoView.nativePause(
									mNativeContentVideoView);
						}
						if (mControls != null)
							mControls.refreshSeekBarAndTime();
					} else {
						if (mBrowserContentVideoView != null && mNativeContentVideoView != 0) {
							mBrowserContentVideoView.nativePlay(
									mNativeContentVideoView);
						}
					}
					if (mControls != null) {
						mControls.refreshSeekBarAndTime();
						mControls.updatePausePlayForDmr();
					}
				}
			});
    	}

    	// The DMR proxy's pause runs right away on the calling thread, whichever branch was taken.
    	if(mVideoDmrProxy != null){
            mVideoDmrProxy.pause();
        }
    }

    private void pauseWhenExit() {
        // After pausing, the state is set to 4, which still counts as a playback state.
        if (isInPlaybackState() && isPlaying()) {
            if (mBrowserContentVideoView != null) {
                pause();
            }
            mCurrentState = 4;
        }
    }

    /**
     * Hook called by setControls once the controls exist; it does nothing here.
     */
    protected void attachControls() {
    }

    protected void setControls() {
        // Controls are created once and reused across openVideo calls until
        // destroyContentVideoView or removeControls sets the field to null.
        if (mControls == null) {
            mControls = new XLargeVideoControls(getContext(), this);
        }
        attachControls();
    }

    @Override
    public void onStart() {
        if(mVideoDmrProxy != null){
            mVideoDmrProxy.onStart();
        }
    }

	@Override
    public void onUpdateMediaMetadata(int width, int height, int duration,
                                      boolean canPause, boolean canSeekBack,
                                      boolean canSeekForward) {
        mDuration = duration;
        mProgressView.setVisibility(View.GONE);
        // The state is assigned again below. Its final value is 3 while playing and 4 otherwise,
        // and both make isInPlaybackState true, which enables the controls and input handling.
        mCurrentState = isPlaying() ? STATE_PLAYING : STATE_PAUSED;
        onVideoSizeChanged(width, height);
        mCanPause = canPause;
        mCanSeekBackward = canSeekBack;
        mCanSeekForward = canSeekForward;
        mCurrentState = isPlaying() ? STATE_PLAYBACK_COMPLETED : 4;
        XLog.d("mCurrentState " + mCurrentState);
        if (mControls != null) {
            // The name from the native view is cleaned by filterWithVideoName before it is shown
            // in the bar.
            String videoName = filterWithVideoName(mBrowserContentVideoView.getVideoName());
            mControls.setMediaName(videoName);
            if (!mControls.isControlBarShowing()) {
                mControls.show();
            }
        }
    }

    @Override
    public void OnSeekComplete() {
        if (mControls != null) {
            // After a seek finishes, the controls store the current time and leave touch mode.
            mControls.setSavedCurTime();
            mControls.setInTouchMode(false);
        }
    }

    @Override
	public void onUpdatePosition(int position) {
		// Position and duration updates are forwarded to the DMR proxy so remote controllers stay
		// in sync.
		if (mVideoDmrProxy != null) {
			mVideoDmrProxy.onUpdatePosition(position);
		}
	}

	@Override
	public void onUpdateDuration(int duration) {
		if (mVideoDmrProxy != null) {
			mVideoDmrProxy.onUpdateDuration(duration);
		}
	}

	@Override
	public String getVideoUrl() {
		return null;
	}

	@Override
	public String getVideoName() {
		return "videoName";
	}

    @Override
    public Context getPlayerContext() {
        return this.mContext;
    }

    @Override
    public void OnInfo(int what, int extra) {
        XLog.d(String.format("%s onInfo %d", Thread.currentThread().getName(), what));
        // Buffering start shows the overlay. Buffering end and first rendered frame clear the
        // surface background and hide the overlay.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
        	if (mProgressView != null) {
        		XLog.d(String.format("%s onInfo %d", Thread.currentThread().getName(), what));
        		mProgressView.setVisibility(View.VISIBLE);
        	}
        }
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
        	mVideoSurfaceView.setBackgroundResource(0);
        	if (mProgressView != null) {
        		mProgressView.setVisibility(View.GONE);
        	}
        }
        else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
        	mVideoSurfaceView.setBackgroundResource(0);
        	if (mProgressView != null) {
        		mProgressView.setVisibility(View.GONE);
        	}
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            // The first tick runs at once and later ones every 1000 ms; resetting the flag makes
            // the first difference be skipped.
            mTimer = new Timer();
            firstDownloadBytes = true;
            mTimer.schedule(new SpeedTimerTask(), 0, 1000);
        }
    }
    private void stopTimer() {
        if (mTimer != null) {
            // Cancel stops future ticks and purge drops the cancelled task; setting the field to
            // null lets a later startTimer create a new Timer.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    /**
     * Runs on the Timer thread and only computes a value and sends it to mHandler, which updates
     * the overlay on the main thread.
     */
    protected class SpeedTimerTask extends TimerTask {

        @Override
        public void run() {

            double curr_uid_KB = getUidRxBytes();
            int type = ProgressView.SPEED_KBS;
            // td is the KB received since the last tick. Examples: td 2048 gives MB/s with 2.0
            // (one decimal, half-up), td 300.7 gives 300 KB/s, and td 0.5 gives 512 B/s.
            double td = curr_uid_KB - old_KB;
            long last_KB = 0;
            float mb_KB = 0;
            if (td >= 1) {
                if (td >= 1024) {
                    type = ProgressView.SPEED_MBS;
                    BigDecimal bd = new BigDecimal(td * 1.0 / 1024.0);
                    mb_KB = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                } else {
                    last_KB = (long) td;
                }
            } else {
                // Below 1 KB the value is converted to bytes. A negative difference gives a
                // negative count and no message is sent.
                last_KB = (long) (td * 1024);
                type = ProgressView.SPEED_BS;
            }
            // This reading becomes the baseline for the next tick.
            old_KB = getUidRxBytes();

            if (last_KB >= 0) {
                Message msg = new Message();
                msg.what = MediaBarConstantDefine.MSG_REFRESH_VIDEO_KBS;
                msg.arg1 = type;
                // In the MB branch last_KB stays 0, so the message is sent with the rounded MB
                // text.
                if(type == ProgressView.SPEED_MBS) {
                    msg.obj = mb_KB + "";
                } else {
                    msg.obj = last_KB + "";
                    }
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Total received traffic of the device in KB.
     *
     * @return the total received KB, or -1 if per-uid statistics are unsupported
     */
    private double getUidRxBytes() {

        // The application's uid is looked up only to test per-uid support. The value returned is
        // the device-wide total in KB; for example, 5,242,880 bytes gives 5120.0, and without
        // support the result is -1.
        PackageManager pm = this.getContext().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo("com.x.tv",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED ? -1
                : TrafficStats.getTotalRxBytes() * 1.0 / 1024);
    }

	@Override
	public boolean onShowCustomView(final View view) {
		// Custom views are delegated to the client.
		return mClient.onShowCustomView(view);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void removeSurfaceView() {
		// The overlay window is removed before both references are cleared; after this,
		// destroyContentVideoView skips its surface branch.
		if (mProgressView != null) {
			removeProgressView();
		}
		mProgressView = null;
		if (mVideoSurfaceView != null) {
			removeView(mVideoSurfaceView);
		}
		mVideoSurfaceView = null;
	}

    protected void removeProgressView() {
        WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (mProgressView != null) {
            // Only an overlay that still has a parent is attached to the WindowManager; removeView
            // throws for a view that is not attached.
            if (mProgressView.getParent() != null) {
                mWm.removeView(mProgressView);
            }
        }
    }

    @Override
    public void openVideo() {

        // Without a holder, no surface can be handed over, so only the controls are prepared and
        // the state stays as it was.
        if (mSurfaceHolder == null) {
        } else{
        	// The state returns to idle until onUpdateMediaMetadata answers the metadata request
        	// sent below.
        	mCurrentState = STATE_IDLE;
            if (mNativeContentVideoView != 0) {
            	mBrowserContentVideoView.nativeRequestMediaMetadata(
                        mNativeContentVideoView);

                mBrowserContentVideoView.nativeSetSurface(mNativeContentVideoView,
                                mSurfaceHolder.getSurface());
            }
        }

        setControls();

        // Buffer progress restarts from 0 and is raised later by onBufferingUpdate.
        mCurrentBufferPercentage = 0;

        if(isInPlaybackState() && mControls != null && !mControls.isControlBarShowing())
        {
            mControls.show();
        }
    }

    @Override
    public void onCompletion() {
    	// State 5 makes onMediaPlayerError ignore errors that arrive after completion.
    	mCurrentState = 5;

        if (mControls != null) {
            mControls.hide();
        }

        // The player is released because playback is over.
        exitFullscreen(true);
    }

    protected boolean isInPlaybackState() {
    	return mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
        	// The state is set before the toggle; pauseOnDmc then plays or pauses based on the
        	// native isPlaying state.
        	mCurrentState = STATE_PLAYING;
            pauseOnDmc(true);
        }
    }

    @Override
    public void pause() {
        // This works as a toggle: a video that is not playing is resumed through start.
        if (isInPlaybackState()) {
            if (isPlaying()) {
            	mCurrentState = STATE_PAUSED;
                pauseOnDmc(false);
            }
            else {
                start();
            }
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // A positive cached value is returned directly; otherwise the native view is asked
            // each call, and 0 is returned while detached.
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = 0;
            if (mNativeContentVideoView != 0) {
            	mDuration = mBrowserContentVideoView.nativeGetDurationInMilliSeconds(
                        mNativeContentVideoView);
            }
            return mDuration;
        }
        // Outside playback the result is -1, and the cache is cleared so the next call asks again.
        mDuration = -1;
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 while idle, after an error, or once detached.
        if (isInPlaybackState()) {
            if (mNativeContentVideoView != 0) {
                return mBrowserContentVideoView.nativeGetCurrentPosition(
                        mNativeContentVideoView);
            }
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // Seeking checks only that the native view is attached, not the playback state.
        if (mNativeContentVideoView != 0) {
        	mBrowserContentVideoView.nativeSeekTo(mNativeContentVideoView, msec);
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false once the native handle is 0, so calls after teardown report not playing.
        return mNativeContentVideoView != 0 && mBrowserContentVideoView
                .nativeIsPlaying(mNativeContentVideoView);
    }


    @Override
    public int getBufferPercentage() {
        return mCurrentBufferPercentage;
    }

    public void setListener(MediaControlsVisibilityListener listener) {
        mListener = listener;
    }

    /*
     * ContentVideoView
     */

    @Override
    public void exitFullscreen(boolean relaseMediaPlayer) {

    	// Views are removed first. The native view is then told to exit, with the release flag,
    	// and the handle is zeroed, so a second call skips the native exit and later native calls.
    	// The DMR proxy is stopped and unbound in both branches.
    	if(MediaPlayerFactory.isMainThread())
    	{
    		destroyContentVideoView(false);
    		if (mNativeContentVideoView != 0) {
    			mBrowserContentVideoView.
    			nativeExitFullscreen(mNativeContentVideoView, relaseMediaPlayer);
    			mNativeContentVideoView = 0;
    		}
    		if(mVideoDmrProxy != null){
                mVideoDmrProxy.stop(false);
                mVideoDmrProxy.unBindService();
            }
    	}
    	else
    	{
    		// Posting keeps view removal on the main thread.
    		mHandler.post(new Runnable() {

                @Override
                public void run() {
            		destroyContentVideoView(false);
            		if (mNativeContentVideoView != 0) {
            			mBrowserContentVideoView.
            			nativeExitFullscreen(mNativeContentVideoView, relaseMediaPlayer);
            			mNativeContentVideoView = 0;
            		}

            		if(mVideoDmrProxy != null){
                        mVideoDmrProxy.stop(false);
                        mVideoDmrProxy.unBindService();
                    }
                }
            });
    	}
    }

    @Override
	public void destroyContentVideoView(boolean nativeViewDestroyed) {

        // Controls are disabled before they are dropped, so they stop reacting to input during
        // teardown.
        if (mControls != null) {
            mControls.setEnabled(false);
            mControls.hide();
            mControls = null;
        }

        // The client is notified only while the surface view still exists, so repeated calls
        // notify it once.
        if (mVideoSurfaceView != null) {
        	removeSurfaceView();
            setVisibility(View.GONE);
            mClient.onDestroyContentVideoView();
        }

        // When the native side is already gone, the handle is zeroed so no native call is made on
        // it.
        if (nativeViewDestroyed) {
            mNativeContentVideoView = 0;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // BACK leaves fullscreen without releasing the media player.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitFullscreen(false);
        	return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean isActionHandled = false;

        // result is false only for ENDCALL, which is then never passed to the controls.
        boolean result = keyCode != KeyEvent.KEYCODE_ENDCALL;

        // During playback with controls present, keys are routed to the controls.
        if (isInPlaybackState() && result && mControls != null) {

            // With the bar hidden, most keys only reveal it on key-up and are consumed. BACK,
            // ENTER, DPAD_CENTER, UP and DOWN continue below.
            if (!mControls.isControlBarShowing() && keyCode != KeyEvent.KEYCODE_BACK &&
                    keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                    keyCode != KeyEvent.KEYCODE_DPAD_UP &&
                    keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mControls.show();
                    return true;
                }
            }


            // BACK with the bar hidden sets the flag so that following hover events do not reopen
            // the bar.
            if(keyCode == KeyEvent.KEYCODE_BACK && !mControls.isControlBarShowing()) {
                mOnMouseBack = true;
            }else{
                mOnMouseBack = false;
            }
            // UP and DOWN show the bar and are still passed on to the controls.
            if(!mControls.isControlBarShowing() && (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                mControls.show();
            }

            return mControls.onKey(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

            	exitFullscreen(false);
            	isActionHandled = true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            isActionHandled = true;
        }
        return isActionHandled;
    }


	@Override
	public View acquireAnchorView() {
		// The anchor is a plain child view; the caller frees it through releaseAnchorView.
		View anchorView = new View(getContext());
		addView(anchorView);
		return anchorView;
	}

	@Override
	public void setAnchorViewPosition(View view, float x, float y,
			float width, float height) {
		// The position is not applied; the anchor keeps its default layout.
		Log.e(TAG, "setAnchorViewPosition isn't implemented");
	}

	@Override
	public void releaseAnchorView(View anchorView) {
		removeView(anchorView);
	}

	@Override
	public long getNativeViewAndroid() {
		return mViewAndroid.getNativePointer();
	}

	@Override
    public void init() {
        // A black background fills the area until the video renders.
        setBackgroundColor(Color.BLACK);
        mCurrentBufferPercentage = 0;
    }

	@Override
	public void onBufferingUpdate(int percent) {
        // The stored percentage is what getBufferPercentage reports.
        mCurrentBufferPercentage = percent;
	}

	@Override
    public boolean onTouch(View v, MotionEvent ev) {

        int action = ev.getAction();

        if (isInPlaybackState() && mControls != null) {

            int buttonState = ev.getButtonState();

            // Only the primary button, primary with forward, or no button (as in finger touches)
            // are handled.
            if (action != MotionEvent.ACTION_CANCEL &&
                    (buttonState == MotionEvent.BUTTON_PRIMARY
                            || buttonState == (MotionEvent.BUTTON_PRIMARY | MotionEvent.BUTTON_FORWARD)
                            || buttonState == 0) && mControls != null) {

                // ACTION_DOWN shows the bar if hidden and then toggles play/pause through the
                // controls.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (!mControls.isControlBarShowing()) {
                        mControls.show();
                    }
                    mControls.onMousePauseOrPlay();
                }
            }
        }

        // Touches are always consumed, even outside playback.
        return true;
    }

	@Override
    public boolean onGenericMotion(View v, MotionEvent ev) {

        int action = ev.getAction();

        if (isInPlaybackState()) {
            // Mouse hover shows the bar unless BACK was last pressed with the bar hidden.
            if ((action == MotionEvent.ACTION_HOVER_ENTER ||
                    action == MotionEvent.ACTION_HOVER_MOVE) &&
                    mControls != null && !mOnMouseBack) {

                if (!mControls.isControlBarShowing()) {
                    mControls.show();
                }
            }
        }

        return true;
    }

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && mControls != null) {
            // The event is returned as unhandled after toggling.
            toggleMediaControlsVisiblity();
        }
        return false;
    }

	@Override
	public void toggleMediaControlsVisiblity() {
        // This requires mControls to be non-null; every caller in this class checks it first.
        if (mControls.isControlBarShowing()) {
            mControls.hide();
        } else {
            mControls.show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch so none reach views beneath the player.
        return true;
    }

    public void removeControls() {
        // Like the control teardown in destroyContentVideoView, but it also dismisses the
        // pause-state window; a later setControls builds fresh controls.
        if (mControls != null) {
            mControls.setEnabled(false);
            mControls.dismissPauseStateWin();
            mControls.hide();
            mControls = null;
        }
    }

}
