package com.x.tv.ui;

import android.app.Activity;

/**
 * Bookmark list; started for result, it returns the chosen URL.
 */
public class BookmarkActivity extends Activity {
}
