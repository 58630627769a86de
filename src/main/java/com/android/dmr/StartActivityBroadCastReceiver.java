/*
 * Turns a broadcast that carries a transport-info parcelable into a view request. When the action
 * matches CAST_ACTION, it starts BrowserActivity in a new task, passes the same parcelable on
 * under the "videoinfo" key, and uses its track URI as the intent data. It also keeps the
 * receiving context, which the running-task check needs.
 */
package com.android.dmr;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.x.tv.BrowserActivity;

import java.util.List;

import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;

public class StartActivityBroadCastReceiver extends BroadcastReceiver {

	private final String PACKAGE_NAME = "com.x.tv";
	private static String CAST_ACTION = "com.syvovio.dmr.startactvity";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals(CAST_ACTION)) {
			mContext = context;
			Intent mintent = new Intent(context, BrowserActivity.class);
			// A receiver has no activity task of its own, so starting an activity from its context
			// needs FLAG_ACTIVITY_NEW_TASK.
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//BrowserActivity 接受该值
			mintent.putExtra("videoinfo", (Parcelable) intent.getParcelableExtra("videoinfo"));
			AVTransportInfo mediaInfo = intent
					.getParcelableExtra("videoinfo");
			// The extra must be present, since its track_uri is read directly to build the data
			// URI.
			mintent.setData(Uri.parse(mediaInfo.track_uri));
			mintent.setAction(Intent.ACTION_VIEW);
			context.startActivity(mintent);
		}
	}
	/**
	 * 判断应用是否在运行
	 * @return boolean true 运行 ，false，未运行
	 */
	private boolean isAppRunning() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only works after onReceive has set mContext. It scans at most 100 tasks, and a task
		// matches when either its top or its base activity belongs to PACKAGE_NAME.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(PACKAGE_NAME) ||
					info.baseActivity.getPackageName().equals(PACKAGE_NAME)) {
				return true;
			}

		}
		return false;
	}
}
