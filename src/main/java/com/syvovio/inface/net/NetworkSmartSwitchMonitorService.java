/*
 * Watches the Ethernet, Wi-Fi and PPPoE state on a background thread. When the combined state
 * changes, it picks a preferred network type, stores it in secure settings and announces the
 * result as a sticky broadcast. Broadcast receivers registered at construction write shared fields
 * (menu state, P2P state, third-party app mode, Wi-Fi connection and device flags). The polling
 * loop reads these fields to decide whether it may act. A separate scan path checks Wi-Fi scan
 * results, and if a usable access point is seen while Wi-Fi stays unconnected, it posts a user
 * notification a limited number of times. Callers construct the object, call startMonitoring once,
 * and use the unregister methods to release receivers.
 */
package com.syvovio.inface.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ethernet.EthernetManager;
import android.net.pppoe.PppoeManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the receivers and the polling thread. All coordination between them happens through the
 * instance fields below.
 */
public class NetworkSmartSwitchMonitorService {
	private static final String TAG = "NetworkSmartSwitchMonitor";

	private Context mContext;

	private EthernetManager mEthernetManager;
	private PppoeManager mPppoeManager;
	private WifiManager mWifiManager;
	private ConnectivityManager mConManager;

	/**
	 * Bitmask built by the previous poll. Switching runs only when a new poll yields a different
	 * mask. Because it starts at 0, a first poll with nothing linked or connected (mask 0) posts
	 * nothing.
	 */
	private int oldStatusFlag;

	// network default type settings
	private static final String NETWORK_SELECT = "PROV_network_Select";
	/**
	 * Action of the sticky broadcast sent by postNotification. Its int extra "ETHERNET_state"
	 * carries one of the status codes below.
	 */
	public static final String NETWORK_SMARTSWITCH_STATE_CHANGED_ACTION = "com.syvovio.network.status.smartswitcher";

	/**
	 * Status codes carried in the broadcast. Each outcome of switchNetworkType maps to exactly one
	 * of them.
	 */
	public static final int NETWORK_STATUS_CONNECTED_ONLY_ETHERNET = 241;
	public static final int NETWORK_STATUS_CONNECTED_ONLY_PPPOE = 242;
	public static final int NETWORK_STATUS_CONNECTED_ONLY_WIFI = 243;
	public static final int NETWORK_STATUS_CONNECTED_ETHERNET_AND_WIFI = 244;

	public static final int NETWORK_STATUS_LINKED_ONLY_ETHERNET = 245;
	public static final int NETWORK_STATUS_LINKED_ONLY_WIFI = 246;
	public static final int NETWORK_STATUS_LINKED_ETHERNET_AND_WIFI = 247;

	public static final int NETWORK_STATUS_LINKED_ALL_NOT = 248;

	// for ui menu
	public static final String NETWORK_MESSAGE_FROMUI_ENTERING_ACTION = "com.network.setting.menu.entering";
	public static final String NETWORK_MESSAGE_FROMUI_LEAVING_ACTION = "com.network.setting.menu.leaving";
	public static final String NETWORK_MESSAGE_FROMUI_NETWORKTYPE_CHANGED_ACTION = "com.network.setting.menu.networktype.changed";
	/**
	 * Only the value 1 suppresses switching. The value 2 sets no bit in the mask and is treated
	 * like 0 by the poll.
	 */
	private int nMenuStateChanged; // 0 leaving, 1 entering 2.networkTypechanged

	// for wifi P2p
	public static final String WIFI_P2P_STATE_ENABLED_ACTION = "com.wifip2p.enabled.status.action";

	/**
	 * Set to 1 only when the P2P broadcast carries event 1. While it is 1, the poll records the
	 * mask but makes no decision.
	 */
	private int nWifiP2pStatus;

	// for iptv mode
	public static final String THIRDAPK_ENTERING_BROADCAST_ACTION = "com.syvovio.dmt.thirdapk.entering.action";
	public static final String THIRDAPK_LEAVING_BROADCAST_ACTION = "com.syvovio.dmt.thirdapk.leaving.action";
	public static final String THIRDAPK_CONFIGURENETWORK_BROADCAST_ACTION = "com.syvovio.dmt.thirdapk.configurenework.action";
	/**
	 * Becomes 1 when a third-party app announces entering, and returns to 0 only
	 * IPTV_APK_LEAVING_DELAYTIME after its leaving broadcast. While 1, switching is suppressed.
	 */
	private int nIptvMode;
	private int IPTV_APK_LEAVING_DELAYTIME = 10000; // 10s

