/*
 * Stores bookmarks and browsing history in two SQLite tables of the same shape: url as primary
 * key, plus title and a time in milliseconds. Every static entry point opens its own helper, runs
 * one statement or query and closes the helper in finally, so no connection outlives a call. The
 * primary key sets the duplicate rules: a repeated bookmark is ignored, while a repeated history
 * entry replaces the old row. Reads come back as BrowserBookmarksAdapterItem lists for the list
 * screens.
 */
package com.x.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks and visited pages, one small SQLite table each, keyed by URL.
 */
public class BrowserStore extends SQLiteOpenHelper {

	private static final String DB_NAME = "browser.db";
	private static final String BOOKMARKS = "bookmarks";
	private static final String HISTORY = "history";

	private BrowserStore(Context context) {
		// The application context is held so the helper does not keep an activity alive.
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + BOOKMARKS + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE " + HISTORY + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds a bookmark; false when the URL is already bookmarked.
	 */
	public static boolean addBookmark(Context context, String title, String url) {
		BrowserStore store = new BrowserStore(context);
		try {
			// With CONFLICT_IGNORE, the insert returns -1 when the url already exists, and that is
			// how a duplicate is reported; the old title and time stay.
			return store.getWritableDatabase().insertWithOnConflict(BOOKMARKS, null, values(title, url),
					SQLiteDatabase.CONFLICT_IGNORE) != -1;
		} finally {
			store.close();
		}
	}

	/**
	 * Records a visit: a page visited again moves to the top with its new title.
	 */
	public static void addHistory(Context context, String title, String url) {
		BrowserStore store = new BrowserStore(context);
		try {
			// CONFLICT_REPLACE deletes the old row and inserts a new one with the current time, so
			// the page sorts first under time DESC; it also gets a new rowid.
			store.getWritableDatabase().insertWithOnConflict(HISTORY, null, values(title, url),
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			store.close();
		}
	}

	/** Deletes the bookmark, or the history entry, of url; with a null url, all of them. */
	public static void delete(Context context, boolean bookmark, String url) {
		BrowserStore store = new BrowserStore(context);
		try {
			// A null where clause deletes every row of the chosen table.
			store.getWritableDatabase().delete(bookmark ? BOOKMARKS : HISTORY, url == null ? null : "url = ?",
					url == null ? null : new String[] { url });
		} finally {
			store.close();
		}
	}

	/** Gives the bookmark of url a new title. */
	public static void setBookmarkTitle(Context context, String url, String title) {
		BrowserStore store = new BrowserStore(context);
		try {
			ContentValues values = new ContentValues();
			values.put("title", title);
			// The time is not touched, so the bookmark keeps its place in the list.
			store.getWritableDatabase().update(BOOKMARKS, values, "url = ?", new String[] { url });
		} finally {
			store.close();
		}
	}

	/** Bookmarks in the order they were added. */
	public static List<BrowserBookmarksAdapterItem> getBookmarks(Context context) {
		// rowid breaks ties between rows stored in the same millisecond, keeping insertion order.
		return query(context, BOOKMARKS, "time ASC, rowid ASC");
	}

	/** Visited pages, the latest first. */
	public static List<BrowserBookmarksAdapterItem> getHistory(Context context) {
		return query(context, HISTORY, "time DESC, rowid DESC");
	}

	private static ContentValues values(String title, String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", title != null && title.length() > 0 ? title : url);
		values.put("time", System.currentTimeMillis());
		return values;
	}

	private static List<BrowserBookmarksAdapterItem> query(Context context, String table, String order) {
		List<BrowserBookmarksAdapterItem> items = new ArrayList<BrowserBookmarksAdapterItem>();
		BrowserStore store = new BrowserStore(context);
		try {
			// Columns are requested in this order, so below, index 0 is the title and index 1 is
			// the url.
			Cursor c = store.getReadableDatabase().query(table, new String[] { "title", "url" },
					null, null, null, null, order);
			try {
				while (c.moveToNext()) {
					BrowserBookmarksAdapterItem item = new BrowserBookmarksAdapterItem();
					item.title = c.getString(0);
					item.url = c.getString(1);
					items.add(item);
				}
			} finally {
				c.close();
			}
		} finally {
			store.close();
		}
		return items;
	}
}
