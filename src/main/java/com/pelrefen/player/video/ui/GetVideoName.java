/*
 * Cleans one name at a time, in a fixed order. It strips any path up to the last slash or
 * backslash, strips a known video extension at the end, cuts at the first site separator, trims,
 * and then looks for the first episode mark. The result of the last call is kept in
 * mTitleWithoutIndex, so getTitleWithoutIndex answers for the most recent getTitleWithIndex only.
 */
package com.pelrefen.player.video.ui;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cleans a video's name for the title bar: drops a folder path and a file extension, and a site
 * suffix such as " - Watch online - Site". getTitleWithIndex keeps an episode mark ("第3集",
 * "EP03", "S01E02") with the title; getTitleWithoutIndex then gives the title alone.
 */
public class GetVideoName {
	private static final Pattern EXTENSION = Pattern.compile(
			"\\.(mp4|m4v|mkv|avi|flv|f4v|rm|rmvb|wmv|mov|mpg|mpeg|ts|3gp|webm|m3u8)$",
			Pattern.CASE_INSENSITIVE);
	/** " - ", " | ", " _ " or a full-width bar, after which a site's own words follow. */
	private static final Pattern SITE_SEPARATOR = Pattern.compile("\\s+[-_|–—]\\s+|[|｜]");
	private static final Pattern EPISODE = Pattern.compile(
			"(第\\s*[0-9零一二三四五六七八九十百千]+\\s*[集期话回部季])"
			+ "|((?<![A-Za-z])[Ss]\\d{1,2}\\s*[Ee]\\d{1,3}(?!\\d))"
			+ "|((?<![A-Za-z])(?:[Ee][Pp]?|[Ee]pisode)\\s*\\.?\\s*\\d{1,4}(?!\\d))");

	private String mTitleWithoutIndex = null;

	public GetVideoName(Context context) {
	}

	/**
	 * Returns the title up to and including its episode mark, or null when the name has none.
	 * The title without the mark is kept for getTitleWithoutIndex either way. When index is not
	 * null the episode mark is appended to it.
	 */
	public String getTitleWithIndex(String videoName, StringBuilder index) {
		// Cleared first so that a null name does not leave the previous call's title behind.
		mTitleWithoutIndex = null;
		if (videoName == null) {
			return null;
		}
		String name = videoName.trim();
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		// A name that ends in a slash keeps its whole text instead of becoming empty.
		if (slash >= 0 && slash < name.length() - 1) {
			name = name.substring(slash + 1);
		}
		name = EXTENSION.matcher(name).replaceFirst("");
		Matcher separator = SITE_SEPARATOR.matcher(name);
		// Only the first separator counts, and one at the very start is ignored so the name is not
		// cut to nothing: "Show - Watch online - Site" becomes "Show".
		if (separator.find() && separator.start() > 0) {
			name = name.substring(0, separator.start());
		}
		name = name.trim();

		Matcher episode = EPISODE.matcher(name);
		if (!episode.find()) {
			mTitleWithoutIndex = name.isEmpty() ? null : name;
			return null;
		}
		// drop what joined the title to the mark, as in "Friends.S01E02"
		String title = name.substring(0, episode.start()).replaceAll("[\\s._\\-]+$", "");
		mTitleWithoutIndex = title.isEmpty() ? null : title;
		if (index != null) {
			index.append(episode.group());
		}
		// For "Friends.S01E02.mkv" this returns "Friends.S01E02", appends "S01E02" to index and
		// keeps "Friends" as the title without the mark.
		return name.substring(0, episode.end()).trim();
	}

	/**
	 * The title of the last getTitleWithIndex call without its episode mark, or null if none.
	 */
	public String getTitleWithoutIndex() {
		return mTitleWithoutIndex;
	}
}