	/**
	 * Wait before the first poll, giving system services time to come up after boot.
	 */
	private int SYSTEM_RESTART_DELAYTIME = 21000;// 21s

	/**
	 * Pause between polls. Sleeps inside switchNetworkType add to it.
	 */
	private int NETWORK_MONITOR_THREAD_TIME = 3000; // 3s

	private boolean DBG_INFO_ON = true;

	private PppoeManager.OnRecvMsgListener pppoeOnRecvListener = new PppoeManager.OnRecvMsgListener() {

		@Override
		public void onRecvMsg(int i) {
			if (DBG_INFO_ON) {
				Log.d("NetworkDetect",
						"++++++++++++++++++ Ppppoe received msg  type:" + i);
			}
		}
	};

	// for ap scan
	private BroadcastReceiver mScanReceiver;
	/**
	 * Latest scan results. registerScanReceiver creates it as an empty list, and each results
	 * broadcast replaces it.
	 */
	List<ScanResult> mWifiscanResultList;
	/**
	 * Access points must be strictly stronger than this value to count: -75 qualifies, -80 does
	 * not.
	 */
	public static final int WIFI_SIGNAL_LEVEL_MIN = -80; // dBm, as ScanResult.level

	// for wifi connect status
	public static final String WIFI_DEVICE_PLUGIN_ACTION = "com.wifidevice.plugin.status.action";

	public static final String WIFI_DEVICE_PLUGOUT_ACTION = "com.wifidevice.plugout.status.action";
	private BroadcastReceiver mWifiConnectStatusReceiver;
	/**
	 * Becomes true on the first failure or not-connected broadcast, so the failure-triggered scan
	 * happens once. Only a plug-out resets it.
	 */
	private boolean bWifiFailureBroadcastFirst = false;
	/**
	 * Starts at -1. It is 1 after a plug-out and 3 after a plug-in or a finished scan. The value 1
	 * blocks the failure scan, and only the value 3 allows the delayed notification.
	 */
	private int nWifiDeviceStatusFlag = -1;
	/**
	 * Set by the connected-OK broadcast and cleared by failure, not-connected and plug-out
	 * broadcasts. It is read by the delayed notification check.
	 */
	private boolean bWifiConnectedStatus = false;

	// for ui menu message receiver
	private BroadcastReceiver mUIMessageReceiver;

	/**
	 * Construction registers all receivers at once, but no polling happens until startMonitoring
	 * is called.
	 */
	public NetworkSmartSwitchMonitorService(Context context) {
		mContext = context;
		oldStatusFlag = 0;
		nMenuStateChanged = 0;
		nWifiP2pStatus = 0;
		nIptvMode = 0;
		initNetworkManager();
	}

	/**
	 * Each call starts a new thread that loops forever, so calling it twice doubles the polling.
	 */
	public void startMonitoring() {
		Thread thread = new Thread(new NetworkMonitorThread());
		thread.start();
	}

	/**
	 * The managers are fetched before the receivers are registered, because the receivers use
	 * mWifiManager when broadcasts arrive.
	 */
	private void initNetworkManager() {
		mEthernetManager = (EthernetManager) mContext
				.getSystemService(Context.ETHERNET_SERVICE);
		mPppoeManager = PppoeManager.getInstance();

		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		mConManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// for ui menu message receiver
		registerNetworkUIMessageReceiver();

		// for wifi connect status message receiver
		registerWifiConnectStatusReceiver();

		// for wifi ap scan mesaage receiver
		registerScanReceiver();

	}

	private boolean detectPppoeNetworkEnabled() {
		String username, passwd;

		username = readSettingStrData(NetworkDataDef.NETWORK_DIAL_ACCOUNT, "");
		passwd = readSettingStrData(NetworkDataDef.NETWORK_DIAL_PASSWORD, "");

		mPppoeManager.connectPppoe(username, passwd);

		return false;

	}

