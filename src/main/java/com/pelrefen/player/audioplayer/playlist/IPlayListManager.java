/*
 * Defines a playlist that tracks a current position and switches tracks by index. It also adds
 * arrays of MusicInfo, maps a URL back to its index with getPosInList, and lets AudioPlayerImpl
 * register cover, play-request, playlist-change and lyrics listeners. NormalAudioPlayerUi creates
 * an XLargePlayListManagerImpl and hands it to AudioPlayerImpl, so both work on one list;
 * XLargeAudioPlayerUi later calls destory on it and drops the reference.
 */
package com.pelrefen.player.audioplayer.playlist;

import android.content.Context;

import com.valdalor.browser.player.AudioPlayerImpl;

import java.util.ArrayList;

public interface IPlayListManager {
	public PlayListMode getPlayMode();
	
	public MusicInfo getMusicInfo(int pos);
	
	public String switchMusic(int pos);

	public String getCurUrl();
	
	public MusicInfo getCurMusicInfo();
	
	public void setCurPos(int pos);

	public int getCurPos();
	
	public void removeMusics(final int index);
	
	public void add2Playlist(MusicInfo[] musicarray, boolean haveState);
	
	public void clearPlayList();
	
	public int getListCount();
	
	public ArrayList<MusicInfo> getCurPlayList();
	
	public void setOnCoverInfoChangeListener(
			AudioPlayerImpl.OnCoverInfoChangeListener onCoverInfoChangeListener) ;
	
	public void setOnPlayRequestListener(
			AudioPlayerImpl.OnPlayRequestListener onPlayRequestListener) ;
	
	public void setOnPlayListChangeListener(
			AudioPlayerImpl.OnPlayListChangeListener onPlayListChangeListener) ;
	
	public void setOnLyricsRequestListener(
			AudioPlayerImpl.OnLyricsRequestListener onLyricsRequestListener);
	
	public void setMode(PlayListMode mode);

	public void destory();
	
	public int getPosInList(String url);
	
	public Context getContext();
}
