/*
 * Plain holder for one bookmark row's thumbnail, title, url and folder flags.
 */
package com.x.tv;

import android.graphics.drawable.BitmapDrawable;

public class BrowserBookmarksAdapterItem {
	
	public BitmapDrawable thumbnail;
	public CharSequence title;
	public String url;
	public boolean is_folder;
	public boolean has_thumbnail;
}