	/**
	 * Returns the connected state of the first entry whose type name equals typeName exactly. It
	 * returns false whenever there is no active network, since both the active info and the full
	 * array must be non-null before any entry is examined.
	 */
	private boolean detectConnectedNetworkType(String typeName) {
		String tempTypeName;
		boolean bIsAvalible, bIsConnected;
		ConnectivityManager connectivityManager;
		NetworkInfo networkInfo;
		NetworkInfo[] tempNetInfo;

		connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		networkInfo = connectivityManager.getActiveNetworkInfo();
		tempNetInfo = connectivityManager.getAllNetworkInfo();

		if ((tempNetInfo != null) && (networkInfo != null)) {
			for (int i = 0; i < tempNetInfo.length; i++) {
				tempTypeName = tempNetInfo[i].getTypeName();
				if (tempTypeName.equals(typeName)) {
					bIsAvalible = tempNetInfo[i].isAvailable();
					bIsConnected = tempNetInfo[i].isConnected();

					if (DBG_INFO_ON) {
						Log.d(TAG, " @@@@@@@@@@@@@@@ networkInfo[ " + i
								+ "] isAvailable:" + bIsAvalible
								+ ",bIsConnect:" + bIsConnected);
					}

					// first network of the requested type decides the result
					return tempNetInfo[i].isConnected();
				}
			}
		} else {
			if (DBG_INFO_ON) {
				Log.d(TAG, " @@@@@@@@@@@@@@@ networkInfo array is null!!! ");
			}
		}

		return false;
	}

	/**
	 * Only a result of -1 counts as not linked. Every other return value means a Wi-Fi device is
	 * present.
	 */
	private boolean detectWifiNetworkEnabled() {
		int r;
		r = android.net.wifi.VendorWifi.wifi0Check(mWifiManager);
		return (r == -1) ? false : true;

	}

	/**
	 * Reports whether the eth0 link is up. As a side effect of the check, when the link is up and
	 * the manager's state is not 2, Ethernet is re-enabled.
	 */
	private boolean detectEthernetNetworkEnabled() {
		boolean bLinked;
		bLinked = mEthernetManager.getLinkStatus("eth0");
		if (bLinked) {
			if (mEthernetManager.getState() != 2) {
				mEthernetManager.setEnabled(true);
			}
		} else {
			return false;
		}
		return true;
	}

	// nType: 0 ethernet, 1 wifi, 2 pppoe
	private void saveNetworkType(int nType) {
		// Values saved here are read back by the failure branches of switchNetworkType to decide
		// which interface to re-enable.
		saveSettingIntData(NETWORK_SELECT, nType);
	}

	private void saveSettingStrData(String key, String value) {
		Settings.Secure.putString(mContext.getContentResolver(), key, value);
	}

	/**
	 * A missing key yields strDefault, so callers never receive null unless they pass it.
	 */
	private String readSettingStrData(String key, String strDefault) {
		String value = Settings.Secure.getString(mContext.getContentResolver(), key);
		return (value == null) ? strDefault : value;
	}

	private void saveSettingIntData(String key, int value) {
		Settings.Secure.putInt(mContext.getContentResolver(), key, value);
	}

	private int readSettingIntData(String key, int nDefault) {
		return Settings.Secure.getInt(mContext.getContentResolver(), key,
				nDefault);
	}

