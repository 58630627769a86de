/*
 * Wraps the platform MediaPlayer with its own lifecycle state, and uses that state to decide
 * whether start, pause, stop and prepare reach the base player; most calls are also logged with
 * the calling thread's name. Preparing a video waits until two things are true: a Surface has been
 * handed over, and a static full-screen flag is on. setSurface and prepareAsync work together so
 * that the surface attached while full screen triggers preparation, and otherwise a later
 * prepareAsync call does. A constructor-installed prepared callback moves the state to PREPARED
 * and forwards to the client's listener. The most recently constructed instance is kept in a
 * static field for getInstance, and release clears it.
 */
package com.x.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.x.utils.XLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Calls that are refused for the current state return quietly with at most a log line, instead of
 * throwing IllegalStateException.
 */
public class XMediaPlayer extends MediaPlayer {
    /**
     * These codes are only ever compared by equality, and mCurrentState holds exactly one of them
     * at a time.
     */
    private static final int STATE_ERROR = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_INITIALIZED = 2;
    private static final int STATE_PREPARING = 4;
    private static final int STATE_PREPARED = 8;
    private static final int STATE_STARTED = 16;
    private static final int STATE_PAUSED = 32;
    private static final int STATE_STOPPED = 64;
    private static final int STATE_PLAYBACK_COMPLETED = 128;

    /**
     * Changed only by prepare, prepareAsync, prepareAsyncParam, start, pause, stop, reset and the
     * internal prepared callback; setDataSource leaves it at IDLE.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * Holds the client's listener; the base player's listener slot is always the wrapper installed
     * by the constructor.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = null;

    /**
     * Static, so one flag covers every instance; setInFullScreen sets it.
     */
    private static boolean mIsFullScreen = false;
    /**
     * Overwritten by each new construction, so it refers to the latest player even while older
     * ones are still alive.
     */
    private static XMediaPlayer mInstance;

    /**
     * Surface remembered for deferred preparation; whether it is null decides if setSurface
     * triggers prepareAsync.
     */
    private Surface mSurface;
    private Uri mUri;
    private Map<String, String> mHeaders;

