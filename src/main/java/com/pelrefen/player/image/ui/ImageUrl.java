/*
 * One lazily created instance holds all the lists, and every instance method locks on it. Setters
 * store copies of what they are given, and getLocalImageUrlArray builds a fresh list. The DLNA and
 * space getters hand out the stored lists themselves. Because a setter replaces the list rather
 * than filling it, a caller holding an earlier result keeps the old list and sees new pictures
 * only by calling the getter again.
 */
package com.pelrefen.player.image.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds, for the whole process, the pictures the picture player shows: local files (type 31), the
 * DLNA caster's big and small URLs and rotations (type 33), and the space lists (types 32, 35).
 * Sources fill it before starting the player, which then reads it.
 */
public class ImageUrl {
	private static ImageUrl sInstance;

	private ArrayList<HashMap<String, String>> mLocalImages = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> mDlnaBigUrls = new ArrayList<String>();
	private ArrayList<String> mDlnaSmallUrls = new ArrayList<String>();
	private ArrayList<Integer> mDlnaRotate = new ArrayList<Integer>();
	// Nothing in this app fills the space lists, so they stay empty.
	private final ArrayList<String> mSpaceBigUrls = new ArrayList<String>();
	private final ArrayList<String> mSpaceSmallUrls = new ArrayList<String>();

	private ImageUrl() {
	}

	/**
	 * Sources call this with player false, players with true; both get the one shared instance.
	 */
	public static synchronized ImageUrl getInstance(Context context, boolean player) {
		// Locked on the class, so two first calls on different threads still create only one
		// instance.
		if (sInstance == null) {
			sInstance = new ImageUrl();
		}
		return sInstance;
	}

	/**
	 * Each map describes one local picture under the keys "filePath", "thumb_filepath" and
	 * "fileName".
	 */
	public synchronized void setLocalImagePath(ArrayList<HashMap<String, String>> list) {
		// The copy means later changes to the caller's list do not reach the player, and storing
		// an empty list for null means the getters never return null.
		mLocalImages = (list == null) ? new ArrayList<HashMap<String, String>>()
				: new ArrayList<HashMap<String, String>>(list);
	}

	/**
	 * A new list of the local pictures' "filePath" values, in order; the caller may change it.
	 */
	public synchronized ArrayList<String> getLocalImageUrlArray() {
		ArrayList<String> paths = new ArrayList<String>(mLocalImages.size());
		for (HashMap<String, String> map : mLocalImages) {
			// A null entry yields a null path at the same position, so indexes in the result still
			// match mLocalImages.
			paths.add(map == null ? null : map.get("filePath"));
		}
		return paths;
	}

	public synchronized void setDlnaImagePath(ArrayList<String> bigUrls, ArrayList<String> smallUrls) {
		mDlnaBigUrls = (bigUrls == null) ? new ArrayList<String>() : new ArrayList<String>(bigUrls);
		mDlnaSmallUrls = (smallUrls == null) ? new ArrayList<String>() : new ArrayList<String>(smallUrls);
	}

	/**
	 * Returns the stored list, not a copy; the player takes its size as the picture count.
	 */
	public synchronized ArrayList<String> getDlanBigUrl() {
		return mDlnaBigUrls;
	}

	public synchronized ArrayList<String> getDlanSmarUrl() {
		return mDlnaSmallUrls;
	}

	/**
	 * Rotation in degrees of each DLNA picture, by position; null clears it.
	 */
	public synchronized void setDlanImageRotate(ArrayList<Integer> rotate) {
		mDlnaRotate = (rotate == null) ? new ArrayList<Integer>() : new ArrayList<Integer>(rotate);
	}

	public synchronized ArrayList<Integer> getDlanImageRotate() {
		return mDlnaRotate;
	}

	public synchronized List<String> getSpaceImageBigUrls() {
		return mSpaceBigUrls;
	}

	public synchronized List<String> getSpaceSmarMobleImageUrls() {
		return mSpaceSmallUrls;
	}
}
