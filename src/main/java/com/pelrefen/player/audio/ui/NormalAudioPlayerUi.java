/*
 * Wraps an IAudioPlayer and its playlist manager in a focusable LinearLayout that other player UIs
 * can build on. The constructor creates an XLargePlayListManagerImpl, builds an AudioPlayerImpl
 * around it and registers itself as its own key listener. The transport methods (start, pause,
 * seekTo, stop and the getters) forward to the player when it exists and return fixed defaults
 * otherwise. Track URL and title are read from the manager's current MusicInfo. The control hooks
 * and most callbacks are empty here, so a subclass supplies controls, layout and reactions to
 * player events.
 */
package com.pelrefen.player.audio.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valdalor.browser.player.AudioPlayerImpl;
import com.valdalor.browser.player.IAudioPlayer;
import com.pelrefen.player.audioplayer.playlist.IPlayListManager;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.audioplayer.playlist.XLargePlayListManagerImpl;
import com.pelrefen.player.media.bar.IMediaControls;
import com.pelrefen.player.media.bar.XLargeAudioControls;

import java.util.ArrayList;

public class NormalAudioPlayerUi extends LinearLayout implements IAudioPlayerUi,
		View.OnKeyListener, AudioPlayerImpl.OnCoverInfoChangeListener{
	/**
	 * Null in this class; only a subclass fills it, and onMousePauseOrPlay casts it to
	 * XLargeAudioControls, so any other IMediaControls type held here would fail there.
	 */
	protected IMediaControls mControls;
	
	protected IAudioPlayer mAudioPlayer = null;
    protected IPlayListManager mPlayListManager;
    
	/**
	 * Screen height in pixels, left at 0 here and filled by a subclass while it sizes its layout.
	 */
	protected int heightPixels;
    protected Context mContext;
    /**
     * Index, in the list given to the constructor, of the track to start with; a subclass may
     * replace it with the index the playlist manager reports.
     */
    protected int posToPlay;

	public NormalAudioPlayerUi(Context context, ArrayList<MusicInfo> mList, int pos){
		super(context);
		mContext = context;
		posToPlay = pos;

        mPlayListManager = new XLargePlayListManagerImpl(mContext);
        // The manager must exist before this call because the player is built around it, so the
        // two share one playlist.
        createAudioPlayer();

		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnKeyListener(this);
	}
	
    private void createAudioPlayer() {
    	mAudioPlayer = new AudioPlayerImpl(mPlayListManager);
    }
    
	/**
	 * Empty hook: a subclass creates its controls here and then calls attachControls to place
	 * them.
	 */
	protected void setControls(){		
	}
	
	protected void attachControls(){		
	}

	protected void loadMusics (ArrayList<MusicInfo> mList) {
        if(mPlayListManager != null) {
            // Passes true as haveState and does not guard against a null or empty list; the
            // subclass override passes false and checks both.
            mPlayListManager.add2Playlist (mList.toArray(new MusicInfo[mList.size()]),
            		true);
        }
	}	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void OnCoverChange(MusicInfo mInfo) {

	}

    @Override
    public void start() {
    	if(mAudioPlayer != null){
    		mAudioPlayer.start();
    	}
    }

	@Override
	public void pause() {
    	if(mAudioPlayer != null){
    		mAudioPlayer.pause();
    	}
	}
	
	@Override
	public int getDuration() {
		// Without a player, duration reads as -1 and position as 0, so callers can tell "no media"
		// from a real zero-length track.
		return mAudioPlayer != null ? mAudioPlayer.getDuration() : -1;
	}
	
	@Override
	public int getCurrentPosition() {
		return mAudioPlayer != null ? mAudioPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int pos) {
    	if(mAudioPlayer != null){
    		mAudioPlayer.seekTo(pos);
    	}
	}

	@Override
	public boolean isPlaying() {

		return mAudioPlayer != null? mAudioPlayer.isPlaying() : false;
	}

	@Override
	public void stop() {
    	if(mAudioPlayer != null){
    		mAudioPlayer.stop();
    	}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void OnSeekComplete() {
	}

	@Override
	public void onCompletion() {
	}

	@Override
	public String getAudioUrl() {
		String musicUrl = null;
		// Returns null when there is no manager or no current track; getAudioName below takes the
		// same path for the title.
		if(mPlayListManager != null) {
			MusicInfo mInfo = mPlayListManager.getCurMusicInfo();
			if(mInfo != null) {
				musicUrl = mInfo.getFullPath();
			}
		}
		return musicUrl;
	}

	@Override
	public String getAudioName() {
		String musicName = null;
		if(mPlayListManager != null) {
			MusicInfo mInfo = mPlayListManager.getCurMusicInfo();
			if(mInfo != null) {
				musicName = mInfo.getMusicTitle();
			}
		}
		return musicName;
	}

	@Override
	public void onUpdatePosition(int position) {
	}

	@Override
	public void onUpdateDuration(int duration) {
		
	}

	@Override
	public void onMousePauseOrPlay() {
		if(mControls != null) {
			((XLargeAudioControls) mControls).onMousePauseOrPlay();
		}		
	}
}
