/*
 * Decides for each page download whether to refuse it, report it as already there or pending,
 * resume a stored task, or queue a new one. It tells the user with a toast in every case.
 */
package com.x.download;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.common.HintToast;
import com.x.downloadmanager.DownloadManager;
import com.x.downloadmanager.DownloadRequest;
import com.x.downloadmanager.DownloadState;
import com.x.downloadmanager.XDownloadManager;
import com.x.tv.R;

import java.io.File;

import cworld.webkit.DownloadListener;

/**
 * Takes the downloads that pages start into the download manager. The files go to the public
 * Download folder; an unfinished task for the same file is resumed instead of added again.
 */
public class PageDownloadListener implements DownloadListener {

	private final Context mContext;

	public PageDownloadListener(Context context) {
		mContext = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
			hint(R.string.cannot_download, CommonConstantDefine.HINTTOAST_WARNING);
			return;
		}
		String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
		// The file name is guessed from the URL, the Content-Disposition header and the MIME type,
		// and placed in the Download folder.
		DownloadRequest request = new DownloadRequest(url, folder, URLUtil.guessFileName(url, contentDisposition, mimetype));
		if (new File(request.getDestUri()).exists()) {
			hint(R.string.download_already_exists_toast, CommonConstantDefine.HINTTOAST_WARNING);
			return;
		}
		DownloadManager manager = XDownloadManager.getDownloadManager();
		// Looks for an unfinished task with the same destination; if several match, the last one
		// returned replaces the new request.
		for (DownloadRequest task : manager.query("status!=?", new String[] { DownloadState.COMPLETE.name() }, null)) {
			if (task.getDestUri().equals(request.getDestUri()))
				request = task;
		}
		DownloadState state = request.getDownloadStatus();
		// A fresh request has id 0 and is always queued. A stored one is queued again only when
		// paused or failed, and enqueue then resumes it from its partial file.
		if (request.getId() != 0 && state != DownloadState.PAUSE && state != DownloadState.ERROR) {
			hint(R.string.download_pending, CommonConstantDefine.HINTTOAST_WARNING);
			return;
		}
		manager.enqueue(request);
		hint(R.string.download_start_toast, CommonConstantDefine.HINTTOAST_OK);
	}

	private void hint(int text, int flag) {
		HintToast.showHintToast(mContext, mContext.getString(text), flag);
	}
}
