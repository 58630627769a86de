// Stand-in for Chromium's ContentVideoView (web engine, not rebuilt here): a page's video shown
// full screen. It plays the video on the TV's decoder and shows the browser's Html5VideoPlayerUi.
package org.chromium.content.browser;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.x.player.Html5VideoPlayerUi;
import com.x.player.IVideoViewProxy;

import java.io.IOException;

public class ContentVideoView implements IVideoViewProxy, ContentVideoViewClient {

	/** The engine's handle of the page's view; the browser passes it back on every call. */
	private static final long NATIVE_VIEW = 1;
	private static Html5VideoPlayerUi sFullscreen;

	private final Activity mActivity;
	private final String mUrl;
	private final MediaPlayer mMedia = new MediaPlayer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Html5VideoPlayerUi mUi;

	private ContentVideoView(Activity activity, String url) {
		mActivity = activity;
		mUrl = url;
	}

	/** The page in activity plays the video at url (a file or URL) and shows it full screen. */
	public static ContentVideoView enterFullscreen(Activity activity, String url) throws IOException {
		ContentVideoView video = new ContentVideoView(activity, url);
		video.mMedia.setDataSource(url);
		video.mMedia.prepare();
		video.mMedia.start();
		video.mUi = new Html5VideoPlayerUi(activity, NATIVE_VIEW, video, video);
		video.mUi.onShowCustomView(video.mUi);
		return video;
	}

	/** The video shown full screen, or null. */
	public static Html5VideoPlayerUi getFullscreenView() {
		return sFullscreen;
	}

	public boolean onShowCustomView(View view) {
		((ViewGroup) mActivity.getWindow().getDecorView()).addView(view);
		sFullscreen = mUi;
		return true;
	}

	public void onDestroyContentVideoView() {
		((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mUi);
		sFullscreen = null;
	}

	public View getVideoLoadingProgressView() {
		return null;
	}

	/**
	 * Does nothing here, as enterFullscreen has already prepared and started the player;
	 * Chromium's ContentVideoView uses this call to hand its surface to the native player and
	 * request the metadata.
	 */
	public void openVideo() {
	}

	/** Back in the page the video waits; released, it is gone. */
	public void nativeExitFullscreen(long nativeWebView, boolean releaseInstance) {
		if (releaseInstance) {
			mMedia.release();
		} else {
			mMedia.pause();
		}
	}

	public void nativePlay(long nativeWebView) {
		mMedia.start();
	}

	public void nativePause(long nativeWebView) {
		mMedia.pause();
	}

	public void nativeSeekTo(long nativeWebView, int msec) {
		mMedia.seekTo(msec);
		mUi.OnSeekComplete();
	}

	public boolean nativeIsPlaying(long nativeWebView) {
		return mMedia.isPlaying();
	}

	public int nativeGetDurationInMilliSeconds(long nativeWebView) {
		return mMedia.getDuration();
	}

	public int nativeGetCurrentPosition(long nativeWebView) {
		return mMedia.getCurrentPosition();
	}

	public int nativeGetVideoWidth(long nativeWebView) {
		return mMedia.getVideoWidth();
	}

	public int nativeGetVideoHeight(long nativeWebView) {
		return mMedia.getVideoHeight();
	}

	public void nativeSetSurface(long nativeWebView, Surface pSurface) {
		mMedia.setSurface(pSurface);
	}

	/** Answered later, as the engine does: the metadata, then that playback has started. */
	public void nativeRequestMediaMetadata(long nativeWebView) {
		mHandler.post(new Runnable() {
			public void run() {
				if (sFullscreen != mUi) {
					return;
				}
				mUi.onUpdateMediaMetadata(mMedia.getVideoWidth(), mMedia.getVideoHeight(),
						mMedia.getDuration(), true, true, true);
				mUi.onStart();
			}
		});
	}

	public String nativeGetVideoName(long nativeWebView) {
		return getVideoName();
	}

	public String nativeGetVideoUrl(long nativeWebView) {
		return mUrl;
	}

	public String getVideoName() {
		return Uri.parse(mUrl).getLastPathSegment();
	}
}
