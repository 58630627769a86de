/*
 * Value object passed between components as a Parcelable; its four fields are written and read
 * back in one fixed order.
 */
package com.valdalor.browser.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a video play list: where to play from, where to start (seconds), the name to show
 * and the media type the caster gave (4 local video, 5 network video).
 */
public class VideoInfo implements Parcelable {
	private String videoPath;
	private int currentTime;
	private String videoName;
	private int mediaType;

	public VideoInfo(String url, int seekTime, String name, int mediaType) {
		this.videoPath = url;
		this.currentTime = seekTime;
		this.videoName = name;
		this.mediaType = mediaType;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them (path, time, name, type); adding a
	 * field means changing both.
	 */
	private VideoInfo(Parcel source) {
		videoPath = source.readString();
		currentTime = source.readInt();
		videoName = source.readString();
		mediaType = source.readInt();
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * The start position in seconds.
	 */
	public int getCurrenTime() {
		return currentTime;
	}

	@Override
	public int describeContents() {
		// 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoPath);
		dest.writeInt(currentTime);
		dest.writeString(videoName);
		dest.writeInt(mediaType);
	}

	/**
	 * Android uses CREATOR to rebuild VideoInfo objects and arrays from a parcel, for example when
	 * one is read from an Intent extra.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
