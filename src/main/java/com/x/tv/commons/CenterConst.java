/*
 * Integer codes and string keys used by the media screens. The adapter codes and request codes
 * each form a separate numbered group.
 */
package com.x.tv.commons;

public class CenterConst {
	public static final  String CONST_FILE_STRING = "file://";
	public static final String LOCAL_PATH_LIST = "localpathlist";
	public static final String LOCAL_DLNAURI_LIST = "dlnaurilist";
	/**
	 * The adapter codes run from 0 to 10, and each is used once, so a new adapter code needs 11 or
	 * higher to stay distinct.
	 */
	public static final int PICTURE_ADAPTER = 0;
	public static final int PICTURE_GALLERY_ADAPTER = 1;
	public static final int MOVIE_ADAPTER = 2;
	public static final int MUSIC_ADAPTER = 3;
	public static final int SPACE_PICTURE_DETAIL_ADAPTER = 4;
	public static final int SPACE_PICTURE_ADAPTER = 5;
	public static final int SPACE_MUSIC_ADAPTER = 6;
	public static final int SPACE_MOVIE_ADAPTER = 7;
	public static final int MESSAGE_PICTURE = 8;
	public static final int PICTURE_ADAPTER1 = 9;
	public static final int SPACE_PAGE_ADAPTER = 10;
	public static final String CWORLD_MUSIC_PLAY_STRING = "cworld music player";
	/**
	 * The two request codes differ by one, so a result handler can tell a space picture request
	 * from a local picture request.
	 */
	public static final int REQUEST_SPACE_PICCODE = 771;
	public static final int REQUEST_LOCAL_PICCODE = 772;
}
