/*
 * Mimics a media player without decoding anything: a small state machine moves between idle,
 * prepared, started, paused and stopped, prepare and prepareAsync complete at once and call the
 * prepared listener on the caller's thread, and the getters return fixed size, position and
 * duration values. setDataSource keeps the URI and headers for getUri. The most recently
 * constructed instance and a fullscreen flag are held in statics shared by all instances, and
 * release clears the instance reference.
 */
package com.x.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.x.utils.XLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

//除setDataSource()和prepare()/prepareAsync()等少数接口外，其余均为只记录日志的空实现
public class VirtualMediaPlayer extends NullPlayer {
	/**
	 * Starts IDLE; only pause, start, stop, prepare and prepareAsync change it.
	 */
	private int mCurrentState = STATE_IDLE;
    private Uri mUri;
    private Map<String, String> mHeaders;
    /**
     * No method here assigns these four, so the getters return 1024x720, position 10 and duration
     * 1000 for every source.
     */
    private int mVideoHeight = 720;
    private int mVideoWidth = 1024;
    private int mCurrentPosition = 10;
    private int mDuration = 1000;
    private boolean mIsLooping = false;
    private int mAudioStreamType;
    private int mAudioSessionId = 0;
    private Surface mSurface;
    /**
     * Static, so one flag is shared by all instances; in this class it is read only in log
     * messages.
     */
    private static boolean mIsFullScreen = false;

    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    /**
     * The values are distinct bits, but every check compares with == and no state is ever
     * combined.
     */
    private static final int STATE_ERROR              = 0;
    private static final int STATE_IDLE               = 1;
    private static final int STATE_INITIALIZED        = 2;
    private static final int STATE_PREPARING          = 4;
    private static final int STATE_PREPARED           = 8;
    private static final int STATE_STARTED            = 16;
    private static final int STATE_PAUSED             = 32;
    private static final int STATE_STOPPED            = 64;
    private static final int STATE_PLAYBACK_COMPLETED = 128;

    /**
     * Set by each constructor, so it points at the newest instance until any instance's release
     * sets it to null.
     */
    private static VirtualMediaPlayer mInstance;

    public VirtualMediaPlayer() {
        mInstance = this;
    }

    /**
     * True for INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED and PLAYBACK_COMPLETED; for example
     * after prepareAsync the state is PREPARED, so this returns true.
     */
    protected boolean isInPlaybackState() {
        return (mCurrentState != STATE_ERROR) &&
                (mCurrentState != STATE_IDLE) &&
                (mCurrentState != STATE_PREPARING);
    }

    public void setOnInfoListener(OnInfoListener listener) {
    	XLog.d(Thread.currentThread().getName() + ";");
        onInfoListener = listener;
    }

