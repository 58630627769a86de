package com.x.tv.ui;

import android.app.Activity;

/**
 * History list; started for result, it returns the chosen URL.
 */
public class HistoryActivity extends Activity {
}
