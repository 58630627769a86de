/*
 * Keeps one app-wide download manager and notification helper in static fields and routes every
 * download event into notifications. init must run before anything else: it stores the activity,
 * builds a manager limited to three threads and registers the shared listener. The listener
 * refreshes the active notification on start and progress, and switches to the completed
 * notification on pause, error, delete and completion. On completion it also tries to open the
 * downloaded file. Destroy unregisters the listener, clears notifications and drops all three
 * references, so getDownloadManager throws until init runs again.
 */
package com.x.downloadmanager;

import android.app.Activity;
import android.content.Intent;

import com.x.download.DownloadNotification;
import com.x.download.DownloadOpenFile;

public class XDownloadManager {
	private static Activity mContext;
	private static DownloadManager mDownloadManager = null;
	private static DownloadNotification mDownloadNotification = null;

	// Audio, image and video files are not opened automatically; any other file type is.
	private static void openFile(String strPath) {
		// The extension is the text after the last dot, lowercased, so "dir/report.PDF" gives
		// "pdf". With no dot, lastIndexOf gives -1 and the whole path becomes the extension.
		String extension = strPath.substring(strPath.lastIndexOf(".") + 1,
				strPath.length()).toLowerCase();

		if(extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid") ||
				extension.equals("xmf") || extension.equals("ogg") || extension.equals("wav"))
		{
		

		}else if(extension.equals("jpg") || extension.equals("gif") || 
				extension.equals("png") || extension.equals("jpeg") || extension.equals("bmp"))
		{

		}else if(extension.equals("3gp") || extension.equals("mp4") || extension.equals("flv") ||
				extension.equals("mpg") || extension.equals("rm"))
		{
			
		}else
		{
			// A null intent means no opener was built, and no activity is started.
			Intent iOpenFile  = DownloadOpenFile.openFile(strPath);
			if(iOpenFile != null)
			{
				mContext.startActivity(iOpenFile);
			}
		}
	}

	private static final DownloadListener listener = new DownloadListener() {
		public void onStart(DownloadRequest download) {
			download.setTimeStamp(System.currentTimeMillis());
			mDownloadNotification.updateActiveNotification(download, "onStart");
		}

		public void onPause(DownloadRequest download) {
			mDownloadNotification.updateCompletedNotification(download);
		}

		public void onProgress(DownloadRequest download) {
			mDownloadNotification.updateActiveNotification(download, "onProgress");

		}

		public void onError(DownloadRequest download) {
			mDownloadNotification.updateCompletedNotification(download);
		}

		public void onComplete(DownloadRequest download) {
			mDownloadNotification.updateCompletedNotification(download);
			// The destination URI string is passed on as a file path, after the notification
			// update.
			openFile(download.getDestUri());
		}



		public void onDelete(DownloadRequest download) {
			mDownloadNotification.updateCompletedNotification(download);
		}

	};


	public static void init(Activity act) {
		mContext = act;
		mDownloadManager = new DownloadManager.Builder().setContext(mContext).setMaxThread(3).build();
		mDownloadNotification = new DownloadNotification(mContext);
		
		mDownloadManager.addDownloadListener(listener);
	}

	/**
	 * The null checks let this run before init or twice in a row without failing.
	 */
	public static void Destroy() {
		if (mDownloadManager != null) {
			mDownloadManager.removeDownloadListener(listener);
		}
		if (mDownloadNotification != null) {
			mDownloadNotification.clearAll();
		}

		mDownloadManager = null;
		mContext = null;
		mDownloadNotification = null;
	}

	public static DownloadManager getDownloadManager() {
		// Guards against use before init or after Destroy.
		if (mDownloadManager == null)
			throw new IllegalStateException();

		return mDownloadManager;
	}

}
