/*
 * Holds one lyric line with its start and end times in milliseconds; a playback time belongs to it
 * when it lies between the two, both ends included.
 */
package com.pelrefen.player.audio.lyrics;

public class Sentence {
	private String mContent;
	private long mStartTime;
	private long mEndTime;

	public Sentence(String content, long start, long end) {
		mContent = content;
		mStartTime = start;
		mEndTime = end;
	}

	public Sentence(String content, long start) {
		// The end defaults to 0, so isInSentence is false for any start above 0 until an end is
		// set.
		this(content, start, 0);
	}

	public Sentence(String content) {
		this(content, 0, 0);
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long start) {
		mStartTime = start;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long end) {
		mEndTime = end;
	}

	public boolean isInSentence(long msec) {
		return msec >= mStartTime && msec <= mEndTime;
	}

	public String getContent() {
		return mContent;
	}

	public long getDuring() {
		return mEndTime - mStartTime;
	}

	@Override
	public String toString() {
		return "{" + mStartTime + " [" + mContent + "] " + mEndTime + "}";
	}
}
