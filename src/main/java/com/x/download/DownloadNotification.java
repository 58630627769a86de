/*
 * Builds and posts status-bar notifications for downloads, one per download, keyed by the download
 * id cast to int. updateActiveNotification posts an ongoing notification whose icon, ticker, text
 * and progress bar follow the request's state. updateCompletedNotification cancels that entry and
 * reposts a dismissible one that also carries a delete intent. Each tap or dismissal sends a
 * broadcast to OpenDownloadReceiver with an action (list, open or hide) chosen by the state and an
 * "id" extra naming the download. The NotificationManager fetched in the constructor is the only
 * state shared between calls.
 */
package com.x.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.x.downloadmanager.DownloadRequest;
import com.x.downloadmanager.DownloadState;
import com.x.tv.OpenDownloadReceiver;
import com.x.tv.R;

public class DownloadNotification {
	private Context mContext;
	private NotificationManager mNotifManager;

	private static final String TAG = "rzy";
	/**
	 * Broadcast actions handed to OpenDownloadReceiver: a COMPLETE download maps to ACTION_OPEN,
	 * DELETE to ACTION_HIDE, and every other state to ACTION_LIST.
	 */
	public static final String ACTION_LIST = "DOWNLOAD_LIST";
	public static final String ACTION_OPEN = "DOWNLOAD_OPEN";
	public static final String ACTION_HIDE = "DOWNLOAD_HIDE";