    /**
     * Must be set before prepare or prepareAsync, because those call onPrepared immediately and a
     * listener set later gets no call.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
    	XLog.d(Thread.currentThread().getName() + ";");
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    	XLog.d(Thread.currentThread().getName() + ";");
        onCompletionListener = listener;
    }

    /**
     * Sets PAUSED from any state, even IDLE, and a following start then moves it to STARTED.
     */
    public void pause() throws IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
        mCurrentState = STATE_PAUSED;
    }

    /**
     * Only PREPARED or PAUSED lead to STARTED; any other state is logged and left unchanged, with
     * no exception thrown.
     */
    public void start() throws IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
        if (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PAUSED) {
            mCurrentState = STATE_STARTED;
        } else {
        	XLog.e("start at status " + mCurrentState);
        }
    }

    /**
     * Only STARTED or PAUSED lead to STOPPED; other states are logged and left unchanged.
     */
    public void stop() throws IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
        if (mCurrentState == STATE_STARTED || mCurrentState == STATE_PAUSED) {
            mCurrentState = STATE_STOPPED;
        } else {
        	XLog.e("start at status " + mCurrentState);
        }
    }

    /**
     * Accepts IDLE or STOPPED, passes through PREPARING to PREPARED in the same call and invokes
     * onPrepared before returning; from any other state it does nothing and no callback fires.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + "; fullscreen: " + mIsFullScreen +
    			"; state " + mCurrentState + "; mSurface " + mSurface);
        if (mCurrentState == STATE_IDLE || mCurrentState == STATE_STOPPED) {
            mCurrentState = STATE_PREPARING;
            mCurrentState = STATE_PREPARED;
            if(onPreparedListener != null)
                onPreparedListener.onPrepared(this);
        }
    }

    /**
     * Unlike prepareAsync, this accepts only IDLE, so a stopped player cannot be re-prepared
     * through it.
     */
    public void prepare() throws IOException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
        if (mCurrentState == STATE_IDLE) {
            mCurrentState = STATE_PREPARING;
            mCurrentState = STATE_PREPARED;
            if(onPreparedListener != null)
                onPreparedListener.onPrepared(this);
        }
    }

    /**
     * The stored surface is read only by prepareAsync's log line; nothing is rendered to it.
     */
    @Override
    public void setSurface(Surface surface) {
    	XLog.d(Thread.currentThread().getName() +
    			"fullscreen: " + mIsFullScreen + " surface " + surface + "; state " + mCurrentState);
        XLog.d(Thread.currentThread().getName() + "setSurface only!");
        this.mSurface = surface;
    }

    public void setDisplay(SurfaceHolder sh) {
    	XLog.d(Thread.currentThread().getName() + " SurfaceHolder " + sh);
    }

    public void setVolume(float leftVolume, float rightVolume) {
    	XLog.d(Thread.currentThread().getName() + " v " + leftVolume + ";" + rightVolume);
    }

    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
    	XLog.d(Thread.currentThread().getName() +	 String.format("; %s!", uri));
        mUri = uri;
    }

    /**
     * Null uri or headers are left out of the log text; the headers map is stored as the caller's
     * reference.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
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
     * The path is turned into a Uri so getUri works the same for every string-based source.
     */
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
        mUri = Uri.parse(path);
    }

    /**
     * File-descriptor sources store nothing, so getUri keeps returning the previous URI.
     */
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset,
                              long length) throws IOException, IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void setVideoScalingMode(int mode) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void setWakeMode(Context context, int mode) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public int getVideoWidth() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return mVideoWidth;
    }

    public int getVideoHeight() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return mVideoHeight;
    }

    public int getCurrentPosition() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return  mCurrentPosition;
    }

    public int getDuration() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return mDuration;
    }

    /**
     * Position is not changed, so getCurrentPosition still returns 10 after any seek.
     */
    public void seekTo(int msec) throws IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    /**
     * True only in STARTED: prepareAsync then start gives true, and a following pause gives false.
     */
    public boolean isPlaying() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return (mCurrentState == STATE_STARTED);
    }

    /**
     * The state is not returned to IDLE, so after PREPARED a later prepare or prepareAsync does
     * nothing.
     */
    public void reset() {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void setAudioStreamType(int streamType) {
    	XLog.d(Thread.currentThread().getName() + ";");
        mAudioStreamType = streamType;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void setNextMediaPlayer(NullPlayer mediaPlayer) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void setLooping(boolean looping) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public boolean isLooping() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return mIsLooping;
    }

    public void setAudioSessionId(int sessionId)
            throws IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public int getAudioSessionId() {
    	XLog.d(Thread.currentThread().getName() + ";");
        return mAudioSessionId;
    }

    public void attachAuxEffect(int effectId) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    /**
     * Returns null rather than an empty array, so callers must check for null before iterating.
     */
    public NullPlayer.TrackInfo[] getTrackInfo() throws IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    	return null;
    }

    public void setAuxEffectSendLevel(float level) {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void addTimedTextSource(String path, String mimeType)
            throws IOException, IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void addTimedTextSource(Context context, Uri uri, String mimeType)
            throws IOException, IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void addTimedTextSource(FileDescriptor fd, String mimeType)
            throws IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mime)
            throws IllegalArgumentException, IllegalStateException {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    public void selectTrack(int index) throws IllegalStateException {

    }

    public void deselectTrack(int index) throws IllegalStateException {

    }

    @Override
    protected void finalize() {
    	XLog.d(Thread.currentThread().getName() + ";");
    }

    /**
     * Clears the shared instance reference whichever instance is released; the state field is left
     * as it was.
     */
    @Override
    public void release() {
    	XLog.d(Thread.currentThread().getName() + ";");
        super.release();
        mInstance = null;
    }

    /**
     * Null before any instance is constructed and after any release.
     */
    public static NullPlayer getInstance() { return mInstance; }

    public static void setInFullScreen(boolean fullScreen) {
    	XLog.d(Thread.currentThread().getName() + "; " + fullScreen);
        mIsFullScreen = fullScreen;
    }

    public Uri getUri() {
        return mUri;
    }
}
