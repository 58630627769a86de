/*
 * Value holder for one media item: identifiers, local and remote locations, name, type, artist,
 * seek time and rotation, each with a getter and a setter. The constructor takes all eleven fields
 * by position, so callers such as SourceInfo must pass them in exactly this order. toString keeps
 * Object's default, so it shows no field values.
 */
package com.valdalor.browser.data;

public class FileBaseInfo {
	private String file_ID; //file id
	private String filePath; //local file path
	/**
	 * SourceInfo fills this from a map's Phonethumb entry for local items and reads it back as the
	 * thumbnail list through getLocalThumbArray; for other sources it leaves it null.
	 */
	private String mobilefilePath; //local file path
	private String sourceURL; //url path
	private String tvSourceURL; //TV url path
	private String mobileSourceURL; //mobile url path
	private String fileName; //file name
	private String fileType; //file type
	private int seektime ; //seek time
	private String artistName;//artist name
	private int rotateValue; //video rotate value
	public FileBaseInfo( String fileid, String path, String mobilepath,String url, String tvurl, String mobileurl, String name, String type, int time, String artist, int rotate) {
		file_ID = fileid;
		filePath = path;
		mobilefilePath = mobilepath;
		sourceURL = url;
		tvSourceURL = tvurl;
		mobileSourceURL = mobileurl;
		fileName = name;
		fileType = type;
		seektime = time;
		artistName = artist;
		rotateValue = rotate;
	}
	public String getFileID() {
		return file_ID;
	}

	public void setFileID( String ID ) {
		this.file_ID = ID;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String url) {
		this.sourceURL = url;
	}
	
	public void setTvSourceURL(String tvurl) {
		this.tvSourceURL = tvurl;
	}
	public String getTvSourceURL() {
		return tvSourceURL;
	}
	
	/**
	 * These accessors are for mobileSourceURL, although their names leave out the word Source.
	 */
	public void setMobileURL(String mobileurl) {
		this.mobileSourceURL = mobileurl;
	}
	public String getMobileURL() {
		return mobileSourceURL;
	}
	
	public void setFileName(String name) {
		this.fileName = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileType(String type) {
		this.fileType = type;
	}

	public String getFileType() {
		return fileType;
	}
	
	public void setMobileFilePath(String path) {
		this.mobilefilePath = path;
	}
	public String getMobileFilePath() {
		return mobilefilePath;
	}
	
	public int getSeekTime() {
		return seektime;
	}
	
	public void setSeekTime(int time) {
		this.seektime = time;
	}
	
	public void setArtistName(String artist) {
		this.artistName = artist;
	}
	public void setRotateValue(int rotate) {
		this.rotateValue = rotate;
	}
	public String getArtistName() {
		return this.artistName;
	}
	public int getRotateValue() {
		return this.rotateValue;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
