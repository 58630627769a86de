/*
 * Receives the broadcasts that a download notification sends and acts on them. The list action
 * opens the downloads screen. The open action asks DownloadOpenFile for an intent for the file
 * path in the data URI and starts it when there is one. The hide action cancels the notification;
 * any other action does nothing.
 */
package com.x.tv;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.x.download.DownLoadsActivity;
import com.x.download.DownloadNotification;
import com.x.download.DownloadOpenFile;

/**
 * Handles a tap on, or the dismissal of, a download notification (see DownloadNotification).
 * The long extra "id" is the download's id, which is also its notification id.
 */
public class OpenDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		long id = intent.getLongExtra("id", -1);
		if (DownloadNotification.ACTION_LIST.equals(action)) {
			Intent list = new Intent(context, DownLoadsActivity.class);
			// A receiver's context has no activity task, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(list);
		} else if (DownloadNotification.ACTION_OPEN.equals(action)) {
			Uri data = intent.getData();
			Intent open = data == null ? null : DownloadOpenFile.openFile(data.getPath());
			if (open != null) {
				context.startActivity(open);
			}
		} else if (DownloadNotification.ACTION_HIDE.equals(action)) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is narrowed to int: ids up to Integer.MAX_VALUE map one to one, and a missing
			// extra gives -1.
			nm.cancel((int) id);
		}
	}
}
