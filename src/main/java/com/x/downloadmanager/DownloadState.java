/*
 * Lists the states a download request can move through, idle through deletion.
 */
package com.x.downloadmanager;

public enum DownloadState {
	IDLE,
	STARTING,
	START,
	PAUSE,
	COMPLETE,
	ERROR,
	DELETE
}
