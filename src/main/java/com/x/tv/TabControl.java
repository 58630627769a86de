/*
 * Keeps the ordered list of tabs and the index of the current one; the index starts at 0 and
 * nothing here changes it, so the first tab stays current.
 */
package com.x.tv;

import android.content.Context;

import java.util.ArrayList;

/**
 * The browser's tabs. It opens with one tab, the current one.
 */
public class TabControl {

	private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private int mCurrentTab = 0;

	TabControl(Context context) {
		mTabs.add(new Tab(context));
	}

	public int getTabCount() {
		return mTabs.size();
	}

	public Tab getTab(int position) {
		return mTabs.get(position);
	}

	Tab getCurrentTab() {
		return mTabs.get(mCurrentTab);
	}
}
