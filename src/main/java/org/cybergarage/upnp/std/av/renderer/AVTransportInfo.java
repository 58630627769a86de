/*
 * Holds a transport's track count, media type, current track, instance ID, URI and URI metadata,
 * and carries them through a Parcel. writeToParcel and CREATOR must use the same field order: the
 * five-argument constructor's order, then the metadata.
 */
package org.cybergarage.upnp.std.av.renderer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transport's media: what a listener's OnPlay answers, what OnNext and OnPrevious receive, and
 * the "videoinfo" extra that opens BrowserActivity. Every field survives parcelling.
 */
public class AVTransportInfo implements Parcelable {

	public int cur_track;
	public String track_uri;

	private int mNumTracks;
	private int mMediaType;
	private int mInstanceID;
	private String mURIMetaData;

	/**
	 * Leaves every int at 0 and both strings null; MediaRenderer fills it through setInstanceID,
	 * setURI and setURIMetaData.
	 */
	public AVTransportInfo() {
	}

	/**
	 * DlnaRender builds a shared video with (1, mediaType, seekTime, 0, url): the seek time is
	 * carried as cur_track, and the url is what getURI returns.
	 */
	public AVTransportInfo(int numTracks, int mediaType, int curTrack, int instanceID, String uri) {
		mNumTracks = numTracks;
		mMediaType = mediaType;
		cur_track = curTrack;
		mInstanceID = instanceID;
		track_uri = uri;
	}

	public void setInstanceID(int instanceID) {
		mInstanceID = instanceID;
	}

	public void setURI(String uri) {
		track_uri = uri;
	}

	public String getURI() {
		return track_uri;
	}

	public void setURIMetaData(String metaData) {
		mURIMetaData = metaData;
	}

	public static final Parcelable.Creator<AVTransportInfo> CREATOR = new Parcelable.Creator<AVTransportInfo>() {
		@Override
		public AVTransportInfo createFromParcel(Parcel source) {
			// The read order must match writeToParcel.
			AVTransportInfo info = new AVTransportInfo(source.readInt(), source.readInt(),
					source.readInt(), source.readInt(), source.readString());
			// The metadata has no constructor argument, so it is read last, after the five values
			// the constructor takes.
			info.mURIMetaData = source.readString();
			return info;
		}

		@Override
		public AVTransportInfo[] newArray(int size) {
			return new AVTransportInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mNumTracks);
		dest.writeInt(mMediaType);
		dest.writeInt(cur_track);
		dest.writeInt(mInstanceID);
		dest.writeString(track_uri);
		dest.writeString(mURIMetaData);
	}
}