	public DownloadNotification(Context ctx) {
		mContext = ctx;
		mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns the percentage label, or null when total is zero or negative, so an unknown size
	 * shows no label; e.g. total 2000, current 500 gives 100*500/2000 = 25.
	 */
	private static String buildPercentageLabel(Context context, long total, long current) {
		if (total <= 0)
			return null;

		// Multiplying before dividing keeps integer division from truncating to 0, and the
		// arithmetic stays in long until the int cast.
		final int percent = (int) ((100 * current) / total);
		return context.getString(R.string.DownloadNotification_DownloadPercent, percent);
	}

	/**
	 * Posts or replaces the ongoing notification for this request; ticket must be non-null when
	 * the state is START, because it is compared there without a null check.
	 */
	public void updateActiveNotification(DownloadRequest request, String ticket) {
		String title = request.getTitle();
		// Falls back to the destination file name when the request has no title, so the
		// notification always has a heading.
		if (title == null || title.length() == 0) {
			title = request.getDestFile();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cworld_notify);
		builder.setLargeIcon(bitmap);

		int icon = android.R.drawable.stat_sys_download;
		// A paused download swaps the download arrow for the warning icon; every other state keeps
		// the arrow.
		final boolean paused = (request.getDownloadStatus() == DownloadState.PAUSE);
		if (paused) {
			icon = android.R.drawable.stat_sys_warning;
		}
		builder.setSmallIcon(icon);

		// Ongoing notifications can't be swiped away; setAutoCancel below still removes this one
		// when it is tapped.
		builder.setOngoing(true);
		builder.setWhen(request.getTimeStamp());

		// Every branch below assigns both text and action, so these defaults only matter if a
		// branch is changed.
		String text = null;
		String action = ACTION_LIST;
		if (request.getDownloadStatus() == DownloadState.COMPLETE) {
			// file download finished
			builder.setTicker(title + "已完成下载");
			text = mContext.getString(R.string.DownloadNotification_Downloaded);
			action = ACTION_OPEN;

		} else if (request.getDownloadStatus() == DownloadState.PAUSE) {
			// file download paused
			builder.setTicker(title + "已暂停下载");
			text = mContext.getString(R.string.DownloadingAdapter_Paused);
			action = ACTION_LIST;

		} else if (request.getDownloadStatus() == DownloadState.DELETE) {
			// file download cancelled
			builder.setTicker(title + "已被删除");
			text = mContext.getString(R.string.DownloadNotification_Cancel);
			action = ACTION_HIDE;

		} else if (request.getDownloadStatus() == DownloadState.ERROR) {
			// file download error
			builder.setTicker(title + "下载出错");
			text = mContext.getString(R.string.DownloadingAdapter_Failed);
			action = ACTION_LIST;

		} else if (request.getDownloadStatus() == DownloadState.IDLE) {
			// file download queued
			text = mContext.getString(R.string.DownloadNotification_PrepareForDownload);
			action = ACTION_LIST;

		} else if (request.getDownloadStatus() == DownloadState.START) {
			// file download in-progress
			if (ticket.equalsIgnoreCase("onStart"))
				builder.setTicker(title + "下载开始");
			text = mContext.getString(R.string.DownloadActivity_Downloading);
			action = ACTION_LIST;

			// Determinate bar from total and downloaded byte counts, both narrowed to int.
			builder.setProgress((int) request.getTotalSize(), (int) request.getDownloadSize(), false);
			// Receives null when the total is unknown, which leaves the info slot empty.
			builder.setContentInfo(buildPercentageLabel(mContext, request.getTotalSize(), request.getDownloadSize()));

		} else {
			// any other state
			text = mContext.getString(R.string.DownloadNotification_DownloadManager);
			action = ACTION_LIST;
		}

		builder.setContentTitle(title);
		builder.setContentText(text);

		// touching the notification sends the action to OpenDownloadReceiver
		Intent intent = new Intent(action);
		// The receiver identifies the download by this long "id" extra.
		intent.putExtra("id", request.getId());
		// Explicit component, so the broadcast reaches only OpenDownloadReceiver.
		intent.setClassName(mContext, OpenDownloadReceiver.class.getName());
		// Extras are not part of PendingIntent identity, so the download's id is the requestCode:
		// each notification keeps its own PendingIntent and id extra.
		builder.setContentIntent(PendingIntent.getBroadcast(mContext, (int) request.getId(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT
				));
		// Tapping removes the notification even though it is marked ongoing.
		builder.setAutoCancel(true);

		// add notification
		mNotifManager.notify((int) request.getId(), builder.build());
	}

	/**
	 * Replaces the download's ongoing notification with a non-ongoing one that uses the done icon,
	 * has tap and dismiss intents, and carries the destination URI in both.
	 */
	public void updateCompletedNotification(DownloadRequest request) {
		String title = request.getTitle();
		if (title == null || title.length() == 0) {
			title = request.getDestFile();
		}

		// Removes the ongoing entry under this id before the finished one is posted in its place.
		mNotifManager.cancel((int) request.getId());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cworld_notify);
		builder.setLargeIcon(bitmap);

		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		// Not ongoing, so the user can swipe it away, which fires the delete intent set below.
		builder.setOngoing(false);

		String text = null;
		String action = ACTION_LIST;

		if (request.getDownloadStatus() == DownloadState.COMPLETE) {
			// file download finished
			builder.setTicker(title + "已完成下载");
			text = mContext.getString(R.string.DownloadActivity_Downloaded);
			action = ACTION_OPEN;

		} else if (request.getDownloadStatus() == DownloadState.PAUSE) {
			// file download paused
			builder.setTicker(title + "已暂停下载");
			text = mContext.getString(R.string.DownloadingAdapter_Paused);
			action = ACTION_LIST;

		} else if (request.getDownloadStatus() == DownloadState.DELETE) {
			// file download cancelled
			builder.setTicker(title + "已被删除");
			text = mContext.getString(R.string.DownloadNotification_Deleted);
			action = ACTION_HIDE;

		} else if (request.getDownloadStatus() == DownloadState.ERROR) {
			// file download error
			builder.setTicker(title + "下载出错");
			text = mContext.getString(R.string.UpdateChecker_DownloadFailed);
			action = ACTION_LIST;

		} else if (request.getDownloadStatus() == DownloadState.IDLE) {
			// file download queued
			text = mContext.getString(R.string.DownloadNotification_PrepareForDownload);
			action = ACTION_LIST;

		} else if (request.getDownloadStatus() == DownloadState.START) {
			// file download in-progress
			builder.setTicker(title + "开始下载");
			text = mContext.getString(R.string.DownloadActivity_Downloading);
			action = ACTION_LIST;

		} else {
			// any other state
			text = mContext.getString(R.string.DownloadNotification_DownloadManager);
			action = ACTION_LIST;
		}

		Intent intent = new Intent(action);
		intent.putExtra("id", request.getId());
		intent.setClassName(mContext, OpenDownloadReceiver.class.getName());
		// The destination URI is the intent data, which is part of intent matching, so each
		// destination gets its own PendingIntent despite the shared requestCode 0.
		intent.setData(Uri.parse(request.getDestUri()));

		builder.setWhen(request.getTimeStamp());
		builder.setContentTitle(title);
		builder.setContentText(text);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead
		// of keeping stale ones.
		builder.setContentIntent(PendingIntent.getBroadcast(mContext, 0, // no
																			// requestCode
				intent, PendingIntent.FLAG_UPDATE_CURRENT
				));

		// Sent when the user dismisses the notification; it always uses ACTION_HIDE, whatever the
		// state.
		Intent deleteIntent = new Intent(ACTION_HIDE);
		deleteIntent.putExtra("id", request.getId());
		deleteIntent.setClassName(mContext, OpenDownloadReceiver.class.getName());
		deleteIntent.setData(Uri.parse(request.getDestUri()));
		builder.setDeleteIntent(PendingIntent.getBroadcast(mContext, 0, // no
																		// requestCode
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT
				));

		Notification notification = builder.build();

		Log.d(TAG, "notify comp id " + request.getId());
		// Same id as the cancelled ongoing notification, so one slot per download is kept.
		mNotifManager.notify((int) request.getId(), notification);
	}

	/**
	 * Cancels all notifications posted through this manager.
	 */
	public void clearAll()
	{
		mNotifManager.cancelAll();
	}

}
