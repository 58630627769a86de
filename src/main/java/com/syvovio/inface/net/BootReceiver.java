/*
 * Starts monitoring on every broadcast it receives, without checking the intent's action.
 */
package com.syvovio.inface.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the network smart-switch monitor once the TV has booted. */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is passed so the monitor does not hold the receiver's
		// short-lived context.
		new NetworkSmartSwitchMonitorService(context.getApplicationContext()).startMonitoring();
	}
}
