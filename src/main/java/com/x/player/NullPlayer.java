/*
 * Provides a media-player-shaped base class whose shown methods do nothing but log a debug line,
 * and declares the callback interfaces, typed on NullPlayer, that callers implement to receive
 * prepared, completion, buffering, seek, size, error, info and timed-text events. None of its
 * setters keep the listener passed in, so a subclass such as VirtualMediaPlayer has to store any
 * listener it wants to call. The nested TrackInfo only mirrors a track-description type: every
 * member throws.
 */
package com.x.player;

import android.media.MediaFormat;
import android.media.TimedText;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import com.x.utils.XLog;

import java.io.FileDescriptor;
import java.io.IOException;

public class NullPlayer {

    /**
     * These three error codes are only declared here; no shown method of this class reports them.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 101;

    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 102;

    public static final int MEDIA_ERROR_SERVER_DIED = 103;

    public void release() {
    	XLog.d(";");
    }

    public void setSurface(Surface surface) {
    	XLog.d(";");
    }

    public void prepareAsync() {
    	XLog.d(";");
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    	XLog.d(";");
    }

    public void setOnErrorListener(OnErrorListener listener) {
    	XLog.d(";");
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    	XLog.d(";");
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    	XLog.d(";");
    }

    /**
     * Declares IOException but only logs, so a caller's error handling is never exercised by this
     * class itself.
     */
    public void setDataSource(FileDescriptor fileDescriptor,
			long startOffset, long length) throws IOException {
    	XLog.d(";");
	}

	public interface OnPreparedListener
    {
        void onPrepared(NullPlayer mp);
    }

    public interface OnCompletionListener
    {
        void onCompletion(NullPlayer mp);
    }

    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(NullPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener
    {
        void onSeekComplete(NullPlayer mp);
    }

    public interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(NullPlayer mp, int width, int height);
    }

    /**
     * The boolean result is left to the implementer; nothing shown here reads it.
     */
    public interface OnErrorListener
    {
        boolean onError(NullPlayer mp, int what, int extra);

    }

    public interface OnInfoListener
    {
        boolean onInfo(NullPlayer mp, int what, int extra);
    }

    public interface OnTimedTextListener
    {
        public void onTimedText(NullPlayer mp, TimedText text);
    }

    /**
     * Every method and the constructor throw RuntimeException("Stub!"), so any attempt to build,
     * query or parcel a TrackInfo fails at run time. The constructor is package-private, so only
     * code in com.x.player can even reach that throw.
     */
    public static class TrackInfo implements Parcelable {

    	/**
         * Unknown track type
         */
        public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;

        /**
         * Video track type
         */
        public static final int MEDIA_TRACK_TYPE_VIDEO = 1;

        /**
         * Audio track type
         */
        public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

        /**
         * Timed text track type
         */
        public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    	public int getTrackType() {
            throw new RuntimeException("Stub!");
        }

        public String getLanguage() {
            throw new RuntimeException("Stub!");
        }

        public MediaFormat getFormat() {
            throw new RuntimeException("Stub!");
        }

        TrackInfo() {
            throw new RuntimeException("Stub!");
        }

        @Override
        public int describeContents() {
            throw new RuntimeException("Stub!");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            throw new RuntimeException("Stub!");
        }
    }
}
