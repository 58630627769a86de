/*
 * Each callback gets the live task object that DownloadManager also updates, so its fields may
 * change while a callback reads them.
 */
package com.x.downloadmanager;

/**
 * Receives the state changes of download tasks. DownloadManager calls these on its worker or
 * caller threads, each after the request's status has been set.
 */
public interface DownloadListener {

	void onStart(DownloadRequest request);

	void onPause(DownloadRequest request);

	void onProgress(DownloadRequest request);

	void onError(DownloadRequest request);

	void onComplete(DownloadRequest request);

	void onDelete(DownloadRequest request);

}
