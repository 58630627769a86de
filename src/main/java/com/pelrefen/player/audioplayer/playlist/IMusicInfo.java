/*
 * Defines the per-track data a playlist works with: path, title, artist, album, duration as text
 * and in seconds, cover bitmap, local-file flag, display name, URL update, resource release and
 * parse state.
 */
package com.pelrefen.player.audioplayer.playlist;

import android.graphics.Bitmap;

public interface IMusicInfo {
	public String getFullPath();

	public String getMusicTitle();

	public void setMusicTitle(String title);

	public String getMusicArtist();
	
	public void setMusicArtist(String artist);
	
	public String getMusicAlbum();
	
	public void setMusicAlbum(String album);

	public String getStrDuration();

	public int getIntDuration();
	
	public void setDuration(int duration);
	
	public Bitmap getBitmap();
	
	public void setBitmap(Bitmap pic);
	
	public boolean isLocalFile();
	
	public String getNameOnly();
	
	public void setUrl(String url);
	
	public void clear();
	
	public Boolean isParsed();
}
