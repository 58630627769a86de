package com.x.ad;

import android.content.Context;

import com.x.utils.XLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Queue of ad files to fetch from the ad server (ADInfo.AD_URL, or the system property
 * "com.x.tv.ad_url") into the app's files directory under the same names.
 */
public class DownloadFiles {
	private static final String TAG = "DownloadFiles";
	private Context mContext;
	private List<String> mFiles = new ArrayList<String>();

	public DownloadFiles(Context context) {
		mContext = context;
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
		String base = System.getProperty("com.x.tv.ad_url", ADInfo.AD_URL);
		List<String> files = new ArrayList<String>(mFiles);
		mFiles.clear();
		for (String file : files) {
			try {
				downloadfile(new URL(base + file), file);
			} catch (IOException e) {
				XLog.e(TAG, "download " + file + " failed: " + e);
			}
		}
	}

	/**
	 * The same steps as ADInfoDownload.DownTask.downloadfile (private to that task): GET the URL
	 * and write the body to the private file filename.
	 */
	private void downloadfile(URL url, String filename) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			c.setRequestMethod("GET");
			c.connect();
			is = c.getInputStream();
			fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] bReader = new byte[1024];
			int ilen;
			while ((ilen = is.read(bReader)) > 0) {
				fos.write(bReader, 0, ilen);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			c.disconnect();
		}
	}
}