    public XMediaPlayer() {
        super();
        mInstance = this;
        // Goes through super because this class's setOnPreparedListener override only stores the
        // field and never registers with the base player.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    XLog.d(Thread.currentThread().getName() + "; onPreparedListener "+onPreparedListener);
                    // The state moves to PREPARED only when a listener is registered. start()
                    // accepts only PREPARED, STARTED or PAUSED, so set a listener before preparing.
                    if (onPreparedListener != null) {
                        mCurrentState = STATE_PREPARED;
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });
    }
    /**
     * 判断是否在便准备的状态(prepare)
     * @return 是否在准备的状态
     */
    protected boolean isInPlaybackState() {
        // True for every state except ERROR, IDLE and PREPARING, so STOPPED and PLAYBACK_COMPLETED
        // also count as in playback.
        return (mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    /**
     * Not forwarded to super; the constructor's wrapper calls this listener after it has marked
     * the state PREPARED.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        XLog.d(Thread.currentThread().getName() + ";");
        onPreparedListener = listener;
    }

    public void pause() throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        // Only a STARTED player is paused; in any other state the call does nothing and the state
        // is unchanged.
        if (mCurrentState == STATE_STARTED) {
            super.pause();
            mCurrentState = STATE_PAUSED;
        }
    }

    public void start() throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        // Other states are logged and ignored rather than throwing IllegalStateException. A player
        // that played to its end still reads STARTED here, and start() plays it again.
        if (mCurrentState == STATE_PREPARED ||
            mCurrentState == STATE_STARTED ||
            mCurrentState == STATE_PAUSED) {
            super.start();
            // Calling start again while STARTED still reaches super.start and keeps the state
            // STARTED.
            mCurrentState = STATE_STARTED;
        } else {
            // No exception is raised, so the caller cannot tell from the return that playback did
            // not begin.
            XLog.e("start at status " + mCurrentState);
        }
    }

    public void stop() throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        // PREPARED is not accepted here, so a prepared player that never started cannot be stopped
        // through this method.
        if (mCurrentState == STATE_STARTED ||
            mCurrentState == STATE_PAUSED) {
            super.stop();
            mCurrentState = STATE_STOPPED;
        } else {
            XLog.e("start at status " + mCurrentState);
        }
    }

    public void prepareAsync() throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + "; fullscreen: " + mIsFullScreen + "; state " + mCurrentState + "; mSurface " + mSurface);
        // Both conditions must hold; for example, with a surface set but full screen off, this
        // only logs and the state stays IDLE.
        if (mSurface != null && mIsFullScreen == true) {
            // In PREPARING, PREPARED or STARTED the call is silently skipped; after stop, the
            // player can be prepared again here.
            if (mCurrentState == STATE_IDLE ||
                mCurrentState == STATE_STOPPED) {
                super.setSurface(mSurface); // it may have come before full screen
                super.prepareAsync();
                mCurrentState = STATE_PREPARING;
            }
        } else {
            XLog.d(Thread.currentThread().getName() + "; no Prepare, not fullscreen!");
        }
    }

    /**
     * With isVideo false the surface, full-screen and state checks are all skipped, so
     * super.prepareAsync runs from whatever state the player is in.
     */
    public void prepareAsyncParam(boolean isVideo) throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + "; fullscreen: " + mIsFullScreen + "; state " + mCurrentState + "; mSurface " + mSurface);
        if (isVideo) {
            if (mSurface != null && mIsFullScreen == true) {
                if (mCurrentState == STATE_IDLE ||
                    mCurrentState == STATE_STOPPED) {
                    super.setSurface(mSurface);
                    super.prepareAsync();
                    mCurrentState = STATE_PREPARING;
                }
            } else {
                XLog.d(Thread.currentThread().getName() + "; no Prepare, not fullscreen!");
            }
        } else {
            super.prepareAsync();
            mCurrentState = STATE_PREPARING;
        }
    }

    /**
     * Synchronous, and it sets PREPARED directly, so start is accepted afterwards even when no
     * prepared listener was set; only IDLE is accepted.
     */
    public void prepare() throws IOException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (mCurrentState == STATE_IDLE) {
            super.prepare();
            mCurrentState = STATE_PREPARED;
        }
    }

    public void setSurface(Surface surface) {
        XLog.d(Thread.currentThread().getName() + "; fullscreen: " + mIsFullScreen + " surface " + surface + "; state " + mCurrentState);
        // A null surface clears the remembered one but does not detach the surface already given
        // to the base player.
        if (surface == null) {
            mSurface = null;
            XLog.d(Thread.currentThread().getName() + "; no setSurface!");
        } else if (mIsFullScreen == true && mSurface == null) {
            mSurface = surface;
            XLog.d(Thread.currentThread().getName() + "; setSurface prepare!");
            super.setSurface(surface);
            prepareAsync();
        } else if (mIsFullScreen == true && mSurface != null) {
            XLog.d(Thread.currentThread().getName() + "; setSurface !" + mSurface + "; " + surface);
            super.setSurface(surface);
        } else {
            // Not full screen: only remember the surface; prepareAsync attaches it later.
            XLog.d(Thread.currentThread().getName() + "; setSurface only!");
            mSurface = surface;
        }
    }

    public void setDisplay(SurfaceHolder sh) {
        XLog.d(Thread.currentThread().getName() + "; SurfaceHolder " + sh);
        super.setDisplay(sh);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        XLog.d(Thread.currentThread().getName() + "; v " + leftVolume+";"+rightVolume);
        super.setVolume(leftVolume, rightVolume);
    }

    /**
     * mUri is assigned after super succeeds, so a throwing call leaves the earlier Uri in place.
     */
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(context, uri);
        XLog.d(Thread.currentThread().getName() + String.format("; %s!", String.valueOf(uri)));
        mUri = uri;
    }

    /**
     * The headers map is written to the log in full and kept by reference.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(context, uri, headers);
        StringBuffer sb = new StringBuffer();
        sb.append("; url:\n");
        if (uri != null) {
            sb.append(uri.toString());
        }
        if (headers != null) {
            sb.append("\nheaders:\n");
            sb.append(headers.toString());
        }
        XLog.d(Thread.currentThread().getName() + sb.toString());
        mUri = uri;
        mHeaders = headers;
    }

    /**
     * The path and FileDescriptor overloads do not touch mUri, so getUri still returns the
     * previous Uri, or null.
     */
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setDataSource(path);
    }

    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setDataSource(fd);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setDataSource(fd, offset, length);
    }

    /**
     * SDK_INT above 15 means API 16 or newer; on older levels the scaling mode is silently not
     * applied.
     */
    public void setVideoScalingMode(int mode) {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15){
            super.setVideoScalingMode(mode);
        }
    }

    public void setWakeMode(Context context, int mode) {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setWakeMode(context, mode);
    }

    public int getVideoWidth() {
        int r = super.getVideoWidth();
        XLog.d(Thread.currentThread().getName() + ";"+r);
        return r;
    }

    public int getVideoHeight() {
        int r = super.getVideoHeight();
        XLog.d(Thread.currentThread().getName() + ";"+r);
        return r;
    }

    public int getCurrentPosition() {
        return super.getCurrentPosition();
    }

    public int getDuration() {
        XLog.d(Thread.currentThread().getName() + ";");
        return super.getDuration();
    }

    public void seekTo(int pos) throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        super.seekTo(pos);
    }

    public boolean isPlaying() {
        XLog.d(Thread.currentThread().getName() + ";");
        return super.isPlaying();
    }

    /**
     * Back to IDLE so prepare and prepareAsync are accepted again; mSurface, mUri and mHeaders are
     * kept.
     */
    public void reset() {
        XLog.d(Thread.currentThread().getName() + ";");
        super.reset();
        mCurrentState = STATE_IDLE;
    }

    public void setAudioStreamType(int streamType) {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setScreenOnWhilePlaying(screenOn);
    }

    public void setNextMediaPlayer(MediaPlayer mediaPlayer) {
        XLog.d(Thread.currentThread().getName() + ";");
        // Below API 16 no next player is chained and nothing reports it.
        if (Build.VERSION.SDK_INT > 15) {
            super.setNextMediaPlayer(mediaPlayer);
        }
    }

    public void setLooping(boolean looping) {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setLooping(looping);
    }

    public boolean isLooping() {
        XLog.d(Thread.currentThread().getName() + ";");
        return super.isLooping();
    }

    public void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setAudioSessionId(sessionId);
    }

    public int getAudioSessionId() {
        XLog.d(Thread.currentThread().getName() + ";");
        return super.getAudioSessionId();
    }

    public void attachAuxEffect(int effectId) {
        XLog.d(Thread.currentThread().getName() + ";");
        super.attachAuxEffect(effectId);
    }

    /**
     * Below API 16 an empty array is returned, so callers see no tracks rather than an error.
     */
    public MediaPlayer.TrackInfo[] getTrackInfo() throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            return super.getTrackInfo();
        } else {
            return new TrackInfo[0];
        }
    }

    public void setAuxEffectSendLevel(float level) {
        XLog.d(Thread.currentThread().getName() + ";");
        super.setAuxEffectSendLevel(level);
    }

    /**
     * This and the other timed-text and track methods below do nothing below API 16.
     */
    public void addTimedTextSource(String path, String mimeType) throws IOException, IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            super.addTimedTextSource(path, mimeType);
        }
    }

    public void addTimedTextSource(Context context, Uri uri, String mimeType) throws IOException, IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            super.addTimedTextSource(context, uri, mimeType);
        }
    }

    public void addTimedTextSource(FileDescriptor fd, String mimeType) throws IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            super.addTimedTextSource(fd, mimeType);
        }
    }

    public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mime) throws IllegalArgumentException, IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            super.addTimedTextSource(fd, offset, length, mime);
        }
    }

    public void selectTrack(int index) throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            super.selectTrack(index);
        }
    }

    public void deselectTrack(int index) throws IllegalStateException {
        XLog.d(Thread.currentThread().getName() + ";");
        if (Build.VERSION.SDK_INT > 15) {
            super.deselectTrack(index);
        }
    }

    @Override
    protected void finalize() {
        XLog.d(Thread.currentThread().getName() + ";");
        super.finalize();
    }

    @Override
    public void release() {
        XLog.d(Thread.currentThread().getName() + ";");
        // The base player is reset before it is released, and mCurrentState is left as it was.
        super.reset();
        super.release();
        // Clears the shared reference even when a newer instance was constructed after this one.
        mInstance = null;
    }

    /**
     * Returns null before any construction and after the latest instance's release.
     */
    public static XMediaPlayer getInstance() {
        return mInstance;
    }

    /**
     * Setting the flag does not prepare anything by itself; a following setSurface or prepareAsync
     * does.
     */
    public static void setInFullScreen(boolean isFullScreen) {
        XLog.d(Thread.currentThread().getName()+"; "+isFullScreen);
        mIsFullScreen = isFullScreen;
    }

    /**
     * Uri from the last successful Uri-based setDataSource; reset does not clear it.
     */
    public  Uri getUri() {
        return mUri;
    }
}
