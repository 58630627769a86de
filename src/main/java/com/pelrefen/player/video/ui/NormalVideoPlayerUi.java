/*
 * Plays a list of VideoInfo entries on a SurfaceView, one after another, using an Android
 * MediaPlayer. The constructor takes the name and path of entry 0. surfaceCreated then calls
 * openVideo, which builds a new MediaPlayer, wires the listeners below and starts prepareAsync.
 * onPrepared applies any pending seek and starts playback, depending on the device, the video and
 * surface sizes, mTargetState and mCurIndex. The completion and error listeners call
 * videoSwitchOnCompletion, which reuses the same player for the next entry; after the last entry,
 * completion calls exitFullscreen, which releases the player and removes the views.
 */
package com.pelrefen.player.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;

import com.valdalor.browser.data.VideoInfo;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.media.bar.MediaControls;
import com.x.ad.ADInfo;
import com.x.player.XMediaPlayer;
import com.x.tv.R;
import com.x.utils.XLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Plays the entries of a VideoInfo playlist on a SurfaceView. mCurrentState and mTargetState use
 * MediaBarConstantDefine's STATE_ codes; the player moves to the next entry when one ends or fails.
 */
public class NormalVideoPlayerUi extends BaseVideoPlayerUi {
	/** Broadcast action for leaving fullscreen playback. */
	public static final String EXIT_FULLSCREEN = "com.valdalor.video.player.exitfullscreen";

	// one of MediaBarConstantDefine's STATE_ codes
	private int mTargetState = MediaBarConstantDefine.STATE_IDLE;

	// settable by the client
	private Uri mUri;
	/**
	 * Pending position in ms, where 0 means none; seekTo stores it outside playback states, and
	 * onPrepared and surfaceChanged apply it.
	 */
	private int mSeekWhenPrepared; // recording the seek position while
									// preparing
	private String mVideoName;

	// All the stuff we need for playing and showing a video
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Last size reported by surfaceChanged; onPrepared compares it with the video size to decide
	 * whether to start playback itself.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	/**
	 * Cached duration in ms; -1 means unknown and makes getDuration ask the player again.
	 */
	private int mDuration;
	private int mCurrentBufferPercentage;
	private OnCompletionListener mOnCompletionListener;
	/**
	 * Starts at 1 and becomes 2 only in the completion listener; getiExitStatus exposes it.
	 */
	private int iExitStatus = 1;

	/**
	 * All three flags are set to true in onPrepared and are passed on through
	 * onUpdateMediaMetadata.
	 */
	private boolean mCanPause;
	private boolean mCanSeekBack;
	private boolean mCanSeekForward;
	private OnSizeChangeLinstener mOnSizeChangeLinstener;

	/**
	 * playList must be non-null and non-empty, because get(0) is read directly; setPlayList also
	 * sets mCurIndex to 0.
	 */
	public NormalVideoPlayerUi(Context context, ArrayList<VideoInfo> playList) {
		super(context);

		setPlayList(playList);

		String name = playList.get(0).getVideoName();
		try {
			// Percent escapes are decoded and "+" becomes a space, so "My+Clip%21" gives "My
			// Clip!"; a malformed escape throws IllegalArgumentException, and then the raw name is
			// kept.
			name = URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		setVideoName(name);

		String url = playList.get(0).getVideoPath();
		setVideoPath(url);

		mContext = context;
		initVideoSurfaceView();
		initResources(context);

		// make sure player's background is totally black.
		setBackgroundColor(Color.BLACK);

		initContentVideoView();
	}

	public int getiExitStatus() {
		return iExitStatus;
	}

	public boolean isPrepare() {
		return prepare;
	}

	/**
	 * Any exception is swallowed, including the one thrown when no player exists yet.
	 */
	public void resetVideoPlayer() {
		try {
			mMediaPlayer.stop();
			mMediaPlayer.reset();

		} catch (Exception e) {
		}
	}

	public void openVideo() {
		// surfaceCreated stores the holder before calling this method, so the surface is in place
		// by the time a player is built.
		if (mUri == null || mSurfaceHolder == null) {
			return;
		}

		// ask the music service to pause its playback
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);
		// we shouldn't clear the target state, because somebody might have
		// called start() previously
		release(false);

		try {
			// The shared XMediaPlayer is stopped and reset before the new player is created.
			XMediaPlayer simplePlayer = XMediaPlayer.getInstance();
			if (simplePlayer != null) {
				simplePlayer.stop();
				simplePlayer.reset();
			}

			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);

			// -1 forces getDuration to read the duration again for the new source.
			mDuration = -1;
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mCurrentBufferPercentage = 0;

			String path = mUri.toString();
			if (path != null && !path.isEmpty()) {
				// Only paths containing "http:" or "https:" go through the Uri data source.
				// Everything else is opened as a local file path.
				if (path.contains("http:") || path.contains("https:")) {
					mMediaPlayer.setDataSource(mContext, mUri);
				} else {
					// The data source is the file's descriptor; a failure is rethrown as an
					// IOException so that the outer catch below handles it.
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(path);
						mMediaPlayer.setDataSource(fis.getFD());
						fis.close();
					} catch (Exception e) {
						if (fis != null) {
							fis.close();
						}
						e.printStackTrace();
						throw new IOException(e);
					}
				}
			}

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepareAsync();

