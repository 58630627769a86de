/*
 * Holds one track's metadata: path, display name, title, artist, album, duration as "mm:ss" text
 * and seconds, cover bitmap, and local and parsed flags. The constructors derive the display name
 * from the path after its last slash; a URL is decoded first. Only path, title and artist travel
 * through a Parcel. clone and update copy the cover bitmap, because setBitmap and clear recycle
 * whatever bitmap the object holds.
 */
package com.pelrefen.player.audioplayer.playlist;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Formatter;
import java.util.Locale;

public class MusicInfo implements Parcelable{
	/**
	 * Text fields start empty and duration starts as "0", not "00:00", until setDuration runs.
	 */
	private String fullpath = "", songId = "", artist = "", album = "", title = "", duration = "0", displayname = "";
	private Bitmap pic = null;
	private int int_duration = 0;
    /**
     * Boxed Booleans; isParsed becomes true only in update.
     */
    private Boolean isLocal = true, isParsed = false;
	
	public MusicInfo(){

	}

	public MusicInfo(String url){
		try {
			fullpath = url;
			// Throws on a null url, because isEmpty is called before any check.
			if(!fullpath.isEmpty()) {
				// The name is taken from the decoded URL, so "/music/My%20Song.mp3" gives "My
				// Song.mp3", while fullpath keeps the encoded form.
				setFileNameByFullpath(URLDecoder.decode(url, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// A '%' that starts no escape: the name comes from the raw URL.
			setFileNameByFullpath(url);
		}
		isLocal = false;
		isParsed = false;
    }
	
	public MusicInfo(File file){
		fullpath = file.getAbsolutePath();
		setFileNameByFullpath(fullpath);
		isLocal = true;
        isParsed = false;
    }
	
	/**
	 * isLocal keeps its default of true here.
	 */
	public MusicInfo(String path, String title, String artist){
		fullpath = path;
		this.title = title;
		this.artist = artist;
		setFileNameByFullpath(fullpath);
        isParsed = false;
	}
	
	public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
		@Override
		public MusicInfo createFromParcel(Parcel source) {
			// A parcel round trip keeps only path, title and artist; the display name stays empty
			// and isLocal reverts to true.
			MusicInfo mInfo = new MusicInfo();
			mInfo.fullpath = source.readString();
			mInfo.title = source.readString();
			mInfo.artist = source.readString();
			return mInfo;
		}
		
		@Override
		public MusicInfo[] newArray(int size) {
			return new MusicInfo[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		dest.writeString(fullpath);
		dest.writeString(title);
		dest.writeString(artist);
	}
	
	@Override
	public MusicInfo clone() {
		// The copy takes path, title, artist, album, duration and a copy of the cover, so either
		// side may recycle its own. displayname, songId, isLocal and isParsed are not copied.
		MusicInfo mInfo = new MusicInfo();
		mInfo.setUrl(fullpath);
		mInfo.setMusicTitle(title);
		mInfo.setMusicArtist(artist);
		mInfo.setMusicAlbum(album);
		mInfo.setDuration(int_duration);
		mInfo.setBitmap(pic == null ? null : pic.copy(pic.getConfig(), false));
		return mInfo;
	}
	
	//检查内存泄露，进行资源释放
	public void clear() {
		// After clear, the title, artist and album getters return null until set again; fullpath
		// and the duration text are left as they were.
		title = null;
		artist = null;
		album = null;
		if(pic != null && !pic.isRecycled()) {
			pic.recycle();
		}
		pic = null;
		int_duration = 0;
	}

    public void update(MusicInfo parsedInfo){
        setUrl(parsedInfo.fullpath);
        // Matches "http" anywhere in the path, not only as a prefix; for other paths the existing
        // title and artist are kept.
        if(fullpath.contains("http")) {
            String title = parsedInfo.title;
            if(title != null && !title.isEmpty()) {
                setMusicTitle(title);
            }
            // The artist is replaced even when the parsed one is empty, which stores "".
            setMusicArtist(parsedInfo.artist);
        }
        setMusicAlbum(parsedInfo.album);
        setDuration(parsedInfo.int_duration);
        // A copy: the parser clears its entry, and with it the cover, for the next track.
        setBitmap(parsedInfo.pic == null ? null : parsedInfo.pic.copy(parsedInfo.pic.getConfig(), false));
        isParsed = true;
    }
	
	private void setFileNameByFullpath(final String fullpath) {
		if(fullpath != null && !fullpath.isEmpty()) {
			int pos = fullpath.lastIndexOf("/");
			// lastIndexOf gives -1 when there is no slash, leaving the name empty; "/a/b.mp3"
			// gives "b.mp3" and a path ending in "/" gives "".
			if(pos >= 0 && pos < fullpath.length()) {
				displayname = fullpath.substring(pos + 1);
			} else {
				displayname = "";
			}
		}
	}
	
	public void setUrl(final String sourceUrl) {
		fullpath = sourceUrl;
	}
	
	public String getMusicTitle(){
		return title;
	}
	
	public void setMusicTitle(final String title) {
		// Null and empty both become "", so these setters never store null; the same rule holds
		// for artist and album.
		if(title == null || title.isEmpty()) {
			this.title = "";
		} else {
			this.title = title;
		}
	}
	
	public String getFullPath(){
		return fullpath;
	}

	public String getMusicArtist(){
		return artist;
	}
	
	public void setMusicArtist(final String artist) {
		if(artist == null || artist.isEmpty()) {
			this.artist = "";
		} else {
			this.artist = artist;
		}
	}	

	public String getMusicAlbum(){
		return album;
	}

	public String getNameOnly() {
		return displayname;
	}

	public boolean isLocalFile() {
		return isLocal;
	}
	
	public void setMusicAlbum(final String album) {
		if(album == null || album.isEmpty()) {
			this.album = "";
		} else {
			this.album = album;
		}
	}
	
	public String getStrDuration(){
		return duration;
	}
	
	public void setDuration(final int duration) {
		// Input is in seconds and hours are dropped from the text: 3725 gives seconds 5 and
		// minutes 62 % 60 = 2, so "02:05", while int_duration keeps 3725.
		int seconds = duration % 60;
		int minutes = duration / 60 % 60;
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	    mFormatBuilder.setLength(0);
	    this.duration = mFormatter.format("%02d:%02d", minutes, seconds).toString();
	    mFormatter.close();
	    int_duration = duration;
	}

	public int getIntDuration(){
		return int_duration;
	}
	
	public Bitmap getBitmap(){
		return pic;
	}
	
	public void setBitmap(final Bitmap bitmap) {
		// The previous cover is recycled before replacement, so a caller must not keep using a
		// bitmap it handed to this object.
		if(pic != null && !pic.isRecycled()) {
			pic.recycle();
		}
		pic = bitmap;
	}

    public void setSongId(String songid){
    	songId = songid;
    }
    
    public String getSongId(){
    	return songId;
    }

    public Boolean isParsed(){
        return isParsed;
    }
    
}
