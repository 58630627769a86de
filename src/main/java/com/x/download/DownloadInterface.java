/*
 * Declares what a download page provides: its view, show, hide and back handling, delete-mode
 * transitions, select-all, and per-request update, error and completion notices.
 */
package com.x.download;

import android.view.View;

import com.x.downloadmanager.DownloadRequest;

public interface DownloadInterface {

	View getView();

	boolean onManager();

	void onDelete();

	void onHide();

	void onShow();

	boolean onBack();

	void onUpdate(DownloadRequest request);

	void onError(DownloadRequest request);

	void onComplete(DownloadRequest request);

	void onEnterDeleting();

	void onExitDeleting();

	void onSelectAll();

}