			// The state stays PREPARING until onPrepared runs.
			mCurrentState = MediaBarConstantDefine.STATE_PREPARING;

		} catch (IOException ex) {
			ex.printStackTrace();

			// Setup failures set both states to ERROR and call the error listener directly; with
			// no external listener, that listener may move on to the next playlist entry.
			mCurrentState = MediaBarConstantDefine.STATE_ERROR;
			mTargetState = MediaBarConstantDefine.STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

			return;
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();

			mCurrentState = MediaBarConstantDefine.STATE_ERROR;
			mTargetState = MediaBarConstantDefine.STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

			return;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// openVideo returns at once while mSurfaceHolder is null, so the holder must be stored
		// first.
		mSurfaceHolder = holder;
		openVideo();
		if (mSurfaceHolder != null) {
			setControls();
		}

		if (isInPlaybackState()) {
			mControls.show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		mSurfaceWidth = w;
		mSurfaceHeight = h;

		// Playback starts here only when the surface matches the video exactly; for example, a
		// 1280x720 video on a 1280x720 surface starts, but on a 1920x1080 surface it does not.
		boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
		if (mMediaPlayer != null && hasValidSize) {
			if (mSeekWhenPrepared != 0) {
				mMediaPlayer.seekTo(mSeekWhenPrepared);
			}
			start();
			mControls.show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// after we return from this we can't use the surface any more
		mSurfaceHolder = null;
		removeProgressView();
		removeControls();
		// mContext must be an Activity, or this cast throws ClassCastException; losing the surface
		// ends the whole screen.
		Activity mActivity = (Activity) mContext;
		mActivity.finish();
		System.gc();
	}

	public interface OnSizeChangeLinstener {
		public void OnSizeChanged();
	}

	MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

			// The size is read back from the player, not taken from the callback arguments.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mOnSizeChangeLinstener != null)
				mOnSizeChangeLinstener.OnSizeChanged();
			// For "Hist" devices the surface keeps its own size.
			if (mVideoWidth != 0 && mVideoHeight != 0 && !MediaPlayerFactory.isHistDevice()) {
				mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
			}
		}
	};

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// isPlaying needs this flag; it is cleared only in videoSwitchOnCompletion.
			prepare = true;
			mCurrentState = MediaBarConstantDefine.STATE_PREPARED;

			// Get the capabilities of the player for this stream
			mCanPause = mCanSeekForward = mCanSeekBack = true;

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			// The pending seek is issued before the start decisions below.
			if (mSeekWhenPrepared != 0) {
				mMediaPlayer.seekTo(mSeekWhenPrepared);
			}

			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();

			// On "Hist" devices playback starts as soon as the video has a non-zero size, whatever
			// mTargetState holds.
			if (MediaPlayerFactory.isHistDevice()) // For "Hist" solution;
			{
				if ((mVideoWidth != 0) && (mVideoHeight != 0))
					start();
			} else {
				if (mVideoWidth != 0 && mVideoHeight != 0) {
					// A changed fixed size leads to surfaceChanged, which then does the start
					// itself.
					mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
					if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
						// We didn't actually change the size (it was already
						// at the size
						// we need), so we won't get a "surface changed"
						// callback, so
						// start the video here instead of in the callback.
						if (mTargetState == MediaBarConstantDefine.STATE_PLAYING
								|| (mPlayList != null && mPlayList.size() > 0 && mCurIndex > 0 && mCurIndex < mPlayList.size())) {
							// videoSwitchOnCompletion leaves mTargetState at IDLE, so later
							// entries start through the index test; with 3 entries, index 1 or 2
							// starts here, while index 0 needs a PLAYING target.
							start();
						} else if (!isPlaying() && (mSeekWhenPrepared != 0 || getCurrentPosition() > 0)) {
						}
					}
				} else {
					// We don't know the video size yet, but should start
					// anyway.
					// The video size might be reported to us later.
					if (mTargetState == MediaBarConstantDefine.STATE_PLAYING) {
						start();
					}
				}
			}
		}
	};

	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// When an external listener is set, it replaces the playlist advance; for example,
			// with 2 entries, the end of index 1 makes videoSwitchOnCompletion return false, which
			// leads to exitFullscreen(true).
			mCurrentState = MediaBarConstantDefine.STATE_PLAYBACK_COMPLETED;
			mTargetState = MediaBarConstantDefine.STATE_PLAYBACK_COMPLETED;

			iExitStatus = 2;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			} else {
				boolean videoSwitchOnCompletion = videoSwitchOnCompletion();
				if (!videoSwitchOnCompletion)
					exitFullscreen(true);
			}
		}
	};

	private OnInfoListener mOnInfoListener = new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			OnInfo(what, extra);

			// Returning false reports the info event as not handled.
			return false;
		}
	};

	private OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {

			OnSeekComplete();
		}
	};

	private OnErrorListener mErrorListener = new OnErrorListener() {
		// Returning true stops MediaPlayer from also calling the completion listener after an
		// error.
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			XLog.i("framework_err::" + framework_err + "  impl_err::" + impl_err);
			// With an external listener, its result is ignored and no state or playlist change
			// happens here.
			if (mOnErrorListener != null) {
				if (mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err)) {
				}
			} else {
				// The internal handling runs only while the view is attached to a window; it marks
				// the error, reports it, and moves to the next entry.
				if (getWindowToken() != null) {
					mCurrentState = MediaBarConstantDefine.STATE_ERROR;
					XLog.d("mCurrentState " + mCurrentState);
					mTargetState = MediaBarConstantDefine.STATE_ERROR;
					onMediaPlayerError(framework_err);
					videoSwitchOnCompletion();
				}
			}

			return true;
		}
	};

	private OnBufferingUpdateListener mBufferingUpdateListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// getBufferPercentage returns this value only while a player exists.
			mCurrentBufferPercentage = percent;
		}
	};

	private boolean prepare = false;

	public boolean isPlaying() {
		// All four conditions must hold; evaluation stops at the first false, before mMediaPlayer
		// is touched.
		return mCurrentState != MediaBarConstantDefine.STATE_IDLE && prepare && isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public void onUpdateMediaMetadata(int videoWidth, int videoHeight, int duration, boolean canPause,
			boolean canSeekBack, boolean canSeekForward) {
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		mProgressView.setVisibility(View.GONE);
		// start sets PLAYING just before calling this method, and this line recomputes the state
		// from isPlaying, so an unprepared player ends up PAUSED.
		mCurrentState = isPlaying() ? MediaBarConstantDefine.STATE_PLAYING : MediaBarConstantDefine.STATE_PAUSED;
		if (mControls != null) {
			((MediaControls) mControls).setMediaName(mVideoName);
			if (!mControls.isControlBarShowing())
				if (MediaPlayerFactory.isMainThread()) {
					mControls.show();
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							mControls.show();
						}
					});
				}
		}
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/**
	 * Called from onPrepared before the pending seek is applied.
	 */
	private OnPreparedListener mOnPreparedListener;

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	/**
	 * Register a callback to be invoked when an error occurs during playback or
	 * setup.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	private OnErrorListener mOnErrorListener;

	/**
	 * Setting this listener bypasses the internal error handling, including the move to the next
	 * playlist entry.
	 */
	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	/*
	 * release the media player in any state
	 */
	protected void release(boolean cleartargetstate) {
		// Does nothing when no player exists; otherwise the display is detached before reset and
		// release, and the reference is cleared so that later calls see null.
		if (mMediaPlayer != null) {

			mMediaPlayer.setDisplay(null);

			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;

			mCurrentState = MediaBarConstantDefine.STATE_IDLE;

			if (cleartargetstate) {
				mTargetState = MediaBarConstantDefine.STATE_IDLE;
			}
		}
	}

	public void start() {
		// Outside playback states this method does nothing and leaves mTargetState unchanged.
		if (isInPlaybackState()) {

			mMediaPlayer.start();

			mCurrentState = MediaBarConstantDefine.STATE_PLAYING;

			onUpdateMediaMetadata(mVideoWidth, mVideoHeight, mDuration, mCanPause, mCanSeekBack, mCanSeekForward);

			mTargetState = MediaBarConstantDefine.STATE_PLAYING;

			// A hook for subclasses, called after the state is set to PLAYING.
			onStart();

		}
	}

	public void pause() {
		if (isInPlaybackState()) {
			// This acts as a toggle: a paused player resumes, yet mTargetState becomes PAUSED in
			// every case, even outside playback states.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentState = MediaBarConstantDefine.STATE_PAUSED;
			} else {
				mMediaPlayer.start();
				mCurrentState = MediaBarConstantDefine.STATE_PLAYING;
				mControls.refreshSeekBarAndTime();
			}
		}
		mTargetState = MediaBarConstantDefine.STATE_PAUSED;
	}

	public int getDuration() {
		if (isInPlaybackState()) {
			// A positive cached value is returned; otherwise the duration is read only while
			// playing, so a paused, never-played video gives -1.
			if (mDuration > 0) {
				return mDuration;
			}

			if (this.isPlaying()) {
				mDuration = mMediaPlayer.getDuration();
				return mDuration;
			}
		}
		mDuration = -1;
		return mDuration;
	}

	public int getCurrentPosition() {

		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		// 0 outside playback states.
		return 0;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// For example, seekTo(30000) while PREPARING is applied later, in onPrepared.
			mSeekWhenPrepared = msec;
		}
	}

	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * This only records the source; nothing opens until openVideo or videoSwitchOnCompletion runs.
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		mTargetState = MediaBarConstantDefine.STATE_PLAYING;
		mSeekWhenPrepared = 0;
	}

	public void setVideoName(String name) {
		mVideoName = name;
	}

	public void exitFullscreen(boolean releasePlayer) {

		// The player is always released and the target cleared, whatever releasePlayer holds.
		release(true);

		if (MediaPlayerFactory.isMainThread()) {
			removeAllViews();
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					removeAllViews();
				}
			});
		}
	}

	public void removeAllViews() {

		super.removeAllViews();
		removeControls();
		removeSurfaceView();
		// mContext must implement IBasePlayerUiCallBack.
		IBasePlayerUiCallBack playerUi = (IBasePlayerUiCallBack) mContext;
		playerUi.onHideCustomView();
	}

	public String getVideoUrl() {
		return mUri.toString();
	}

	/**
	 * Opens the URL at once with a brand-new player through openVideo; mCurIndex and the playlist
	 * stay unchanged.
	 */
	public void switchInEpisodes(String url) {
		mUri = Uri.parse(url);
		mTargetState = MediaBarConstantDefine.STATE_PLAYING;
		mSeekWhenPrepared = 0;
		openVideo();

		requestLayout();
		invalidate();
	}

	public void stop() {
		XLog.d("stop " + mMediaPlayer);
		// Stops only a playing player; mCurrentState is left as it is.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
	}

	/**
	 * -1 until setPlayList sets it to 0.
	 */
	private int mCurIndex = -1;
	private ArrayList<VideoInfo> mPlayList = null;

	public void setPlayList(ArrayList<VideoInfo> playList) {
		mPlayList = playList;
		mCurIndex = 0;
	}

	/**
	 * Advances only when a later entry exists: with 3 entries, index 0 moves to 1 and returns
	 * true, while index 2 returns false and changes nothing.
	 */
	private boolean videoSwitchOnCompletion() {
		boolean videoSwitchOnCompletion = false;
		if (mPlayList != null && mPlayList.size() > 0 && mCurIndex >= 0 && mCurIndex < (mPlayList.size() - 1)) {
			mCurIndex++;
			videoSwitchOnCompletion = true;
			prepare = false;
			String name = mPlayList.get(mCurIndex).getVideoName();
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			setVideoName(name);
			setVideoPath(mPlayList.get(mCurIndex).getVideoPath());
			Drawable logoDrawable = ADInfo.getVideoLogo();
			// The ADInfo logo is preferred, with the bundled video_logo drawable as the fallback;
			// it is shown behind the surface while the next entry loads.
			if (logoDrawable == null) {
				logoDrawable = mContext.getResources().getDrawable(R.drawable.video_logo);
			}
			mVideoSurfaceView.setBackground(logoDrawable);
			setBackgroundColor(Color.BLACK);
			if (mMediaPlayer != null) {
				// reset returns the existing player to the idle state, so setDataSource may be
				// called again without building a new player.
				mMediaPlayer.reset();
				mCurrentState = MediaBarConstantDefine.STATE_IDLE;

				// The target becomes IDLE, so onPrepared starts this entry through its index test
				// rather than the target.
				mTargetState = MediaBarConstantDefine.STATE_IDLE;
				try {
					// reset the duration
					mDuration = -1;
					mCurrentBufferPercentage = 0;
					String path = mUri.toString();
					if (path != null && !path.isEmpty()) {
						if (path.contains("http:") || path.contains("https:")) {
							mMediaPlayer.setDataSource(mContext, mUri);
						} else {
							FileInputStream fis = new FileInputStream(path);
							mMediaPlayer.setDataSource(fis.getFD());
							fis.close();
						}
						mMediaPlayer.prepareAsync();
						mCurrentState = MediaBarConstantDefine.STATE_PREPARING;
					}
				} catch (Exception ex) {
					ex.printStackTrace();

					mCurrentState = MediaBarConstantDefine.STATE_ERROR;
					mTargetState = MediaBarConstantDefine.STATE_ERROR;
					// Calling the error listener may advance again, so a run of failing entries is
					// skipped one after another until one opens or the list ends.
					mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}

		}
		return videoSwitchOnCompletion;
	}

}
