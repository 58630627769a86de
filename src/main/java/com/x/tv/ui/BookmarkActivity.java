/*
 * Shows the stored bookmarks in a list and returns the chosen page's URL to the caller as the
 * result data. The list code is shared: HistoryActivity calls showPages with its own list view,
 * data and row layout, so both screens pick and return a page the same way.
 */
package com.x.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.x.tv.BrowserBookmarksAdapterItem;
import com.x.tv.BrowserStore;
import com.x.tv.R;

import java.util.List;

/**
 * Bookmark list; started for result, it returns the chosen URL.
 */
public class BookmarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_activity_layout);
		showPages(this, (ListView) findViewById(R.id.bookmarks_list), BrowserStore.getBookmarks(this),
				R.layout.bookmarks);
	}

	/**
	 * Lists the pages, one row each (title and URL); choosing one returns its URL as the result
	 * data and closes the screen.
	 */
	static void showPages(final Activity activity, ListView list, List<BrowserBookmarksAdapterItem> pages,
			final int rowLayout) {
		// Both screens look up the same id empty in their own layout for the view shown when there
		// are no rows.
		list.setEmptyView(activity.findViewById(R.id.empty));
		list.setAdapter(new ArrayAdapter<BrowserBookmarksAdapterItem>(activity, rowLayout, pages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows scrolled off screen are reused; only the two texts are set again.
				View row = convertView != null ? convertView
						: activity.getLayoutInflater().inflate(rowLayout, parent, false);
				BrowserBookmarksAdapterItem page = getItem(position);
				((TextView) row.findViewById(R.id.title)).setText(page.title);
				((TextView) row.findViewById(R.id.url)).setText(page.url);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BrowserBookmarksAdapterItem page = (BrowserBookmarksAdapterItem) parent.getItemAtPosition(position);
				// Uri.parse keeps the URL text, and BrowserActivity reads it back with
				// getDataString.
				activity.setResult(RESULT_OK, new Intent().setData(Uri.parse(page.url)));
				activity.finish();
			}
		});
		// Focus goes to the list, so the remote's keys move through the rows at once.
		list.requestFocus();
	}
}
