/*
 * buildImage decodes twice. A bounds-only pass reads the picture's size, calculateInSampleSize
 * picks a power-of-two subsample from it, and the second pass decodes the pixels at that reduced
 * size.
 */
package com.pelrefen.player.image.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.x.utils.XLog;

/**
 * Bitmap decoding scaled down to the screen.
 */
public class ImageUtils {

	/**
	 * The largest power of two that keeps both decoded sides at or above the requested size.
	 * options must hold the bounds from an inJustDecodeBounds pass.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Example: a 4000x3000 picture for 1000x750 has halves 2000x1500; the sample grows to
			// 2, then to 4 (1000 >= 1000, 750 >= 750), and stops at 4 because 500 < 1000, decoding
			// to 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes a local picture, given as a path or a file:// URI, subsampled for width x height.
	 * Returns null when the file cannot be read or decoded.
	 */
	public static Bitmap buildImage(String path, int width, int height) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		if (path.startsWith("file://")) {
			// Uri.getPath drops the scheme and decodes percent escapes, leaving a plain path that
			// decodeFile accepts.
			path = Uri.parse(path).getPath();
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A missing file or one that is not a picture leaves the bounds unset, so it ends here
			// without the full decode.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			XLog.w("ImageUtils.buildImage out of memory: " + path);
			return null;
		} catch (Exception e) {
			XLog.w("ImageUtils.buildImage " + path + ": " + e);
			return null;
		}
	}
}
