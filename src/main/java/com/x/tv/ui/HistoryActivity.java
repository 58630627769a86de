/*
 * Opens the history list through BookmarkActivity.showPages, so it shares the row handling and
 * returns the chosen URL the same way; BrowserStore.getHistory supplies the rows newest first.
 */
package com.x.tv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.x.tv.BrowserStore;
import com.x.tv.R;

/**
 * History list, the latest visit first; started for result, it returns the chosen URL.
 */
public class HistoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity_layout);
		BookmarkActivity.showPages(this, (ListView) findViewById(R.id.list), BrowserStore.getHistory(this),
				R.layout.history_item);
	}
}
