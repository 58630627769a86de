/*
 * Turns a count of seconds into a clock string, hh:mm:ss for video and mm:ss for audio, padding
 * each field under 10 with a leading zero.
 */
package com.pelrefen.common;

public class StringTimeFormatter {
	
	private static String FORMAT_VIDEO_TIME = "%02d:%02d:%02d";
	private static String FORMAT_AUDIO_TIME = "%02d:%02d";

	public static String stringForTime(int time, String format) {
		int totalSeconds = time;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		// Hours are not wrapped: 3725 gives 01:02:05 for video, while audio drops the hour and
		// shows 02:05.
		int hours = totalSeconds / 3600;

		String timeStr = "";
		// The format strings only choose the layout here; they are never passed to String.format.
		if (format.equalsIgnoreCase(FORMAT_VIDEO_TIME)) {
			if (hours < 10) {
				timeStr = "0" + hours + ":";
			} else {
				// At 100 hours or more, every digit is printed, for example 360000 gives
				// 100:00:00.
				timeStr = hours + ":";
			}
		}

		if (minutes < 10) {
			timeStr = timeStr + "0" + minutes + ":";
		} else {
			timeStr = timeStr + minutes + ":";
		}
			

		if (seconds < 10) {
			timeStr = timeStr + "0" + seconds;
		} else {
			timeStr = timeStr + seconds;
		}
		
		return timeStr;
	}

	public static String stringForVideoTime(int time) {
		return stringForTime(time, FORMAT_VIDEO_TIME);
	}

	public static String stringForAudioTime(int time) {
		return stringForTime(time, FORMAT_AUDIO_TIME);
	}

}
