/*
 * Three list view kinds; DownloadsAdapter's constructor stores the one passed in.
 */
package com.x.download;

public enum DownloadViewType {
	WORKING,
	FINISH,
	INIT
}
