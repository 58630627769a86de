/*
 * Holds the state of one download task: source URI, destination folder and file name, total and
 * downloaded sizes, status and a time stamp. The volatile fields are written by download workers
 * and read from other threads without locking, so each read sees the latest single value; the
 * sizes are separate writes and may come from different moments. Identity rests on mId alone.
 */
package com.x.downloadmanager;

import java.io.File;

/**
 * One download task: where it comes from, where it goes and how far it got. DownloadManager
 * keeps a single live object per task and its workers update it in place.
 */
public class DownloadRequest {
	// 0 until the task is enqueued and stored.
	long mId;
	String mTitle;
	String mSrcUri;
	String mDestPath;
	String mDestFile;
	volatile long mTotalSize;
	volatile long mDownloadSize;
	volatile DownloadState mStatus = DownloadState.IDLE;
	volatile long mTimeStamp;

	/**
	 * srcUri is fetched into the file destFile in the folder destPath; the title is the file name.
	 */
	public DownloadRequest(String srcUri, String destPath, String destFile) {
		mSrcUri = srcUri;
		mDestPath = destPath;
		mDestFile = destFile;
		mTitle = destFile;
	}

	public long getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The file name. */
	public String getDestFile() {
		return mDestFile;
	}

	/** The folder. */
	public String getDestPath() {
		return mDestPath;
	}

	/** The full path of the finished file. */
	public String getDestUri() {
		// Joins folder and name with the platform separator, e.g. folder "/sdcard/dl" and file
		// "a.mp4" give "/sdcard/dl/a.mp4".
		return new File(mDestPath, mDestFile).getPath();
	}

	public String getSrcUri() {
		return mSrcUri;
	}

	/** Bytes in all; 0 while unknown. */
	public long getTotalSize() {
		return mTotalSize;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public DownloadState getDownloadStatus() {
		return mStatus;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		mTimeStamp = timeStamp;
	}

	/**
	 * Two requests are the same task when their ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadRequest)) {
			return false;
		}
		// Only the id counts, so requests not yet stored all have id 0 and equal one another.
		return mId == ((DownloadRequest) o).mId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, e.g. id 0x100000002
		// gives 1 ^ 2 = 3; it agrees with equals because both read only mId.
		return (int) (mId ^ (mId >>> 32));
	}
}
