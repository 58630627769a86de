/*
 * Plays the tracks of a play list through one Android MediaPlayer. IPlayListManager supplies the
 * track URLs, and listener interfaces tell the UI parts (lyrics, cover, bottom bar, play/pause
 * button) about changes. A switch runs switchMusic, then playMusic, which resets the player, asks
 * the manager for a URL and calls setDataSource to start an asynchronous prepare. onPrepared
 * applies any pending seek and starts playback, and onCompletion either restarts the track or
 * switches to the next. Playback state lives in mState, while mSeekWhenPrepared holds a seek that
 * arrived too early. release unhooks the manager callbacks that the constructor installed.
 */
package com.valdalor.browser.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;

import com.pelrefen.player.audio.lyrics.ILyrics;
import com.pelrefen.player.audio.lyrics.LyricsImpl;
import com.pelrefen.player.audioplayer.playlist.IPlayListManager;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.audioplayer.playlist.PlayListMode;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayerImpl implements IAudioPlayer {

    /**
     * fromSwitch is true when switchMusic or repeatPlay calls this, and false after a real
     * MediaPlayer seek completes.
     */
    public static interface OnBottomBarSeekCompleteListener {
        void OnSeekComplete (boolean fromSwitch);
    }

    public static interface OnLyricsSeekCompleteListener{
        void OnSeekComplete();
    }

    /**
     * start passes (true, false) and pause passes (false, true).
     */
    public static interface OnLyricsScrollListener {
        void OnLyricsScroll(boolean playPauseBtnReset, boolean playPauseBtnPaused);
    }

    public static interface OnCoverInfoChangeListener {
        // if musicInfo == null, it represents a request for music switch
        void OnCoverChange(MusicInfo musicInfo);
    }

    //call back for user lyrics request
    public static interface OnLyricsRequestListener {
        void OnLyricsRequest(MusicInfo mInfo);
    }

    public static interface OnPlayRequestListener {
        /**
         * AudioPlayerImpl acts on the index only when 0 <= index < list count.
         */
        void OnPlayRequest(int toPlayIndex);
    }

    public static interface OnLyricsSwitchListener {
        void OnSwitch();
    }

    public static interface UpdatePausePlayListener {
        /**
         * Fired after start has moved the player into the playing state.
         */
        void OnUpdate();
    }

    public static interface  OnPlayListChangeListener
    {
        void onPlayListChange(int toPlayIndex);
    }

    private OnLyricsScrollListener mOnLyricsScrollListener;
    private OnBottomBarSeekCompleteListener mOnBottomBarSeekCompleteListener;
    private OnCoverInfoChangeListener mCoverInfoChangeListener;

    private OnLyricsSeekCompleteListener mOnLyricsSeekCompleteListener;
    private OnLyricsSwitchListener mOnLyricsSwitchListener;
    private UpdatePausePlayListener mUpdatePausePlayListener;

    private ILyrics mLyricsManager;
    private IPlayListManager mPlayListManager;
    private MediaPlayer mMediaPlayer = null;

    /**
     * 0 means idle, either after reset or before any data source; the other values are the
     * constants below. isInPlaybackState rejects 0 and AUDIO_STATE_ERROR.
     */
    private int mState = 0;
    private int mSeekWhenPrepared; //recording the seek position while the player is preparing
    /**
     * This is cleared by switchMusic and repeatPlay. reset, release, onPrepared and onError set it
     * back to true, and repeatPlay once it has restarted.
     */
    private boolean mMusicSwitchable = true;
    /**
     * Cache of the track length, where -1 means unknown. It is filled by getDuration while playing
     * and cleared by switchMusic.
     */
    private int mDuration = -1;

    /**
     * Created on the constructing thread, which must therefore have a Looper. It runs the delayed
     * cover callback.
     */
    private Handler mHandler = new Handler();

    /**
     * initMediaPlayer registers the play-list manager callbacks, so manager events can reach this
     * player as soon as construction ends.
     */
    public AudioPlayerImpl(IPlayListManager playListManager) {
        mPlayListManager = playListManager;
        mSeekWhenPrepared = 0;
        initMediaPlayer();
        initLyrics();
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        // The stream type has to be set before the player is prepared, which happens later in
        // setDataSource.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mMediaPlayer.setOnErrorListener(mOnErrorOccurListener);
        mMediaPlayer.setOnCompletionListener(mOnCompleteListener);

        mPlayListManager.setOnPlayListChangeListener(mOnPlayListChangeListener);
        mPlayListManager.setOnPlayRequestListener(mOnPlayRequestListener);
        mPlayListManager.setOnLyricsRequestListener(mOnLyricsRequestListener);
        mMusicSwitchable = true;
    }

    private void initLyrics() {
        mLyricsManager = new LyricsImpl(mPlayListManager.getContext());
    }

    @Override
    public void setOnCoverInfoChangeListener(OnCoverInfoChangeListener listener) {
        mCoverInfoChangeListener = listener;
    }

    @Override
    public void setOnLyricsScrollListener(OnLyricsScrollListener listener) {
        mOnLyricsScrollListener = listener;
    }

    @Override
    public void setOnLyricsSeekCompleteListener(OnLyricsSeekCompleteListener listener) {
        mOnLyricsSeekCompleteListener = listener;
    }

    @Override
    public void setOnLyricsSwitchListener(OnLyricsSwitchListener listener) {
        mOnLyricsSwitchListener = listener;
    }

    @Override
    public void setOnBottomBarSeekCompleteListener(OnBottomBarSeekCompleteListener listener) {
        mOnBottomBarSeekCompleteListener = listener;
    }

    @Override
    public void setUpdatePausePlayListener(UpdatePausePlayListener listener) {
        mUpdatePausePlayListener = listener;
    }

    /**
     * Accepted only from idle state with a live player; a null or empty path is ignored. If it
     * succeeds the state becomes preparing. If an exception occurs the state stays 0, so
     * isInPlaybackState stays false.
     */
    private synchronized void setDataSource(String path) {
        if (mState == 0 && mMediaPlayer != null) {
            if(path==null||path.isEmpty())return;
            FileInputStream fis = null;
            try {
                // A path containing "http:" or "https:" is passed to the player as is. Anything else
                // is opened as a file and handed over as a descriptor.
                if(path.contains("http:") || path.contains("https:"))
                {
                    mMediaPlayer.setDataSource(path);
                }
                else {
                    fis = new FileInputStream(path);
                    mMediaPlayer.setDataSource(fis.getFD());
                    // MediaPlayer does not need the descriptor after setDataSource returns, so the
                    // stream is closed before preparing.
                    fis.close();
                }
                // Playback begins later, in onPrepared.
                mMediaPlayer.prepareAsync();
                mState = AUDIO_STATE_PREPARING;

            } catch (Exception ex) {
                ex.printStackTrace();
                if(fis != null)
                {
                    try {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * stop() also ends up here. Nothing in this class creates a new MediaPlayer, so once released
     * the instance cannot play again.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mState = 0;
            mMusicSwitchable = true;
        }
        mLyricsManager = null;
        if (mPlayListManager != null) {
            mPlayListManager.setOnPlayListChangeListener(null);
            mPlayListManager.setOnPlayRequestListener(null);
            mPlayListManager.setOnLyricsRequestListener(null);
            mPlayListManager = null;
        }
    }

    /**
     * Returns the player to idle, the only state in which setDataSource accepts a new source.
     */
    private synchronized void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mState = 0;
            mMusicSwitchable = true;
        }
    }

    @Override
    public synchronized void start() {
        // Does nothing when already playing; otherwise the state must be neither idle nor error.
        // It then notifies the play/pause listener and scrolls the lyrics with (true, false).
        if (!(mState == AUDIO_STATE_PLAYING && mMediaPlayer != null) && isInPlaybackState()) {
            mMediaPlayer.start();
            mState = AUDIO_STATE_PLAYING;
            if (mUpdatePausePlayListener != null) {
                mUpdatePausePlayListener.OnUpdate();
            }
            if (mOnLyricsScrollListener != null) {
                mOnLyricsScrollListener.OnLyricsScroll(true, false);
            }
        }
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public synchronized void pause() {
        // Works as a toggle: a playing player is paused, and a paused or completed one is started
        // again through start().
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mState = AUDIO_STATE_PAUSEING;
                if (mOnLyricsScrollListener != null) {
                    mOnLyricsScrollListener.OnLyricsScroll(false, true);
                }
            } else {
                start();
            }
        }
    }

    @Override
    public void next() {
        // The negative constants are direction markers for the play-list manager and cannot
        // collide with list indexes, which are 0 or above.
        switchMusic(AUDIO_NEXT_TRACK);
    }

    @Override
    public void previous() {
        switchMusic(AUDIO_PREVIOUS_TRACK);
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void seekTo(int positon) {
        // Seeks at once only in a playback state other than preparing. Otherwise the position is
        // stored; for example, seekTo(30000) during preparing is applied by onPrepared.
        if (isInPlaybackState() && mMediaPlayer != null) {
            if (mState != AUDIO_STATE_PREPARING) {
                mMediaPlayer.seekTo(positon);
                mSeekWhenPrepared = 0;
            } else {
                mSeekWhenPrepared = positon;
            }
        } else {
            mSeekWhenPrepared = positon;
        }
    }

    @Override
    public String getAudioUrl() {
        String pathName=null;
        if (mPlayListManager != null) {
            pathName = mPlayListManager.getCurUrl();
        }
        return pathName;
    }

    @Override
    public boolean isPlaying() {
        // After release mState is 0, so this returns false without touching the null player.
        // getCurrentPosition returns 0 in the same way.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // A cached value is returned in any playback state, but a fresh value is read only while
        // playing. For example, a track paused before its first read gives -1.
        if(isInPlaybackState()) {
            if(mDuration > 0) {
                return mDuration;
            } else if(isPlaying()) {
                mDuration = mMediaPlayer.getDuration();
                return mDuration;
            }
        }
        mDuration = -1;
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public synchronized void switchMusic(int toPlayPos) {
        try {
            // The lyrics are reset and the UI is notified, with a null cover signalling a switch,
            // before the new track is loaded. Exceptions from any of these steps are printed and
            // swallowed.
            if (mMusicSwitchable) {
                mMusicSwitchable = false;
                mDuration = -1;
                mLyricsManager.reset();

                if (mOnBottomBarSeekCompleteListener != null) {
                    mOnBottomBarSeekCompleteListener.OnSeekComplete(true);
                }
                if (mCoverInfoChangeListener != null) {
                    mCoverInfoChangeListener.OnCoverChange(null);
                }

                if (mOnLyricsSwitchListener != null) {
                    mOnLyricsSwitchListener.OnSwitch();
                }
                playMusic(toPlayPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the current track without reloading it. After completion mState is
     * AUDIO_STATE_COMPLETED, so start() passes its check, and MediaPlayer.start from the completed
     * state plays again from the beginning.
     */
    public synchronized void repeatPlay() {
        if (mMusicSwitchable) {
            mMusicSwitchable = false;
            if (mOnBottomBarSeekCompleteListener != null) {
                mOnBottomBarSeekCompleteListener.OnSeekComplete(true);
            }
            start();
            mMusicSwitchable = true;
        }
    }

    private synchronized void playMusic(int toPlayPos) {
        // reset must come first, because setDataSource ignores calls made outside idle state. The
        // manager maps toPlayPos, an index or -3/-4, to the URL.
        reset();
        String toPlayUrl = mPlayListManager.switchMusic(toPlayPos);
        setDataSource(toPlayUrl);
    }

    @Override
    public ILyrics getLyricsManager() {
        return mLyricsManager;
    }

    //variables for audio player state
    private static final int AUDIO_STATE_PREPARING = 1;
    private static final int AUDIO_STATE_PREPARED = 2;
    private static final int AUDIO_STATE_PLAYING = 3;
    private static final int AUDIO_STATE_PAUSEING = 4;
    private static final int AUDIO_STATE_COMPLETED = 5;
    /**
     * Together with 0, this is one of the two states in which isInPlaybackState returns false.
     */
    private static final int AUDIO_STATE_ERROR = -1;

    //switch directions passed to the play list manager
    public static final int AUDIO_NEXT_TRACK = -3;
    public static final int AUDIO_PREVIOUS_TRACK = -4;

    protected boolean isInPlaybackState() {
        return mState != AUDIO_STATE_ERROR && mState != 0;
    }

    private OnPlayListChangeListener mOnPlayListChangeListener = new OnPlayListChangeListener() {
        @Override
        public void onPlayListChange(int toPlayIndex) {
            // A change to the list switches track only while something is playing. An index
            // outside the checked range stops and releases the player, if it exists.
            final int count = mPlayListManager.getListCount();
            if (toPlayIndex >=0 && toPlayIndex <= count) {
                if (isPlaying()) {
                    switchMusic(toPlayIndex);
                }
            } else {
                if(mMediaPlayer!=null) stop();
            }
        }
    };

    private OnPlayRequestListener mOnPlayRequestListener = new OnPlayRequestListener() {

        @Override
        public void OnPlayRequest(int toPlayIndex) {
            // An out-of-range index is ignored; with 5 entries, for example, index 5 does nothing.
            final int count = mPlayListManager.getListCount();
            if (toPlayIndex >=0 && toPlayIndex < count) {
                switchMusic(toPlayIndex);
            }
        }
    };

    private OnLyricsRequestListener mOnLyricsRequestListener = new OnLyricsRequestListener() {

        @Override
        public void OnLyricsRequest(MusicInfo mInfo) {
            // start loading lyrics of the music
            mLyricsManager.buildLyrics(mInfo);
            // If no cover listener is set yet, the update is retried once after 500 ms on the
            // handler. If the listener is still null by then, the cover update is dropped.
            if (mCoverInfoChangeListener == null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCoverInfoChangeListener != null) {
                            mCoverInfoChangeListener.OnCoverChange(mInfo);
                        }
                    }
                }, 500);
            } else {
                mCoverInfoChangeListener.OnCoverChange(mInfo);
            }
        }
    };

    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The prepared state reopens switching, applies the pending seek and then starts, so
            // playback begins at the stored position.
            mState = AUDIO_STATE_PREPARED;
            mMusicSwitchable = true;
            // A pending seek is applied once, before playback starts.
            if (mSeekWhenPrepared != 0) {
                mMediaPlayer.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            start();
        }
    };

    private OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // The lyrics listener is told first, then the bottom bar with fromSwitch false.
            if (mOnLyricsSeekCompleteListener != null) {
                mOnLyricsSeekCompleteListener.OnSeekComplete();
            }
            if (mOnBottomBarSeekCompleteListener != null) {
                mOnBottomBarSeekCompleteListener.OnSeekComplete(false);
            }
        }
    };

    public static interface  OnLyricsLoadedListener
    {
        public void onLoaded(boolean success,String pathName, ILyrics lyricsResponser);
    }

    private OnCompletionListener mOnCompleteListener = new OnCompletionListener(){

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Single-loop mode restarts the same track; every other mode advances with the
            // next-track marker.
            mState = AUDIO_STATE_COMPLETED;
            PlayListMode curMode = mPlayListManager.getPlayMode();
            if(PlayListMode.PLAYMODE_SINGLE_LOOP == curMode){
                repeatPlay();
            }
            else{
                switchMusic(AUDIO_NEXT_TRACK);
            }

        }
    };

    private OnErrorListener mOnErrorOccurListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, which would otherwise switch tracks.
            mState = AUDIO_STATE_ERROR;
            mMusicSwitchable = true;
            return true;
        }
    };

}