	/**
	 * Runs on every poll. It gathers link and connection state, packs it with the suppression
	 * flags into a mask, and acts only when the mask changed and no suppression flag is set. Link
	 * presence chooses one of four cases, and the connection state chooses the preference, the
	 * saved type and the broadcast code.
	 */
	private void switchNetworkType() {
		int nNetworkType;
		boolean bPppoeConnected, NEtherntTypeLinked, WifiLinked;
		boolean bPppoeConnecting;
		boolean bWifiConnected, bEthernetConnected;

		// Setting NET_STATE to 0 disables all switching. An absent key defaults to 1, so switching
		// stays enabled.
		int value = Settings.Secure.getInt(mContext.getContentResolver(),
				"NET_STATE", 1);
		if (value == 0) {
			return;
		}

		WifiLinked = detectWifiNetworkEnabled();
		NEtherntTypeLinked = detectEthernetNetworkEnabled();
		bWifiConnected = detectConnectedNetworkType("WIFI");
		bEthernetConnected = detectConnectedNetworkType("ETH");

		// PPPoE state is compared against exact status strings, and any other status counts as
		// neither connected nor connecting.
		bPppoeConnected = (mPppoeManager.getPppoeStatus()
				.equals("connected") == true) ? true : false;
		bPppoeConnecting = (mPppoeManager.getPppoeStatus()
				.equals("connecting") == true) ? true : false;

		if (DBG_INFO_ON) {
			Log.d(TAG, " ====EthernetConnect:" + bEthernetConnected
					+ ", bWifiConnect:" + bWifiConnected + ", NEtherntTypeLinked:"
					+ NEtherntTypeLinked + ", WifiLinked:" + WifiLinked
					+ ", bPppoeConnected:" + bPppoeConnected);
		}

		// Bit layout: 0 Ethernet linked, 1 Wi-Fi linked, 2 Ethernet connected, 3 Wi-Fi connected,
		// 4 PPPoE connected, 5 menu open, 6 P2P on, 7 third-party mode. For example, Ethernet
		// linked and connected gives 1|4 = 5; opening the menu makes it 5|32 = 37.
		int statusFlag = 0;
		statusFlag |= ((NEtherntTypeLinked == true) ? 1 : 0) << 0;
		statusFlag |= ((WifiLinked == true) ? 1 : 0) << 1;
		statusFlag |= ((bEthernetConnected == true) ? 1 : 0) << 2;
		statusFlag |= ((bWifiConnected == true) ? 1 : 0) << 3;
		statusFlag |= ((bPppoeConnected == true) ? 1 : 0) << 4;

		statusFlag |= ((nMenuStateChanged == 1) ? 1 : 0) << 5;
		statusFlag |= ((nWifiP2pStatus == 1) ? 1 : 0) << 6;
		statusFlag |= ((nIptvMode == 1) ? 1 : 0) << 7;

		if (DBG_INFO_ON) {
			Log.d(TAG, "===statusFlag:  " + statusFlag + ", oldFlag:"
					+ oldStatusFlag + ",MenuStateChanged:" + nMenuStateChanged
					+ "WifiP2pStatus:" + nWifiP2pStatus + ", iptvMode:"
					+ nIptvMode);
		}

		// menu entering or p2p enabled or iptvmode is not detected network
		if ((oldStatusFlag == statusFlag) || (nMenuStateChanged == 1)
				|| (nWifiP2pStatus == 1) || (nIptvMode == 1)) {

			// The mask is recorded even when suppressed. When the menu closes, 37 drops back to 5,
			// which differs from the stored value, so a fresh decision runs.
			oldStatusFlag = statusFlag;
			return;
		}

		oldStatusFlag = statusFlag;

		// The four branches are mutually exclusive on the two link bits: Ethernet only, Wi-Fi
		// only, both, or neither.
		if ((NEtherntTypeLinked == true) && (WifiLinked == false)) // only linked
																	// netherent
		{
			if (bEthernetConnected) {
				if (bPppoeConnected) {
					if (DBG_INFO_ON) {
						Log.d("NetworkDetect",
								"+=======Ethernet is connected  PPPOE mode successfully! ============1");
					}
					saveNetworkType(2);
					postNotification(NETWORK_STATUS_CONNECTED_ONLY_PPPOE);
				} else {
					if (DBG_INFO_ON) {
						Log.d("NetworkDetect",
								"+====Ethernet is connected  ETHERNET mode successfully! ============2");
					}
					saveNetworkType(0);
					postNotification(NETWORK_STATUS_CONNECTED_ONLY_ETHERNET);
				}

				// The Ethernet preference is used for both plain Ethernet and PPPoE over Ethernet.
				mConManager
						.setNetworkPreference(ConnectivityManager.TYPE_ETHERNET);
			} else {

				// While PPPoE is still connecting, nothing is saved or broadcast. Because the mask
				// is already stored, the next decision waits for a bit to change, for example bit
				// 4 when PPPoE connects.
				if (bPppoeConnecting == true) {

					if (DBG_INFO_ON) {
						Log.d("NetworkDetect",
								"+======  PPPOE  is connecting ... ============");
					}
				} else {
					if (DBG_INFO_ON) {
						Log.d("NetworkDetect",
								"+==============Ethernet is connected failure! ============3");
					}
					// If the saved type was Wi-Fi (1), it is switched back to Ethernet and
					// Ethernet is re-enabled. Saved types 0 and 2 are left alone.
					nNetworkType = readSettingIntData(NETWORK_SELECT, 0);
					if (nNetworkType == 1) {
						saveNetworkType(0);
						mEthernetManager.setEnabled(true);
					}
					postNotification(NETWORK_STATUS_LINKED_ONLY_ETHERNET);
				}
			}
		} else if ((WifiLinked == true) && (NEtherntTypeLinked == false)) // only
																			// Wifi
																			// linked
		{
			if (bWifiConnected) {
				if (DBG_INFO_ON) {
					Log.d("NetworkDetect",
							"+=====WIFI is connected  WIFI mode successfully! ============4");
				}
				mConManager
						.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
				postNotification(NETWORK_STATUS_CONNECTED_ONLY_WIFI);
				saveNetworkType(1);

			} else {
				// This sleep blocks the monitor thread for 5 s, so no polling happens meanwhile.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Wi-Fi is turned on if it is off, otherwise a scan is started. The scan results
				// flow into ScanFinishReceiver.
				if (mWifiManager.isWifiEnabled() == false) {
					mWifiManager.setWifiEnabled(true);
				} else {
					mWifiManager.startScan();
				}
				saveNetworkType(1);

				if (DBG_INFO_ON) {
					Log.d("NetworkDetect2013-0906",
							"+==============WIFI is connected  failure! Not configured ============5");
				}
				postNotification(NETWORK_STATUS_LINKED_ONLY_WIFI);
			}

		} else if ((NEtherntTypeLinked == true) && (WifiLinked == true)) {
			// The saved type is read here but used only in the branch where neither interface is
			// connected.
			nNetworkType = readSettingIntData(NETWORK_SELECT, 0);
			if (bEthernetConnected && bWifiConnected) {
				if (DBG_INFO_ON) {
					Log.d("NetworkDetect",
							"+==============WIFI and Ethernet all connected successfully! ============6");
				}
				// When both are connected, an existing Wi-Fi preference is kept. Otherwise
				// Ethernet wins, and the saved type records 2 when PPPoE is up.
				if (mConManager.getNetworkPreference() == ConnectivityManager.TYPE_WIFI) {
					saveNetworkType(1);
					mConManager
							.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
				} else {
					if (bPppoeConnected)
						saveNetworkType(2);
					else
						saveNetworkType(0);
					mConManager
							.setNetworkPreference(ConnectivityManager.TYPE_ETHERNET);
				}

				postNotification(NETWORK_STATUS_CONNECTED_ETHERNET_AND_WIFI);
			} else if (bEthernetConnected) {
				if (DBG_INFO_ON) {
					Log.d("NetworkDetect",
							"+==============WIFI and Ethernet all linked, Ethernet connected successfully! ============7");
				}
				if (bPppoeConnected)
					saveNetworkType(2);
				else
					saveNetworkType(0);

				mConManager
						.setNetworkPreference(ConnectivityManager.TYPE_ETHERNET);

				postNotification(NETWORK_STATUS_CONNECTED_ONLY_ETHERNET);
			} else if (bWifiConnected) {
				saveNetworkType(1);
				if (DBG_INFO_ON) {
					Log.d("NetworkDetect",
							"+==============WIFI and Ethernet all linked, WIFI connected successfully! ============8");
				}
				mConManager
						.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
				postNotification(NETWORK_STATUS_CONNECTED_ONLY_WIFI);
			} else {
				if (DBG_INFO_ON) {
					Log.d("NetworkDetect",
							"+==============WIFI and Ethernet all linked,  connected failure!=========9");
				}
				// With nothing connected, saved type 1 re-enables Wi-Fi and scans after 5 s, and 0
				// re-enables Ethernet. Type 2 touches neither interface but still posts the
				// status.
				if (nNetworkType == 1) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mWifiManager.setWifiEnabled(true);
					mWifiManager.startScan();
				} else if (nNetworkType == 0) {
					mEthernetManager.setEnabled(true);
				}
				postNotification(NETWORK_STATUS_LINKED_ETHERNET_AND_WIFI);
			}

		} else if ((NEtherntTypeLinked == false) && (WifiLinked == false)) {
			if (DBG_INFO_ON) {
				Log.d("NetworkDetect",
						"+===============No network Device connected! ============10");
			}

			postNotification(NETWORK_STATUS_LINKED_ALL_NOT);
		}
	}

	/**
	 * Sticky, so receivers that register later still get the last status. Each new post replaces
	 * the previous one.
	 */
	private void postNotification(int nEvent) {
		Intent intent;
		intent = new Intent(NETWORK_SMARTSWITCH_STATE_CHANGED_ACTION);
		intent.addFlags(134217728);
		intent.putExtra("ETHERNET_state", nEvent);
		mContext.sendStickyBroadcast(intent);
	}

	// for ui menu message receiver
	private void registerNetworkUIMessageReceiver() {

		// The null check keeps repeated calls from registering the same receiver twice.
		if (mUIMessageReceiver == null) {
			mUIMessageReceiver = new NetworkUIMessageReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NETWORK_MESSAGE_FROMUI_ENTERING_ACTION);
			intentFilter.addAction(NETWORK_MESSAGE_FROMUI_LEAVING_ACTION);
			intentFilter
					.addAction(NETWORK_MESSAGE_FROMUI_NETWORKTYPE_CHANGED_ACTION);
			intentFilter.addAction(WIFI_P2P_STATE_ENABLED_ACTION);
			intentFilter.addAction(WIFI_DEVICE_PLUGIN_ACTION);
			intentFilter.addAction(WIFI_DEVICE_PLUGOUT_ACTION);

			intentFilter.addAction(THIRDAPK_ENTERING_BROADCAST_ACTION);
			intentFilter.addAction(THIRDAPK_LEAVING_BROADCAST_ACTION);

			mContext.registerReceiver(mUIMessageReceiver, intentFilter);
		}

	}

	/**
	 * The field is cleared in finally even if unregistering throws, so a later register call can
	 * create a fresh receiver.
	 */
	public void unregisterNetworkUIMessageReceiver() {
		try {
			if (mUIMessageReceiver != null) {
				mContext.unregisterReceiver(mUIMessageReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mUIMessageReceiver = null;
		}

	}

	/**
	 * Only updates shared fields. The polling thread reacts to them on its next tick.
	 */
	private class NetworkUIMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DBG_INFO_ON) {

				Log.d("NetworkDetect",
						"1++++++++++++++++++Broadcast intent name:"
								+ intent.getAction());
			}
			if (intent.getAction().equals(NETWORK_MESSAGE_FROMUI_ENTERING_ACTION)) {
				nMenuStateChanged = 1;
			} else if (intent.getAction().equals(
					NETWORK_MESSAGE_FROMUI_LEAVING_ACTION)) {
				nMenuStateChanged = 0;
			} else if (intent.getAction().equals(
					NETWORK_MESSAGE_FROMUI_NETWORKTYPE_CHANGED_ACTION)) {
				nMenuStateChanged = 2;
			} else if (intent.getAction().equals(THIRDAPK_ENTERING_BROADCAST_ACTION)) {
				nIptvMode = 1;
			} else if (intent.getAction().equals(THIRDAPK_LEAVING_BROADCAST_ACTION)) {

				// The reset of nIptvMode runs 10 s later on a Handler bound to the thread that
				// handles this broadcast.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (DBG_INFO_ON) {
							Log.d(TAG, "+++Leaving apk: delay 10s ++++");
						}
						nIptvMode = 0;
					}
				}, IPTV_APK_LEAVING_DELAYTIME);

			} else if (intent.getAction().equals(WIFI_P2P_STATE_ENABLED_ACTION)) {
				// The int extra "networkInfo" equal to 1 turns P2P suppression on. Any other
				// value, including a missing extra (default 0), turns it off.
				int event = intent.getIntExtra("networkInfo", 0);

				if (DBG_INFO_ON) {
					Log.d("NetworkDetect",
							"2++++++++++++++++++Broadcast intent 's event:"
									+ event);
				}

				if (event == 1)
					nWifiP2pStatus = 1;

				else
					nWifiP2pStatus = 0;

			}
		}
		
	}

	// notification message
	public void sendNotificationMessage() {
		int nCounter = 0;

		if (ServiceManager.getService(Context.NOTIFICATION_SERVICE) == null) {
			if (DBG_INFO_ON) {
				Log.d("NetworkDetect",
						"=========Notification is null!===========2013-08-20");
			}
			do {

				if (ServiceManager.getService(Context.NOTIFICATION_SERVICE) != null) {
					break;
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nCounter++;
				if (nCounter == 5) {
					return;
				}

			} while (true);

		}

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed ID is used, so each post replaces the earlier notification instead of adding
		// another.
		mNotificationManager.notify(17039612, makeNotification());
		if (DBG_INFO_ON) {
			Log.d("NetworkDetect",
					"======================SendNotification Message =============2013-08-20");
		}

	}

	/**
	 * Tapping the notification starts a menu service in another package with the extra MenuSetting
	 * = "MENU_WIFI_SET". The body text comes from a resource ID.
	 */
	public Notification makeNotification() {

		Notification.Builder build = new Notification.Builder(mContext);
		long when = System.currentTimeMillis();

		String strTitle = "Wifi message";
		String strContext = mContext.getResources().getString(17040722);
		String strInfo = "Info";
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName("com.syvovio.menusetting",
				"com.syvovio.menusetting.MenuService");
		notificationIntent.putExtra("MenuSetting", "MENU_WIFI_SET");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getService(mContext, 0,
				notificationIntent, 0);

		build.setWhen(when).setSmallIcon(17301832).setContentTitle(strTitle)
				.setContentText(strContext).setContentInfo(strInfo)
				.setContentIntent(contentIntent);

		return build.getNotification();

	}

	// for ap scan result class
	private class ScanFinishReceiver extends BroadcastReceiver {

		/**
		 * Replaces the stored results and marks the device as present (3), which the delayed
		 * notification check requires. printDebugScanResultList then decides what to do next.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				mWifiscanResultList.clear();
				mWifiscanResultList = mWifiManager.getScanResults();
				nWifiDeviceStatusFlag = 3;

				printDebugScanResultList(mWifiscanResultList);

			} else {
				if (DBG_INFO_ON) {
					Log.d(TAG,
							"==2013-08-21==== scan wireless unknown ======");
				}
			}

		}

	}

	// for scan receiver
	private void registerScanReceiver() {

		// Called at start-up and again on Wi-Fi device plug-in. The guard prevents double
		// registration, and the list is created only once.
		if (mScanReceiver == null) {
			mScanReceiver = new ScanFinishReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mContext.registerReceiver(mScanReceiver, intentFilter);
		}

		if (mWifiscanResultList == null) {
			mWifiscanResultList = new ArrayList<ScanResult>();
		}
	}

	/**
	 * Called on plug-out. The stored result list is kept, and the field is cleared even if
	 * unregistering fails.
	 */
	public void unregisterScanReceiver() {
		try {
			if (mScanReceiver != null) {
				mContext.unregisterReceiver(mScanReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mScanReceiver = null;
		}
	}

	/**
	 * Despite its name, this also drives follow-up work. An access point counts if it has a
	 * non-empty SSID, is not ad hoc ([IBSS] absent from capabilities) and is above
	 * WIFI_SIGNAL_LEVEL_MIN.
	 */
	private void printDebugScanResultList(List<ScanResult> list) {
		boolean bFoundAp = false;
		if (list != null) {
			if (DBG_INFO_ON) {
				Log.d(TAG,
						"=2013-08-21==result List size:" + list.size());
			}
			for (ScanResult result : list) {
				if ((result.SSID != null) && (result.SSID.length() != 0)) {
					if (!result.capabilities.contains("[IBSS]")) {
						if (result.level > WIFI_SIGNAL_LEVEL_MIN) {
							bFoundAp = true;
						}
					}

				}
			}
		}

		if (bFoundAp == true) {
			// check wifi wether connected success
			if (DBG_INFO_ON) {
				Log.d(TAG, "==2013-08-21===Scan ap found!=");
			}

			// After 15 s, if Wi-Fi is still unconnected and the device flag is 3, WIFI_TIPS_TIMES
			// is incremented and a notification is posted while the count is below 5. A stored
			// count of 4 becomes 5 and notifies; at 5 nothing is posted until a connection or
			// plug-out resets the count to 0.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int nCounter = 0;

					if ((bWifiConnectedStatus == false)
							&& (nWifiDeviceStatusFlag == 3)) {
						nCounter = readSettingIntData("WIFI_TIPS_TIMES", 0);
						if (nCounter < 5) {
							nCounter++;
							saveSettingIntData("WIFI_TIPS_TIMES", nCounter);
							sendNotificationMessage();
						}
					}
					if (DBG_INFO_ON) {
						Log.d(TAG,
								"==2013-08-21========Wifi is Connected Status:= "+ bWifiConnectedStatus +"times:"+nCounter);
					}

				}
			}, 15000);

		} else if (bFoundAp == false) {
			if (DBG_INFO_ON) {
				Log.d(TAG,
						"==2013-08-21===Scan ap not found, restart scanning=");
			}

			// Re-enables Wi-Fi and rescans after 10 s. Fresh results return through
			// ScanFinishReceiver, so this repeats every scan cycle while no access point
			// qualifies.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG,
							"==2013-09-09===Scan ap not found, restart scanning=");
					mWifiManager.setWifiEnabled(true);
					mWifiManager.startScan();
				}
			}, 10000);

		}
	}

	// for wifi connect status receiver
	private class WifiConnectStatusReceiver extends BroadcastReceiver {

		/**
		 * Handles five custom Wi-Fi status actions, keeping the connection and device flags that
		 * gate scanning and notifications.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if ((intent.getAction().equals("android.net.wifi.connectfailure.syvovio.Action"))
					|| (intent.getAction().equals("android.net.wifi.notconnected.syvovio.Action"))) {
				// Scans only on the first failure since the last plug-out, only when the device is
				// not marked unplugged, and only when no scan results exist yet.
				if ((nWifiDeviceStatusFlag != 1)
						&& (bWifiFailureBroadcastFirst == false)) {
					if (mWifiscanResultList.size() == 0) {
						mWifiManager.startScan();
					}
					if (DBG_INFO_ON) {
						Log.d(TAG,
								"+++++++++++++++get Wifi connected Status Broadcast: WIFI_CONNECTFAILURE ++++++++");
					}
				}
				bWifiFailureBroadcastFirst = true;
				bWifiConnectedStatus = false;
			} else if (intent.getAction().equals("android.net.wifi.connectedOK.syvovio.Action")) {
				if (DBG_INFO_ON) {
					Log.d(TAG,
							"+++++++++++++get Wifi connected Status Broadcast: WIFI_CONNECTEDOK ++++++++++++");
				}
				// Resetting the tip counter lets a later disconnection produce up to five
				// notifications again.
				bWifiConnectedStatus = true;
				saveSettingIntData("WIFI_TIPS_TIMES", 0);
			} else if (intent.getAction().equals("android.net.wifi.device.plugin.syvovio.Action")) {

				if (DBG_INFO_ON) {
					Log.d(TAG,
							"++++++++get Wifi connected Status Broadcast: WIFI_DEVICE_PLUGIN!+++++++");
				}
				nWifiDeviceStatusFlag = 3;
				// Restores the scan receiver that a previous plug-out removed.
				registerScanReceiver();

			} else if (intent.getAction().equals("android.net.wifi.device.plugout.syvovio.Action")) {

				if (DBG_INFO_ON) {
					Log.d(TAG,
							"======get Wifi connected Status Broadcast: WIFI_DEVICE_PLUGOUT! ======");
				}
				bWifiFailureBroadcastFirst = false;
				// Marking the device unplugged (1) blocks failure scans and delayed notifications
				// until the next plug-in.
				nWifiDeviceStatusFlag = 1;
				bWifiConnectedStatus = false;
				saveSettingIntData("WIFI_TIPS_TIMES", 0);
				unregisterScanReceiver();

			}

		}

	}

	/**
	 * Listens for the five custom Wi-Fi actions. The guard avoids registering the receiver twice.
	 */
	private void registerWifiConnectStatusReceiver() {

		if (mWifiConnectStatusReceiver == null) {
			mWifiConnectStatusReceiver = new WifiConnectStatusReceiver();
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("android.net.wifi.notconnected.syvovio.Action");
			intentFilter.addAction("android.net.wifi.connectfailure.syvovio.Action");
			intentFilter.addAction("android.net.wifi.connectedOK.syvovio.Action");
			intentFilter.addAction("android.net.wifi.device.plugin.syvovio.Action");
			intentFilter.addAction("android.net.wifi.device.plugout.syvovio.Action");
			mContext.registerReceiver(mWifiConnectStatusReceiver, intentFilter);
		}

	}

	public void unregisterWifiConnectStatusReceiver() {

		try {
			if (mWifiConnectStatusReceiver != null) {
				mContext.unregisterReceiver(mWifiConnectStatusReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mWifiConnectStatusReceiver = null;
		}

	}

	// network detect thread
	class NetworkMonitorThread implements Runnable {

		/**
		 * Waits SYSTEM_RESTART_DELAYTIME once, then calls switchNetworkType every
		 * NETWORK_MONITOR_THREAD_TIME forever. Interruption is only logged and never ends the
		 * loop.
		 */
		@Override
		public void run() {
			if (DBG_INFO_ON) {
				Log.d("BootReceiver",
						"++++++++++=============== 2012-12-17  Network status monitor thread starting +++++++++++++");
			}

			try {
				Thread.sleep(SYSTEM_RESTART_DELAYTIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			while (true) {
				switchNetworkType();
				try {
					Thread.sleep(NETWORK_MONITOR_THREAD_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
