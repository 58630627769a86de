/*
 * Maps a downloaded file to a view intent whose MIME type comes from the file's extension.
 */
package com.x.download;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Builds the intent that opens a downloaded file in the app that handles its type.
 */
public class DownloadOpenFile {

	private static final String MIME_APK = "application/vnd.android.package-archive";

	/**
	 * path is a file path or a file:// URI. Returns an ACTION_VIEW intent typed by the file's
	 * extension (an APK goes to the package installer), or null when the file is missing or its
	 * type is unknown.
	 */
	public static Intent openFile(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String name = file.getName();
		// Takes the text after the last dot, lower-cased: "Movie.MP4" gives "mp4". A name with no
		// dot gives the whole name, which MimeTypeMap then has to recognize.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mime = extension.equals("apk") ? MIME_APK
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mime == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime);
		return intent;
	}
}
