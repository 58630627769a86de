/*
 * Collects file names through push and downloads them in one pass with start; needDownload tells
 * the caller whether a pass is worth running.
 */
package com.x.ad;

import android.content.Context;

import com.x.utils.XLog;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Queue of ad files to fetch from the ad server (ADInfo.AD_URL, or the system property
 * "com.x.tv.ad_url") into the app's files directory under the same names.
 */
public class DownloadFiles {
	private static final String TAG = "DownloadFiles";
	private List<String> mFiles = new ArrayList<String>();
	/** Does the fetching: ADInfoDownload.DownTask.downloadfile writes one URL to one file. */
	private ADInfoDownload.DownTask mTask;

	public DownloadFiles(Context context) {
		mTask = new ADInfoDownload(context).new DownTask();
	}

	public void push(String file) {
		mFiles.add(file);
	}

	public boolean needDownload() {
		return !mFiles.isEmpty();
	}

	/**
	 * Downloads every queued file on the calling thread (ADInfoDownload calls it from its
	 * background task) and empties the queue. A failed file is logged and skipped.
	 */
	public void start() {
		// The URL is the base followed directly by the file name, with no separator added.
		String base = System.getProperty("com.x.tv.ad_url", ADInfo.AD_URL);
		List<String> files = new ArrayList<String>(mFiles);
		// The queue is emptied before downloading, so a failed file is only tried again if it is
		// pushed again.
		mFiles.clear();
		for (String file : files) {
			try {
				mTask.downloadfile(new URL(base + file), file);
			} catch (IOException e) {
				XLog.e(TAG, "download " + file + " failed: " + e);
			}
		}
	}
}
