/*
 * Acts as a DLNA/UPnP media renderer for a service: it finds the device's IPv4 address, brings up
 * an UpnpRenderer with retries, and tears it down or re-creates it as connectivity broadcasts
 * arrive. Controller commands reach RenderListenner from the renderer. Custom JSON messages and
 * plain SetAVTransportURI calls both pick a media type, swap in the matching DmrListener subclass,
 * and post a JUDGE_BROWSER_LAUNCH message to mHandler, which starts the image, audio, video or
 * web-page player. Play, seek, pause, next and previous go to the current DmrListener. The
 * listeners report time, duration and state back through setTimePosition, setMediaDuration and
 * setPlayerState. mDmrListener, curMediaType, mShareUrl and videoName are read on both the
 * callback side and the handler side.
 */
package com.valdalor.browser.dmr;

import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MEDIATYPE_ANCHOR;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MEDIATYPE_AUDIO;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MEDIATYPE_IMAGE;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MEDIATYPE_NET_VIDEO;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MEDIATYPE_OTHER;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MEDIATYPE_VIDEO;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MSG_DMC_SEND_VOICE;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MSG_DMC_SET_MEDIATYPE_URLS;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MSG_DMC_SET_VIDEO_MEDIATYPE;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.MSG_DMR_RESET_POSITION;
import static com.pelrefen.player.media.bar.MediaBarConstantDefine.SOURCETYPE_DEVICE;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.valdalor.browser.data.VideoInfo;
import com.pelrefen.acquisition.DataAcquisitionConstant;
import com.pelrefen.acquisition.VideoDataAcquisition;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.pelrefen.player.image.ui.ImageUrl;
import com.pelrefen.player.video.ui.MediaPlayerFactory;
import com.x.tv.R;
import com.x.utils.XLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.cybergarage.upnp.std.av.controller.UpnpController;
import org.cybergarage.upnp.std.av.player.ConstantData;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.cybergarage.upnp.std.av.renderer.IRendererActionListener;
import org.cybergarage.upnp.std.av.renderer.UpnpRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DlnaRender {
	public static final String BROWSER_LAUNCH_ACTION = "com.android.browser.started";
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * What-codes posted to mHandler by this class; they only need to differ from one another.
	 */
	private static final int DELAY_TO_PLAY_FILE = 10007;
	private static final int DESTROY_UPNP = 10000;
	public static final String HANDLE_VOICE_ACTION = "com.x.tv.voice.result.handle";
	private static final int HANDLE_VOICE_MESSAGE = 10008;
	private static final int INIT_UPNP = 10001;
	private static final int JUDGE_BROWSER_LAUNCH = 10003;
	public static final String REMOTE_MOUSE_ACTION = "com.x.tv.voice.remotemouse.handle";
	public static final String REMOTE_MOUSE_ACTION_TYPE = "remotemouseact";
	public static final String REMOTE_MOUSE_EXTRAINFO_X = "xpos";
	public static final String REMOTE_MOUSE_EXTRAINFO_Y = "ypos";
	private static final int URL_EMPTY = 10002;
	public static final String VOICE_ORDER_STRING = "VoiceOrderString";
	/**
	 * Written from connectivity broadcasts: true when an active network exists. Being static, it
	 * is shared by every instance, and it decides whether a stop is reported to the renderer for
	 * video sessions.
	 */
	public static boolean mNetStatus = false;
	private final String PACKAGE_NAME = "com.x.tv";
	private DmrService mContext;
	/**
	 * The current session type as collapsed by setMediaType: network video is stored as
	 * MEDIATYPE_VIDEO and unknown types as MEDIATYPE_OTHER. Incoming types are compared against it
	 * to decide whether a new listener is needed.
	 */
	private int curMediaType = MEDIATYPE_OTHER;
	/**
	 * Handler for the current media session; null when idle. It is replaced by setMediaType and
	 * cleared by RenderListenner.OnStop.
	 */
	private DmrListener mDmrListener;
	/**
	 * Null until initRupnp succeeds, and null again after destroyRupnp.
	 */
	private UpnpRenderer mUpnpRender = null;
	private String mLocalIp = "";
	private boolean mIsTopActivity;
	private boolean mIsAppRunning;
	private IntentFilter intentFilterNet = null;
	private BroadcastReceiver mDataReceiverNet = null;
	/**
	 * Set around DeInitRenderInstance so that an overlapping destroy, which polls it through
	 * waitForLock, skips the teardown.
	 */
	private boolean mLockFlag = false;
	/**
	 * Set when a voice command arrives while the app has no running task; the
	 * BROWSER_LAUNCH_ACTION broadcast then replays mVoiceInfo and clears this flag.
	 */
	private boolean mNotHandleVoiceFlag = false;
	private String mVoiceInfo;
	/**
	 * Last position accepted by setTimePosition, reset to 0 whenever a session is stopped. While
	 * it holds -1, -2 or -3, setTimePosition ignores new times.
	 */
	private int lastCurTime = 0;
	/**
	 * URL of the current share: videoUrl or the first of urls for JSON messages, or the raw URI
	 * for SetAVTransportURI. OnPlay reports it, and the anchor and voice paths open it.
	 */
	private String mShareUrl;
	private String videoName;
	/**
	 * Built with the no-argument Handler constructor, so its messages run on the looper of the
	 * thread that creates this object. Renderer init and teardown and player launches therefore
	 * happen there, not inside the renderer callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DESTROY_UPNP:
				destroyRupnp(true);
				break;
			case INIT_UPNP:
				initRupnp();
				break;
			// Relays the voice command text to any receiver of HANDLE_VOICE_ACTION, tagged with
			// this package's name.
			case HANDLE_VOICE_MESSAGE:
				String voiceInfo = (String) msg.obj;
				Intent voiceIntent = new Intent();
				voiceIntent.setAction(HANDLE_VOICE_ACTION);
				voiceIntent.putExtra(VOICE_ORDER_STRING, voiceInfo);
				voiceIntent.putExtra("pkgname", mContext.getPackageName());
				mContext.sendBroadcast(voiceIntent);
				break;
			// Launches the player that matches msg.arg1. arg2 carries the start index, and obj
			// carries the payload built by RenderListenner.OnMessage: a rotation list, a MusicInfo
			// list, a VideoInfo list, an AVTransportInfo or the voice text.
			case JUDGE_BROWSER_LAUNCH:
				int type = msg.arg1;

				// Both checks query the running tasks when the message is handled, not when it was
				// posted.
				mIsAppRunning = isAppRunning();
				mIsTopActivity = isTopActivity();
				String packageName = mContext.getPackageName();
				// parsePictureShareInfos reads the URLs already stored on mDmrListener, so setUrls
				// must run before this message is handled; OnMessage calls it before sending.
				if (type == MEDIATYPE_IMAGE) {
					// pictures
					parsePictureShareInfos();
					ImageUrl.getInstance(mContext, false)
							.setDlanImageRotate(
									(ArrayList<Integer>) msg.obj);
					MediaPlayerFactory.startPicturePlayer(
							mContext, msg.arg2, SOURCETYPE_DEVICE);
				} else if (type == MEDIATYPE_AUDIO
						&& mDmrListener != null) {
					// music
					MediaPlayerFactory.startLocalAudioPlayer(mContext,
							(ArrayList<MusicInfo>) msg.obj, msg.arg2,
							((DmrAudioListener) mDmrListener).getSeekTimeInitValue());
				} else if ((type == MEDIATYPE_VIDEO || type == MEDIATYPE_NET_VIDEO)) {
					// 4: local video, 5: network video
					if (msg.obj instanceof AVTransportInfo) {
						// A single-URL share: the URI is mShareUrl, and videoName is the field set
						// by the same OnMessage call.
						AVTransportInfo mediaInfo = (AVTransportInfo) msg.obj;
						if (type == MEDIATYPE_VIDEO) {
							MediaPlayerFactory.startLocalVideoPlayer(mContext, videoName,
									mediaInfo.getURI(), mediaInfo.cur_track);
						} else {
							MediaPlayerFactory.startNetVideoPlayer(mContext, videoName, 
									mediaInfo.getURI(), mediaInfo.cur_track);
						}
					} else if (type == MEDIATYPE_VIDEO) {
						// A list built from a non-empty urls array, so get(0) exists; only that
						// first entry carries the requested seek time.
						ArrayList<VideoInfo> mList = (ArrayList<VideoInfo>) msg.obj;
						MediaPlayerFactory.startLocalVideoPlayer(mContext, mList,
								msg.arg2, mList.get(0).getCurrenTime());
					}
				} else if (type == MSG_DMC_SEND_VOICE) {
					// voice command
					Message message = new Message();
					message.what = HANDLE_VOICE_MESSAGE;
					message.obj = msg.obj;
					// If the app is in front, the command is relayed at once. Otherwise the
					// browser activity is started, and the relay either follows after 200 ms when
					// a task already exists or waits for the BROWSER_LAUNCH_ACTION broadcast when
					// none does.
					if (mIsTopActivity) {
						mHandler.sendMessage(message);
					} else {
						if (!mIsAppRunning)
							mNotHandleVoiceFlag = true;
						else
							mHandler.sendMessageDelayed(message, 200L);
						ComponentName componetName = new ComponentName(
								packageName, packageName + ".BrowserActivity");

						Intent intent = new Intent();
						intent.setComponent(componetName);
						if ((mShareUrl != null) && mShareUrl.startsWith("http://")) {
							intent.setData(Uri.parse(mShareUrl));
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						mContext.startActivity(intent);
					}
				} else if (type == MEDIATYPE_ANCHOR) {
					// web page
					MediaPlayerFactory.openAnchorInNewPage(mContext, mShareUrl);
				}
				break;
			case DELAY_TO_PLAY_FILE:
				mDmrListener.OnPlay();
				break;
			}
		}
	};

	/**
	 * Initialises the renderer synchronously, which can block for roughly 12.5 s in the worst case
	 * through the sleeps in initRupnp. It then registers for connectivity, video-data and
	 * browser-launch broadcasts; destroy must be called to unregister.
	 */
	public DlnaRender(DmrService context) {
		mContext = context;
		// Init upnp
		initRupnp();

		mDataReceiverNet = new NetDisconnentBroadcastReceiver();
		mContext.registerReceiver(mDataReceiverNet, getIntentFilterNet());

	}

	/**
	 * Does nothing while a renderer exists. It polls getHostIp every 500 ms until the address is
	 * usable, stopping after 21 reads (20 sleeps, 10 s), then waits 2 s more. InitRenderInstance
	 * is tried up to six times, 100 ms apart. If every try fails, mUpnpRender stays null so a
	 * later INIT_UPNP can retry.
	 */
	private void initRupnp() {
		if (mUpnpRender == null) {
			int num = 0;
			mLocalIp = getHostIp();
			while (mLocalIp == null || mLocalIp.equals("")
					|| mLocalIp.equals("0.0.0.0")) {
				mLocalIp = getHostIp();
				num++;
				if (num > 20)
					break;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			XLog.d("dmr IP:::" + mLocalIp);
			// Reached with whatever the last poll returned; only a null address skips renderer
			// creation.
			if (mLocalIp != null) {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mUpnpRender = new UpnpRenderer();
				num = 0;
				boolean success = false;
				while (!success) {
					success = mUpnpRender.InitRenderInstance(new RenderListenner());
					num++;
					if (num > 5)
						break;
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				XLog.d("upnprender init " + success);
				if (!success)
					mUpnpRender = null;
			}
		}
	}

	/**
	 * Waits through waitForLock for any other teardown to finish. If mLockFlag is still set after
	 * that wait, this call returns and leaves the renderer in place.
	 */
	void destroyRupnp(boolean showErrFlag) {
		if (mUpnpRender != null) {
			waitForLock();
			if (!mLockFlag) {
				mLockFlag = true;
				mUpnpRender.DeInitRenderInstance();
				mLockFlag = false;
				mUpnpRender = null;
			}
		}
	}

	// Get host IP
	private String getHostIp() {
		// Scans interfaces whose names start with eth, wlan or tiwlan and keeps the last IPv4
		// address seen, so the interface enumerated later wins when several are up. Any exception
		// is logged and the Wi-Fi DHCP address is used instead.
		String hostIp = null;
		try {
			Enumeration nis = NetworkInterface.getNetworkInterfaces();
			if (nis != null) {

				while (nis.hasMoreElements()) {
					NetworkInterface ni = (NetworkInterface) nis.nextElement();
					if (ni.getName().startsWith("eth")
							|| ni.getName().startsWith("wlan")
							|| ni.getName().startsWith("tiwlan")) {
						Enumeration ias = ni.getInetAddresses();
						while (ias.hasMoreElements()) {
							InetAddress ia = (InetAddress) ias.nextElement();
							if (ia instanceof Inet4Address) {
								hostIp = ia.getHostAddress();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (hostIp == null)
			hostIp = getLocalIpAddress();
		return hostIp;
	}

	private String getLocalIpAddress() {
		WifiManager wifi_service = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();

		return Formatter.formatIpAddress(dhcpInfo.ipAddress);
	}

	public UpnpRenderer getRender() {
		return this.mUpnpRender;
	}

	/**
	 * Collapses the incoming type, then builds a fresh listener for it. Leaving an audio session
	 * first stops the audio listener; MEDIATYPE_OTHER keeps the previous listener. Example:
	 * NET_VIDEO with seek 30 gives a DmrVideoListener with seek 30 and isLocalMediaFlag false.
	 */
	private void setMediaType(int mediaType, int seekTime, String videoName) {
		boolean isLocalMediaFlag = false;
		switch (mediaType) {
		case MEDIATYPE_ANCHOR:
		case MEDIATYPE_IMAGE:
		case MEDIATYPE_AUDIO:
			curMediaType = mediaType;
			break;
		case MEDIATYPE_VIDEO:
			// No break: local video falls through to share the MEDIATYPE_VIDEO assignment, keeping
			// isLocalMediaFlag true only for this case.
			isLocalMediaFlag = true;
		case MEDIATYPE_NET_VIDEO:
			curMediaType = MEDIATYPE_VIDEO;
			break;
		default:
			curMediaType = MEDIATYPE_OTHER;
		}
		switch (curMediaType) {
		case MEDIATYPE_ANCHOR:
			stopAudioThread();
			mDmrListener = new DmrAnchorListener(mContext, this);
			break;
		case MEDIATYPE_IMAGE:
			stopAudioThread();
			mDmrListener = new DmrImageListener(mContext, this);
			break;
		case MEDIATYPE_AUDIO:
			mDmrListener = new DmrAudioListener(mContext, this, seekTime);
			break;
		case MEDIATYPE_VIDEO:
			stopAudioThread();
			mDmrListener = new DmrVideoListener(mContext, this, seekTime, videoName, isLocalMediaFlag);
			break;
		default:
			break;
		}
	}

	/**
	 * Only an audio listener is stopped on a type switch; image, anchor and video listeners are
	 * simply replaced here.
	 */
	private void stopAudioThread() {
		if(mDmrListener != null && mDmrListener instanceof DmrAudioListener) {
			mDmrListener.OnStop();
		}
	}
	
	public DmrListener getDmrLisenter() {
		return this.mDmrListener;
	}

	/**
	 * Posts DESTROY_UPNP when there is no active network and INIT_UPNP otherwise, so teardown and
	 * re-creation run on the handler. INIT_UPNP does nothing while a renderer already exists, so
	 * repeated broadcasts are harmless.
	 */
	private void getActiveNetwork(Context context) {
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();
				if (aActiveInfo == null) {
					mNetStatus = false;
					mHandler.sendEmptyMessage(DESTROY_UPNP);
				} else {
					mNetStatus = true;
					mHandler.sendEmptyMessage(INIT_UPNP);
				}
			}
		}
	}

	/**
	 * Built once and cached. It covers connectivity changes,
	 * DmrVideoListener.GET_VIDEO_DATA_ACTION and BROWSER_LAUNCH_ACTION, which releases a deferred
	 * voice command, at system-high priority.
	 */
	private IntentFilter getIntentFilterNet() {
		if (null == intentFilterNet) {
			intentFilterNet = new IntentFilter();
			intentFilterNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilterNet.addAction(DmrVideoListener.GET_VIDEO_DATA_ACTION);
			intentFilterNet.addAction(BROWSER_LAUNCH_ACTION);
			intentFilterNet
					.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		}
		return intentFilterNet;
	}

	/**
	 * Returns once mLockFlag clears or after 21 sleeps of 100 ms (about 2.1 s), whichever comes
	 * first; it does not take the flag itself.
	 */
	private void waitForLock() {
		int num = 0;
		while (mLockFlag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			num++;
			if (num > 20)
				break;
		}
	}

	/**
	 * Tears down the renderer and unregisters the receiver added by the constructor; the current
	 * listener is not stopped here.
	 */
	public void destroy() {
		// DestroyUpnp
		destroyRupnp(false);
		curMediaType = MEDIATYPE_OTHER;
		if (this.mDataReceiverNet != null) {
			mContext.unregisterReceiver(mDataReceiverNet);
		}
	}

	/**
	 * Connectivity changes re-evaluate the network. A browser launch replays the voice command
	 * saved in mVoiceInfo, but only if one was deferred.
	 */
	class NetDisconnentBroadcastReceiver extends BroadcastReceiver {
		NetDisconnentBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (TextUtils.equals(action,
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					getActiveNetwork(context);
				} else if (BROWSER_LAUNCH_ACTION.equals(action)) {
					if (mNotHandleVoiceFlag) {
						Message message = new Message();
						message.what = HANDLE_VOICE_MESSAGE;
						message.obj = mVoiceInfo;
						mHandler.sendMessage(message);
						mNotHandleVoiceFlag = false;
					}
				}
			}
		}
	}

	/**
	 * Receives controller actions from UpnpRenderer. Most transport calls defer to mDmrListener
	 * and report true when there is no listener.
	 */
	class RenderListenner implements IRendererActionListener {

		@Override
		public boolean OnMessage(List<String> args) {
			// args[0] is a numeric message type and args[1] its JSON payload. With fewer than two
			// entries nothing happens and false is returned. A non-numeric type stays -1 and
			// reaches the default branch, and handled is still true.
			int type = -1;
			boolean handled = false;
			if ((args != null) && !args.isEmpty() && (args.size() > 1)) {
				handled = true;
				try {
					type = Integer.valueOf(args.get(0));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String jsonMessage = args.get(1);
				XLog.d("dmr onMessage::" + type);
				Message message = new Message();
				message.what = JUDGE_BROWSER_LAUNCH;
				// arg1 starts as the message type so that the voice case reaches the handler's
				// MSG_DMC_SEND_VOICE branch; the media cases overwrite it with the media type
				// before sending.
				message.arg1 = type;
				switch (type) {
				case MSG_DMC_SET_VIDEO_MEDIATYPE: {
					// Stops whatever is playing: the listener is marked idle and stopped. For
					// video, the renderer is told the playback ended: DMR_STOP_EXCEPTION when the
					// duration is 0 or less, DMR_STOP otherwise. The same sequence opens the reset
					// and URL-list cases and the default branch.
					if (mDmrListener == null) {
						lastCurTime = 0;
					} else {
						if (mDmrListener instanceof DmrAudioListener) {
							DmrAudioListener dmrAudioListener = (DmrAudioListener) mDmrListener;
							dmrAudioListener.setDmrStatus(MessageCode.DMR_IDEL);
							dmrAudioListener.stop();
						} else if (mDmrListener instanceof DmrImageListener) {
							DmrImageListener dmrImageListener = (DmrImageListener) mDmrListener;
							dmrImageListener.setDmrStatus(MessageCode.DMR_IDEL);
							dmrImageListener.stop();
						} else if (mDmrListener instanceof DmrVideoListener) {
							DmrVideoListener dmrVideoListener = (DmrVideoListener) mDmrListener;
							dmrVideoListener.setDmrStatus(MessageCode.DMR_IDEL);
							if (mUpnpRender != null && mNetStatus) {
								if (curMediaType != MEDIATYPE_OTHER) {
									if (dmrVideoListener.getDuration() <= 0) {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP_EXCEPTION);
									} else {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP);
									}
								}
							}
							dmrVideoListener.stop();
						}
						lastCurTime = 0;
					}
					// the names are optional: without them they stay empty
					JSONArray file_names = new JSONArray();
					JSONArray urls = null;
					JSONObject jsonObject = null;
					int seekTime = 0;
					int mediaType = -1;
					// Cleared first so that a payload lacking both videoUrl and urls leaves no URL
					// from the previous share.
					mShareUrl = null;
					try {
						jsonObject = new JSONObject(jsonMessage);
						// If mediaType is missing it stays -1; if seekTime is missing it stays 0.
						// Either way the outer catch skips the rest of the parse, and the message
						// is still sent.
						mediaType = jsonObject.getInt("mediaType");
						seekTime = jsonObject.getInt("seekTime");
						try {
							videoName = jsonObject.getString("videoName");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							mShareUrl = jsonObject.getString("videoUrl");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// With no videoUrl, the first entry of urls becomes the share URL and the
						// first file name the video name, which is "" when filenames is absent
						// because file_names starts empty. An empty urls array leaves the switch
						// at once, so no message is sent and no listener is set.
						if (mShareUrl == null || mShareUrl.isEmpty()) {
							urls = jsonObject.getJSONArray("urls");
							if (urls.length() > 0) {
								mShareUrl = urls.getString(0);
								try {
									file_names = jsonObject
											.getJSONArray("filenames");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								videoName = file_names.optString(0);
							} else {
								break;
							}
						}
						// When enabled, logs the share through VideoDataAcquisition; the action
						// text is the share label, followed by "-name" when a video name exists.
						if(DataAcquisitionConstant.DATA_ACQUISITION_ENABLE){
							String actionContent = mContext.getResources().getString(
									R.string.video_from_device_share);
							if (videoName != null && !videoName.isEmpty()) {
								actionContent += "-" + videoName;
							}
							VideoDataAcquisition mVideoDataAcquisition = new VideoDataAcquisition(
									mContext);
							mVideoDataAcquisition.onBrowserLogUp(mShareUrl, videoName, "2002",
									actionContent);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					message.arg1 = mediaType;
					XLog.d("mShareUrl:::" + mShareUrl);
					// A non-empty urls array becomes a VideoInfo list in which only the first
					// entry carries seekTime. Example: urls [a, b] with seekTime 30 gives (a, 30)
					// and (b, 0). Otherwise a single AVTransportInfo holding mShareUrl is sent.
					if ((urls != null) && urls.length() > 0) {
						ArrayList<VideoInfo> mList = new ArrayList<VideoInfo>();
						for (int i = 0; i < urls.length(); i++) {
							try {
								VideoInfo mInfo = new VideoInfo(urls.getString(i),
										(i == 0 ? seekTime : 0),
										file_names.optString(i), mediaType);
								mList.add(mInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						message.obj = mList;
					} else {
						AVTransportInfo info = new AVTransportInfo(1,
								mediaType, seekTime, 0, mShareUrl);
						message.obj = info;
					}
					mHandler.sendMessage(message);
					// The stop sequence above leaves mDmrListener set, so after a video session
					// the same listener is reused with the new seek time and name. Any other case
					// builds a listener through setMediaType.
					if (mDmrListener != null
							&& mDmrListener instanceof DmrVideoListener) {
						((DmrVideoListener) mDmrListener).setVideoParam(
								seekTime, videoName);
					} else {
						setMediaType(mediaType, seekTime, videoName);
					}
					// Marks the session as driven by this JSON protocol rather than standard DLNA;
					// OnSetAVTransportURI sets the opposite.
					if (mDmrListener != null) {
						mDmrListener.setDmcType(true);
						mUpnpRender.setIsStandardDmc(false);
					}
					XLog.d("mediaType-----SET_SPACEVIDEO_INFO-->"
							+ mediaType + ", seekTime----->" + seekTime
							+ ", videoName------>" + videoName);
					break;
				}
				// Stops the current session the same way, then reports position 0 to the renderer;
				// no handler message is sent.
				case MSG_DMR_RESET_POSITION:
					if (mDmrListener == null) {
						lastCurTime = 0;
					} else {
						if (mDmrListener instanceof DmrAudioListener) {
							DmrAudioListener dmrAudioListener = (DmrAudioListener) mDmrListener;
							dmrAudioListener.setDmrStatus(MessageCode.DMR_IDEL);
							dmrAudioListener.stop();
						} else if (mDmrListener instanceof DmrImageListener) {
							DmrImageListener dmrImageListener = (DmrImageListener) mDmrListener;
							dmrImageListener.setDmrStatus(MessageCode.DMR_IDEL);
							dmrImageListener.stop();
						} else if (mDmrListener instanceof DmrVideoListener) {
							DmrVideoListener dmrVideoListener = (DmrVideoListener) mDmrListener;
							dmrVideoListener.setDmrStatus(MessageCode.DMR_IDEL);
							if (mUpnpRender != null && mNetStatus) {
								if (curMediaType != MEDIATYPE_OTHER) {
									if (dmrVideoListener.getDuration() <= 0) {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP_EXCEPTION);
									} else {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP);
									}
								}
							}
							dmrVideoListener.stop();
						}
						lastCurTime = 0;
					}
					if (mUpnpRender != null)
						mUpnpRender.SetTimePostion(0);
					break;
				case MSG_DMC_SET_MEDIATYPE_URLS: {
					if (mDmrListener == null) {
						lastCurTime = 0;
					} else {
						if (mDmrListener instanceof DmrAudioListener) {
							DmrAudioListener dmrAudioListener = (DmrAudioListener) mDmrListener;
							dmrAudioListener.setDmrStatus(MessageCode.DMR_IDEL);
							dmrAudioListener.stop();
						} else if (mDmrListener instanceof DmrImageListener) {
							DmrImageListener dmrImageListener = (DmrImageListener) mDmrListener;
							dmrImageListener.setDmrStatus(MessageCode.DMR_IDEL);
							dmrImageListener.stop();
						} else if (mDmrListener instanceof DmrVideoListener) {
							DmrVideoListener dmrVideoListener = (DmrVideoListener) mDmrListener;
							dmrVideoListener.setDmrStatus(MessageCode.DMR_IDEL);
							if (mUpnpRender != null && mNetStatus) {
								if (curMediaType != MEDIATYPE_OTHER) {
									if (dmrVideoListener.getDuration() <= 0) {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP_EXCEPTION);
									} else {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP);
									}
								}
							}
							dmrVideoListener.stop();
						}
						lastCurTime = 0;
					}
					JSONArray thumb_urls = null;
					JSONArray rotate_factors = null;
					// the names and artists are optional: without them they stay empty
					JSONArray file_names = new JSONArray();
					JSONArray artist_names = new JSONArray();
					JSONArray urls = null;
					JSONObject jsonObject = null;
					int seekTime = 0;
					int mediaType = -1;
					int cur_index = 0;
					try {
						jsonObject = new JSONObject(jsonMessage);
						mediaType = jsonObject.getInt("mediaType");
						urls = jsonObject.getJSONArray("urls");
						try {
							cur_index = jsonObject.getInt("curindex");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (seekTime < 0)
							seekTime = 0;
						// A listener is rebuilt only when the collapsed curMediaType differs from
						// the incoming type, so NET_VIDEO, stored as VIDEO, always rebuilds.
						// seekTime is still 0 here, so the new listener starts from 0.
						if (curMediaType != mediaType) {
							if (mDmrListener != null) {
								mDmrListener.OnStop();
							}
							setMediaType(mediaType, seekTime, "");
						}
						// An empty list for audio, image or local video ends the case with no
						// message sent; anchor and network video go on.
						if ((mediaType == MEDIATYPE_AUDIO || mediaType == MEDIATYPE_IMAGE || mediaType == MEDIATYPE_VIDEO)
								&& urls.length() <= 0) {
							break;
						}

						// Every non-image type, including video and anchor, becomes a MusicInfo
						// list built from urls, filenames and artists. optString fills in "" for
						// missing names. currenttime becomes the audio start position through
						// SetSeekTimeInitValue.
						if (mediaType != MEDIATYPE_IMAGE) {
							try {
								file_names = jsonObject
										.getJSONArray("filenames");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								artist_names = jsonObject
										.getJSONArray("artists");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								seekTime = jsonObject.getInt("currenttime");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								jsonObject
										.getJSONArray("musicplaymode");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (mDmrListener instanceof DmrAudioListener) {
								((DmrAudioListener)mDmrListener).SetSeekTimeInitValue(seekTime);
							}

							ArrayList<MusicInfo> mList = new ArrayList<MusicInfo>();
							for (int i = 0; i < urls.length(); i++) {
								try {
									MusicInfo mInfo = new MusicInfo(urls.getString(i),
											file_names.optString(i),
											artist_names.optString(i));
									mList.add(mInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							message.arg2 = cur_index;
							message.obj = mList;
							if (mDmrListener != null) {
								mDmrListener.setDmcType(true);
								mUpnpRender.setIsStandardDmc(false);
							}
						} else {
							try {
								rotate_factors = jsonObject
										.getJSONArray("rotates");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								thumb_urls = jsonObject
										.getJSONArray("thumburls");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							message.arg2 = cur_index;
							ArrayList<Integer> rotateList = new ArrayList<Integer>();
							if (rotate_factors != null) {
								// Rotations arrive as strings and are parsed to ints. An entry
								// that fails to parse is skipped, which moves each later rotation
								// one place forward against its picture.
								for (int i = 0; i < rotate_factors.length(); i++) {
									try {
										String rotateStr = rotate_factors
												.getString(i);
										rotateList.add(Integer
												.parseInt(rotateStr));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							message.obj = rotateList;

							if (mDmrListener != null) {
								mDmrListener.setDmcType(true);
								mUpnpRender.setIsStandardDmc(false);
							}
						}
						// For a web page the first URL becomes the share URL that the handler
						// opens; an empty list throws here and the catch skips setUrls.
						if (mediaType == MEDIATYPE_ANCHOR) {
							mShareUrl = urls.getString(0);
						}
						// Stores the list on the listener; the image launch and OnPlay later build
						// the picture lists from it.
						mDmrListener.setUrls(urls);
						if (thumb_urls != null) {
							mDmrListener.setThumbUrls(thumb_urls);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent even when parsing stopped part way, with the payload built so far; arg1
					// is -1 if mediaType was never read.
					message.arg1 = mediaType;
					mHandler.sendMessage(message);
					break;
				}
				case MSG_DMC_SEND_VOICE:
					// Kept so that the browser-launch receiver can replay it if the app had to be
					// started first.
					mVoiceInfo = jsonMessage;
					message.obj = jsonMessage;
					mHandler.sendMessage(message);
					break;
				// Any other type stops the current session and then forwards the raw args to the
				// listener. With no listener the message is dropped but still reported as handled.
				default:
					XLog.d("mDmrListener::" + String.valueOf(mDmrListener));
					if (mDmrListener != null) {
						if (mDmrListener instanceof DmrAudioListener) {
							DmrAudioListener dmrAudioListener = (DmrAudioListener) mDmrListener;
							dmrAudioListener
									.setDmrStatus(MessageCode.DMR_IDEL);
							dmrAudioListener.stop();
						} else if (mDmrListener instanceof DmrImageListener) {
							DmrImageListener dmrImageListener = (DmrImageListener) mDmrListener;
							dmrImageListener
									.setDmrStatus(MessageCode.DMR_IDEL);
							dmrImageListener.stop();
						} else if (mDmrListener instanceof DmrVideoListener) {
							DmrVideoListener dmrVideoListener = (DmrVideoListener) mDmrListener;
							dmrVideoListener
									.setDmrStatus(MessageCode.DMR_IDEL);
							if (mUpnpRender != null && mNetStatus) {
								if (curMediaType != MEDIATYPE_OTHER) {
									if (dmrVideoListener.getDuration() <= 0) {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP_EXCEPTION);
									} else {
										mUpnpRender.SetTimePostion(UpnpController.DMR_STOP);
									}
								}
							}
							dmrVideoListener.stop();
						}
						lastCurTime = 0;
						mDmrListener.OnMessage(args);
					}
					break;
				}
			}
			return handled;
		}

		@Override
		public AVTransportInfo OnPlay() {
			// Defaults to an AVTransportInfo carrying mShareUrl when there is no listener. When
			// isFenvidexDmc is false and the session is an image one, the picture lists are
			// refreshed before the listener's result replaces the default.
			AVTransportInfo mediaInfo = new AVTransportInfo();
			mediaInfo.setInstanceID(0);
			mediaInfo.setURI(mShareUrl);
			mediaInfo.setURIMetaData("");
			if (mDmrListener != null) {
				if(!mDmrListener.isFenvidexDmc) {
					if(mDmrListener instanceof DmrImageListener) {
						parsePictureShareInfos();
					}
				}
				mediaInfo = mDmrListener.OnPlay();
			}
			return mediaInfo;
		}

		@Override
		public boolean OnSeek(int pos) {
			// With no listener, seek, pause, next and previous all report true.
			boolean isFocused = true;
			if (mDmrListener != null)
				isFocused = mDmrListener.OnSeek(pos);
			return isFocused;
		}

		@Override
		public boolean OnPause() {
			boolean isFocused = true;
			if (mDmrListener != null)
				isFocused = mDmrListener.OnPause();
			return isFocused;
		}

		@Override
		public boolean OnStop() {
			// Resets curMediaType and drops the listener after stopping it, so the next
			// SetAVTransportURI classifies its URI afresh.
			if (mDmrListener != null) {
				curMediaType = MEDIATYPE_OTHER;
				mDmrListener.OnStop();
				mDmrListener = null;
			}
			return true;
		}

		@Override
		public boolean OnMouse() {
			return false;
		}

		@Override
		public boolean OnKey(int keycode) {
			return false;
		}

		@Override
		public boolean OnSetAVTransportURI(String uri) {
			// With no session running, picks a type from the lower-cased URI. Audio, video and
			// image extensions are checked first; then a URI on the local prefix is a web page,
			// any .m3u8 is network video, and everything else is a web page. A running session
			// receives the URI without reclassifying it.
			XLog.d("uri:" + uri);
			boolean isFocused = false;
			if ((uri == null) || uri.isEmpty()) {
				mHandler.sendEmptyMessage(URL_EMPTY);
			} else {
				if (mDmrListener == null) {
					lastCurTime = 0;
					if (mUpnpRender != null)
						mUpnpRender.SetTimePostion(0);
					String egnorCaseUriString = uri.toLowerCase();
					// prefix of the local subnet, e.g. "http://a.b.c."
					String localNetPrefix = "http://" + getHostIp();
					String[] ipSecs = localNetPrefix.split("\\.");
					if (ipSecs.length == 4) {
						localNetPrefix = "";
						for (int i = 0; i < ipSecs.length - 1; i++) {
							localNetPrefix = localNetPrefix + ipSecs[i];
							localNetPrefix = localNetPrefix + ".";
						}
					}

					int mediaType = -1;
					// Extension checks come before the local-prefix check, so a media file served
					// from this subnet is still typed by its extension.
					if (egnorCaseUriString.endsWith(".m4a")
							|| egnorCaseUriString.endsWith(".mp3")
							|| egnorCaseUriString.endsWith(".mid")
							|| egnorCaseUriString.endsWith(".xmf")
							|| egnorCaseUriString.endsWith(".ogg")
							|| egnorCaseUriString.endsWith(".wav")) {
						mediaType = MEDIATYPE_AUDIO;
					} else if (egnorCaseUriString.endsWith(".3gp")
							|| egnorCaseUriString.endsWith(".mp4")
							|| egnorCaseUriString.endsWith(".flv")
							|| egnorCaseUriString.endsWith(".mpg")
							|| egnorCaseUriString.endsWith(".rm")
							|| egnorCaseUriString.endsWith(".rmvb")) {
						mediaType = MEDIATYPE_VIDEO;
					} else if (egnorCaseUriString.endsWith(".jpg")
							|| egnorCaseUriString.endsWith(".gif")
							|| egnorCaseUriString.endsWith(".png")
							|| egnorCaseUriString.endsWith(".jpeg")
							|| egnorCaseUriString.endsWith(".bmp")) {
						mediaType = MEDIATYPE_IMAGE;
					} else if (egnorCaseUriString.startsWith(localNetPrefix)) {
						mediaType = MEDIATYPE_ANCHOR;
					} else if (egnorCaseUriString.contains(".m3u8")) {
						mediaType = MEDIATYPE_NET_VIDEO;
					} else {
						mediaType = MEDIATYPE_ANCHOR;
					}
					setMediaType(mediaType, 0, null);
					mDmrListener.setDmcType(false);
					mUpnpRender.setIsStandardDmc(true);
				}
				// Stored even when a listener already existed, so OnPlay reports the latest URI.
				mShareUrl = uri;
				isFocused = mDmrListener.OnSetAVTransportURI(uri);
			}
			return isFocused;
		}

		@Override
		public boolean OnSetPlayMode(String mode) {
			return false;
		}

		@Override
		public boolean OnSetVolume(int volume) {
			// Only for audio or video sessions, this maps 0–100 onto the music stream's range with
			// integer division. Example: volume 50 with a maximum of 15 gives 50*15/100 = 7.
			// Out-of-range values change nothing, and true is always returned.
			if(mDmrListener != null && 
					(mDmrListener instanceof DmrVideoListener || mDmrListener instanceof DmrAudioListener)) {//Just Video and Audio
				AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if(volume >= 0 && volume <= 100) {
					int vol = volume * maxVol / 100;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
				}
			}
			return true;
		}

		@Override
		public boolean OnMute(boolean isMute) {
			return false;
		}

		@Override
		public boolean OnNext(AVTransportInfo mediainfo) {
			boolean isFocused = true;
			if (mDmrListener != null)
				isFocused = mDmrListener.OnNext(mediainfo);
			return isFocused;
		}

		@Override
		public boolean OnPrevious(AVTransportInfo mediainfo) {
			boolean isFocused = true;
			if (mDmrListener != null)
				isFocused = mDmrListener.OnPrevious(mediainfo);
			return isFocused;
		}

	}

	/**
	 * Looks only at the foremost task and compares its top activity's package with PACKAGE_NAME.
	 */
	private boolean isTopActivity() {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (PACKAGE_NAME.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans up to 100 tasks; the app counts as running if any task has one of its activities at
	 * the top or the base.
	 */
	private boolean isAppRunning() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		boolean isAppRunning = false;
		for (ActivityManager.RunningTaskInfo info : list) {
			if ((info.topActivity.getPackageName().equals(PACKAGE_NAME))
					|| (info.baseActivity.getPackageName()
							.equals(PACKAGE_NAME))) {
				isAppRunning = true;
				break;
			}
		}

		return isAppRunning;
	}

	/**
	 * Records the time and pushes it to the renderer unless lastCurTime holds -1, -2 or -3. A
	 * caller that passes one of those values therefore freezes later updates until a stop or a new
	 * URI resets lastCurTime to 0. Locks on the class object, the same lock setPlayerState uses.
	 */
	public void setTimePosition(int time) {
		if ((lastCurTime != -1) && (lastCurTime != -2) && (lastCurTime != -3)){
			lastCurTime = time;
			XLog.d("time::" + time + ":::last_time::::::"+lastCurTime);
			synchronized (DlnaRender.class) {
				if (mUpnpRender != null)
					mUpnpRender.SetTimePostion(time);
			}
		}
	}

	/**
	 * Copies the listener's URLs into full-size and thumbnail lists for ImageUrl; without
	 * thumbnails the full-size list serves as both. Requires mDmrListener and its URL array to be
	 * set.
	 */
	private void parsePictureShareInfos() {
		ArrayList<String> mImgBigUrls = new ArrayList<String>();
		ArrayList<String> mImgSmallUrls = new ArrayList<String>();
		int i;
		for (i = 0; i < mDmrListener.getUrls().length(); i++) {
			try {
				String urlStr = mDmrListener.getUrls().getString(i);
				mImgBigUrls.add(urlStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mDmrListener.getThumbUrls() != null) {
			for (i = 0; i < mDmrListener.getThumbUrls().length(); i++) {
				try {
					String urlStr = mDmrListener.getThumbUrls().getString(i);
					mImgSmallUrls.add(urlStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (mDmrListener.getThumbUrls() != null) {
			ImageUrl.getInstance(mContext, false).setDlnaImagePath(
					mImgBigUrls, mImgSmallUrls);
		} else {
			ImageUrl.getInstance(mContext, false).setDlnaImagePath(
					mImgBigUrls, mImgBigUrls);
		}
	}

	public void setMediaDuration(int time) {
		if (mUpnpRender != null)
			mUpnpRender.SetDurationTime(time);
	}
	
	/**
	 * Maps listener states onto the renderer's state: playing, next and previous all become
	 * PLAYING. Any state not listed returns without touching the renderer.
	 */
	public void setPlayerState(MessageCode state) {
		ConstantData.PLAYER_STATE initialState = ConstantData.PLAYER_STATE.IDLE;

		synchronized (DlnaRender.class) {
			ConstantData.PLAYER_STATE mState;
			switch (state) {
			case DMR_PLAING:
			case DMR_NEXT:
			case DMR_PREVIOUS:
				mState = ConstantData.PLAYER_STATE.PLAYING;
				break;
			case DMR_PAUSE:
				mState = ConstantData.PLAYER_STATE.PAUSED;
				break;
			case DMR_STOP:
				mState = ConstantData.PLAYER_STATE.STOPPED;
				break;
			case DMR_IDEL:
				mState = ConstantData.PLAYER_STATE.IDLE;
				break;
			default:
				return;
			}
			if (mUpnpRender != null)
				mUpnpRender.SetPlayerState(mState);
		}
	}
	
	/**
	 * Parses the renderer's state string back into PLAYER_STATE; no renderer, or a string that
	 * names no constant, gives IDLE.
	 */
	public ConstantData.PLAYER_STATE getDmrStatus() {
		if(mUpnpRender != null) {
			try{
				return ConstantData.PLAYER_STATE.valueOf(mUpnpRender.GetPlayerState());
			} catch(Exception e){				
			}
		}
		return ConstantData.PLAYER_STATE.IDLE;
	}
}
