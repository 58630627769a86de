/*
 * Drives a UPnP media renderer from a control point. GetMR lists the discovered renderers, SetMR
 * picks one, and the transport and volume methods post AVTransport or RenderingControl actions to
 * it. Each command method starts its own thread and returns true at once. Its outcome goes to the
 * IUpnpControllerInterface given to initUpnpProtocolControllerStack, so that method must run
 * before any command. Actions are looked up once per renderer and kept in fields, which SetMR
 * clears when the renderer changes. search is overridden so the M-SEARCH leaves from the bound
 * host address, and each answer is passed back to the control point.
 */
package org.cybergarage.upnp.std.av.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.ssdp.SSDPSearchRequest;
import org.cybergarage.upnp.std.av.player.ConstantData;

/**
 * Result codes passed to callbacks are 0 when the action posted. A failure gives -1 or 1,
 * depending on the method and the step that failed, as noted for each method.
 */
public class UpnpController extends ControlPoint {
	/**
	 * These stop markers are checked in GetPositionInfo. -2 is compared with the whole-second part
	 * of the position, and -3 with the raw value.
	 */
	public static final int DMR_STOP = -2;
	public static final int DMR_STOP_EXCEPTION = -3;
	private static final String AVTransport1 = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RenderingControl = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String LOGTAG = "UpnpController";
	private final static String CWORLD_DMR_DEVICE_START = "FenviDex-";
	private final static String CWORLD_DMR_DEVICE_START_OLD = "Cworld-";
	/**
	 * The lock is static, so SetMessage, Play and SetAVTransportURI are serialized across every
	 * instance of this class. The other commands do not take it.
	 */
	private static final Object lock = new Object();
	/**
	 * Starts true and is overwritten only when start() returns, so it still reads true while the
	 * stack is starting.
	 */
	private boolean isStartedOK = true;
	private IUpnpControllerInterface mControllerCallback;
	private Device mDmrDevice;
	/**
	 * The cached actions of the current renderer, filled on the first successful lookup. A null
	 * lookup is not remembered, so the next call looks the action up again.
	 */
	private Action setMessageAction = null;
	private Action getDurationAction = null;
	private Action getStatusAction = null;
	private Action getPositionInfoAction = null;
	private Action curPlayAction = null;
	private Action curPauseAction = null;
	private Action curNextAction = null;
	private Action curPreviousAction = null;
	private Action curSeekAction = null;
	private Action curStopAction = null;
	private Action setAVTransportURIAction = null;
	private Action setVolumeAction = null;
	/**
	 * Set when a stop marker is first reported and cleared by Play, so each stop is reported only
	 * once until playback starts again.
	 */
	private Boolean isStopped = false;
	/**
	 * Receives the device added and removed notices. It is kept apart from mControllerCallback so
	 * that setDmrDeviceUpdateCallback can replace it on its own.
	 */
	private IUpnpControllerInterface mDmrDeviceUpdatedCallback = null;

	/**
	 * With a context, returns null when no network is active; a null context skips that check.
	 * Otherwise it returns the known renderers of type MediaRenderer:1, which may be an empty
	 * list.
	 */
	public DeviceList GetMR(Context context) {
		/* connect network */
		if (context != null) {
			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			if (info == null) {
				return null;
			}
		}
		return getDeviceList("urn:schemas-upnp-org:device:MediaRenderer:1");
	}

	public boolean SetMR(Device controlDevice) {
		// Caches are cleared only for a different non-null device. Passing the current device
		// keeps them. Passing null keeps them too, and every command then fails its null-device
		// check.
		if (controlDevice != null && controlDevice != mDmrDevice) {
			setMessageAction = null;

			getDurationAction = null;
			getStatusAction = null;
			getPositionInfoAction = null;
			curPlayAction = null;
			curPauseAction = null;
			curNextAction = null;
			curPreviousAction = null;
			curSeekAction = null;
			curStopAction = null;
			setAVTransportURIAction = null;
			setVolumeAction = null;
		}
		mDmrDevice = controlDevice;
		return true;
	}

	public Device GetCurMR() {
		return mDmrDevice;
	}

	/**
	 * Asks the renderer for position, duration and state on a new thread and reports through
	 * OnGetPositionInfoResult. The code is 0 with the parsed values, or -1 with the 0 and IDLE
	 * defaults when the device, service or action is missing or the post fails.
	 */
	public boolean GetPositionInfo() {
		Thread thread = new Thread() {
			public void run() {

				UpnpPositionInfo upnPositionInfo = new UpnpPositionInfo();
				upnPositionInfo.rel_time = 0;
				upnPositionInfo.track_duration = 0;
				upnPositionInfo.player_status = ConstantData.PLAYER_STATE.IDLE;

				if (mDmrDevice == null) {
					mControllerCallback.OnGetPositionInfoResult(-1,
							mDmrDevice, upnPositionInfo);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnGetPositionInfoResult(-1,
							mDmrDevice, upnPositionInfo);
					return;
				}

				Action upnpSetAction = null;
				// The action is looked up once per renderer, and SetMR resets this cache when the
				// device changes.
				if (getPositionInfoAction == null) {
					upnpSetAction = upnpService.getAction("GetPositionInfo");
					getPositionInfoAction = upnpSetAction;
				} else {
					upnpSetAction = getPositionInfoAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnGetPositionInfoResult(-1,
							mDmrDevice, upnPositionInfo);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", "0");
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					/* parse setting */
					String absTime = upnpSetAction.getArgumentValue("AbsTime");
					// An empty AbsTime is read as 0.
					if (absTime.isEmpty()) {
						absTime = "0";
					}

					long lCurrentPosition = 0;
					try {
						// A plain integer is kept as it is. Anything else, such as 00:01:30, falls
						// through to the hh:mm:ss branch.
						lCurrentPosition = Long.parseLong(absTime);
					} catch (Exception e) {
						// fall back to hh:mm:ss
						try {
							if (absTime.length() > 0) {
								String[] timeStrings = absTime.split(":");
								if (timeStrings != null
										&& timeStrings.length == 3) {
									// Each second counts as 1,000,000 units, so 00:01:30 gives
									// (0*3600+1*60+30)*1000000 = 90,000,000. A string without
									// exactly three parts, or with a part that is not an integer
									// such as 30.5, leaves the position at 0.
									lCurrentPosition = (Integer
											.parseInt(timeStrings[0]) * 60 * 60
											+ Integer.parseInt(timeStrings[1])
											* 60 + Integer
												.parseInt(timeStrings[2])) * 1000000L;
								}
							}
						} catch (Exception ee) {

						}
					}
					upnPositionInfo.rel_time = lCurrentPosition;

					String trackDuration = upnpSetAction
							.getArgumentValue("TrackDuration");
					if (trackDuration.isEmpty()) {
						trackDuration = "0";
					}

					long lTrackDuration = 0;
					try {
						// Parsed the same way as AbsTime, so 01:00:00 becomes 3,600,000,000 and an
						// empty value becomes 0.
						lTrackDuration = Long.parseLong(trackDuration);
					} catch (Exception e) {
						// fall back to hh:mm:ss
						try {
							if (trackDuration.length() > 0) {
								String[] timeStrings = trackDuration.split(":");
								if (timeStrings != null
										&& timeStrings.length == 3) {
									lTrackDuration = (Integer
											.parseInt(timeStrings[0]) * 60 * 60
											+ Integer.parseInt(timeStrings[1])
											* 60 + Integer
												.parseInt(timeStrings[2])) * 1000000L;
								}
							}
						} catch (Exception ee) {

						}
					}
					upnPositionInfo.track_duration = lTrackDuration;

					String mStatus = upnpSetAction.getArgumentValue("PlayerState");
					try {
						// A state name that is null or is not a PLAYER_STATE constant makes
						// valueOf throw, and IDLE is used instead.
						upnPositionInfo.player_status = ConstantData.PLAYER_STATE
								.valueOf(mStatus);
					} catch (Exception e) {
						upnPositionInfo.player_status = ConstantData.PLAYER_STATE.IDLE;
					}
					// Integer division drops the part below one second, so -2500000 gives -2 and
					// matches DMR_STOP, while a raw -3 matches DMR_STOP_EXCEPTION. The first match
					// sets isStopped and is reported. Later matches return with no callback at all
					// until Play clears the flag.
					int tmpRealTime = (int) (upnPositionInfo.rel_time / 1000000);
					if ((tmpRealTime == DMR_STOP)
							|| (upnPositionInfo.rel_time == DMR_STOP_EXCEPTION)) {
						if (isStopped) {
							return;
						}
						isStopped = true;
					}

					mControllerCallback.OnGetPositionInfoResult(0, mDmrDevice,
							upnPositionInfo);
				} else {
					mControllerCallback.OnGetPositionInfoResult(-1,
							mDmrDevice, upnPositionInfo);
				}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Uses the same lookup pattern as GetPositionInfo, but with the GetDmrStatus action. It
	 * reports code 0 with the parsed state, or -1 with IDLE on any failure.
	 */
	public boolean GetDMRStatus() {

		Thread thread = new Thread() {
			public void run() {

				ConstantData.PLAYER_STATE mDmrStatus = ConstantData.PLAYER_STATE
						.IDLE;
				if (mDmrDevice == null) {
					// not found dmr
					mControllerCallback
							.OnDmrStatusResult(-1, mDmrDevice, mDmrStatus);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback
							.OnDmrStatusResult(-1, mDmrDevice, mDmrStatus);
					return;
				}

				Action upnpSetAction = null;
				if (getStatusAction == null) {
					upnpSetAction = upnpService.getAction("GetDmrStatus");
					getStatusAction = upnpSetAction;
				} else {
					upnpSetAction = getStatusAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback
							.OnDmrStatusResult(-1, mDmrDevice, mDmrStatus);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", "0");
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					/* parse setting */
					String mStatus = upnpSetAction.getArgumentValue("PlayerState");

					try {
						mDmrStatus = ConstantData.PLAYER_STATE.valueOf(mStatus);
					} catch (Exception e) {
						mDmrStatus = ConstantData.PLAYER_STATE.IDLE;
					}
					mControllerCallback.OnDmrStatusResult(0, mDmrDevice,
							mDmrStatus);
				} else {
					mControllerCallback
							.OnDmrStatusResult(-1, mDmrDevice, mDmrStatus);
				}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Posts GetMediaDuration and reports the duration through OnDmrMediaInfoResult. Any missing
	 * device, service or action, or a failed post, gives code -1 with duration 0.
	 */
	public boolean GetDmrMediaDuration() {
		Thread thread = new Thread() {
			public void run() {

				if (mDmrDevice == null) {
					// not found dmr
					mControllerCallback.OnDmrMediaInfoResult(-1, mDmrDevice, 0);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnDmrMediaInfoResult(-1, mDmrDevice, 0);
					return;
				}

				Action upnpSetAction = null;
				if (getDurationAction == null) {
					upnpSetAction = upnpService.getAction("GetMediaDuration");
					getDurationAction = upnpSetAction;

				} else {
					upnpSetAction = getDurationAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnDmrMediaInfoResult(-1, mDmrDevice, 0);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", "0");
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					/* parse setting */
					String mediaDuration = upnpSetAction
							.getArgumentValue("MediaDuration");
					// A missing or empty MediaDuration counts as 0. Any other value must be a
					// plain integer, else the result is -1.
					if (TextUtils.isEmpty(mediaDuration)) {
						mediaDuration = "0";
					}
					try {
						mControllerCallback.OnDmrMediaInfoResult(0, mDmrDevice,
								Long.parseLong(mediaDuration));
					} catch (NumberFormatException e) {
						mControllerCallback.OnDmrMediaInfoResult(-1, mDmrDevice, 0);
					}
				} else {
					mControllerCallback.OnDmrMediaInfoResult(-1, mDmrDevice, 0);
				}
			}
		};
		thread.start();

		return true;

	}

	public boolean GetTransportInfo() {
		return true;
	}

	public boolean SetMessage(final List<String> msg) {
		// Lists of other than two are refused here without starting a thread. Index 0 is the
		// message type and index 1 the content.
		if (msg.size() != 2) {
			return false;
		}
		// The device null check runs before the lock is taken. The lookup, argument setting, post
		// and callback all run inside the lock, so two SetMessage calls never interleave their
		// arguments on the shared cached action.
		Thread thread = new Thread() {
			public void run() {
				if (mDmrDevice == null) {
					// not found dmr
					mControllerCallback.OnSetMessageResult(-1, mDmrDevice);
					return;
				}
				synchronized (lock) {
					Service upnpService = mDmrDevice.getService(AVTransport1);
					Action upnpSetAction = null;
					if (upnpService == null) {
						mControllerCallback.OnSetMessageResult(-1, mDmrDevice);
					} else if (setMessageAction == null) {
						upnpSetAction = upnpService.getAction("SetMessage");
						setMessageAction = upnpSetAction;
					} else {
						upnpSetAction = setMessageAction;
					}
					if (upnpSetAction == null) {
						mControllerCallback.OnSetMessageResult(-1, mDmrDevice);
						return;
					}
					upnpSetAction.setArgumentValue("InstanceID", "0");
					upnpSetAction.setArgumentValue("MessageType", msg.get(0));
					upnpSetAction.setArgumentValue("MessageContent", msg.get(1));
					boolean bPostResult = upnpSetAction.postControlAction();
					if (bPostResult) {
						int result;
						String ret = upnpSetAction.getArgumentValue("Result");
						if( ret != null) {
							try {
								// The code reported is the integer the renderer returns in Result,
								// so a renderer value of 0 counts as success. A missing or
								// non-integer Result gives -1.
								result = Integer.parseInt(ret);
								mControllerCallback.OnSetMessageResult(result, mDmrDevice);
							} catch (Exception e) {
								mControllerCallback.OnSetMessageResult(-1, mDmrDevice);
							}
						} else {
							mControllerCallback.OnSetMessageResult(-1, mDmrDevice);
						}
					}else{
						mControllerCallback.OnSetMessageResult(-1, mDmrDevice);
					}
				}
			}
		};
		thread.start();
		return true;
	}

	public boolean SetPlayMode(String new_play_mode) {
		return true;
	}

	public boolean GetTransportSettings() {
		return true;
	}

	public boolean Play() {
		Thread thread = new Thread() {
			public void run() {
			// Clears isStopped first, even when no device is set, so the next stop marker in a
			// position answer is reported again.
			isStopped = false;
			if (mDmrDevice == null) {
				// not found dmr
				mControllerCallback.OnPlayResult(-1, mDmrDevice);
				return;
			}
			// Taking the shared lock keeps Play from posting while SetMessage or SetAVTransportURI
			// is in progress on another thread.
			synchronized (lock) {
				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnPlayResult(-1, mDmrDevice);
					return;
				}

				Action upnpSetAction = null;
				if (curPlayAction == null) {
					upnpSetAction = upnpService.getAction("Play");
					curPlayAction = upnpSetAction;

				} else {
					upnpSetAction = curPlayAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnPlayResult(-1, mDmrDevice);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", 0);
				// Speed 1 asks for the normal playback rate.
				upnpSetAction.setArgumentValue("Speed", "1");
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					mControllerCallback.OnPlayResult(0, mDmrDevice);
				} else {
					mControllerCallback.OnPlayResult(-1, mDmrDevice);
				}
			}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Runs without the shared lock. Codes are -1 only when no renderer is set, and 1 for a missing
	 * service or action or a failed post.
	 */
	public boolean Pause() {

		Thread thread = new Thread() {
			public void run() {

				if (mDmrDevice == null) {
					// no found dmr
					mControllerCallback.OnPauseResult(-1, mDmrDevice);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnPauseResult(1, mDmrDevice);
					return;
				}

				Action upnpSetAction = null;
				if (curPauseAction == null) {
					upnpSetAction = upnpService.getAction("Pause");
					curPauseAction = upnpSetAction;

				} else {
					upnpSetAction = curPauseAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnPauseResult(1, mDmrDevice);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", 0);
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					mControllerCallback.OnPauseResult(0, mDmrDevice);
				} else {
					mControllerCallback.OnPauseResult(1, mDmrDevice);
				}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Uses the same code split as Pause: -1 when no renderer is set, 1 for every later failure.
	 */
	public boolean Next() {

		Thread thread = new Thread() {
			public void run() {
				if (mDmrDevice == null) {
					// no found dmr
					mControllerCallback.OnNextResult(-1, mDmrDevice);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnNextResult(1, mDmrDevice);
					return;
				}

				Action upnpSetAction = null;
				if (curNextAction == null) {
					upnpSetAction = upnpService.getAction("Next");
					curNextAction = upnpSetAction;

				} else {
					upnpSetAction = curNextAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnNextResult(1, mDmrDevice);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", 0);
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					mControllerCallback.OnNextResult(0, mDmrDevice);
				} else {
					mControllerCallback.OnNextResult(1, mDmrDevice);
				}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Uses the same code split as Pause: -1 when no renderer is set, 1 for every later failure.
	 */
	public boolean Previous() {

		Thread thread = new Thread() {
			public void run() {
				if (mDmrDevice == null) {
					// no found dmr
					mControllerCallback.OnPreviousResult(-1, mDmrDevice);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnPreviousResult(1, mDmrDevice);
					return;
				}

				Action upnpSetAction = null;
				if (curPreviousAction == null) {
					upnpSetAction = upnpService.getAction("Previous");
					curPreviousAction = upnpSetAction;

				} else {
					upnpSetAction = curPreviousAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnPreviousResult(1, mDmrDevice);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", 0);
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					mControllerCallback.OnPreviousResult(0, mDmrDevice);
				} else {
					mControllerCallback.OnPreviousResult(1, mDmrDevice);
				}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * The target string is sent unchanged with unit ABS_TIME, so the caller must supply a value
	 * the renderer accepts; no format check is made here.
	 */
	public boolean Seek(final String command) {

		Thread thread = new Thread() {
			public void run() {

				if (mDmrDevice == null) {
					// no found dmr
					mControllerCallback.OnSeekResult(-1, mDmrDevice);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnSeekResult(1, mDmrDevice);
					return;
				}

				Action upnpSetAction = null;
				if (curSeekAction == null) {
					upnpSetAction = upnpService.getAction("Seek");
					curSeekAction = upnpSetAction;

				} else {
					upnpSetAction = curSeekAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnSeekResult(1, mDmrDevice);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", "0");
				upnpSetAction.setArgumentValue("Unit", "ABS_TIME");
				upnpSetAction.setArgumentValue("Target", command);
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					mControllerCallback.OnSeekResult(0, mDmrDevice);
				} else {
					mControllerCallback.OnSeekResult(1, mDmrDevice);
				}
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Uses the same code split as Pause: -1 when no renderer is set, 1 for every later failure. It
	 * does not touch isStopped.
	 */
	public boolean Stop() {
		Thread thread = new Thread() {
			public void run() {
				if (mDmrDevice == null) {
					// no found dmr
					mControllerCallback.OnStopResult(-1, mDmrDevice);
					return;
				}

				Service upnpService = mDmrDevice.getService(AVTransport1);
				if (upnpService == null) {
					mControllerCallback.OnStopResult(1, mDmrDevice);
					return;
				}


				Action upnpSetAction = null;
				if (curStopAction == null) {
					upnpSetAction = upnpService.getAction("Stop");
					curStopAction = upnpSetAction;
				} else {
					upnpSetAction = curStopAction;
				}
				if (upnpSetAction == null) {
					mControllerCallback.OnStopResult(1, mDmrDevice);
					return;
				}

				upnpSetAction.setArgumentValue("InstanceID", 0);
				boolean bPostResult = upnpSetAction.postControlAction();
				if (bPostResult) {
					mControllerCallback.OnStopResult(0, mDmrDevice);
				} else {
					mControllerCallback.OnStopResult(1, mDmrDevice);
				}

			}
		};
		thread.start();
		return true;
	}

	/**
	 * Runs under the shared lock, like Play and SetMessage. The code is -1 when no renderer is
	 * set, and 1 for a missing service or action or a failed post.
	 */
	public boolean SetAVTransportURI(final String path) {

		Thread thread = new Thread() {
			public void run() {
				if (mDmrDevice == null) {
					// no found dmr
					mControllerCallback.OnSetAVTransportURIResult(-1, mDmrDevice);
					return;
				}
				synchronized (lock) {
					Service upnpService = mDmrDevice.getService(AVTransport1);

					if (upnpService == null) {
						mControllerCallback.OnSetAVTransportURIResult(1, mDmrDevice);
						return;
					}

					Action upnpSetAction = null;
					if (setAVTransportURIAction == null) {
						upnpSetAction = upnpService.getAction("SetAVTransportURI");
						setAVTransportURIAction = upnpSetAction;

					} else {
						upnpSetAction = setAVTransportURIAction;
					}
					if (upnpSetAction == null) {
						mControllerCallback.OnSetAVTransportURIResult(1, mDmrDevice);
						return;
					}
					// A null or empty path is refused with code 1 after the lookup, and nothing is
					// posted. The URI metadata argument is always sent as 0.
					if (!TextUtils.isEmpty(path)) {
						upnpSetAction.setArgumentValue("InstanceID", 0);
						upnpSetAction.setArgumentValue("CurrentURI", path);
						upnpSetAction.setArgumentValue("CurrentURIMetaData", 0);
						boolean bPostResult = upnpSetAction.postControlAction();

						if (bPostResult) {
							mControllerCallback.OnSetAVTransportURIResult(0, mDmrDevice);
						} else {
							mControllerCallback.OnSetAVTransportURIResult(1, mDmrDevice);
						}
					}else{
						mControllerCallback.OnSetAVTransportURIResult(1, mDmrDevice);
					}

				}
			}
		};
		thread.start();
		return true;
	}

	/**
	 * Posts SetVolume on RenderingControl for the Master channel. No callback is made on success
	 * or failure, so the caller never learns the outcome.
	 */
	public boolean SetVolume(final int volume) {
		Thread thread = new Thread() {
			public void run() {
				if (mDmrDevice == null) {
					return;
				}
				Service upnpService = mDmrDevice.getService(RenderingControl);
				if (upnpService == null) {
					return;
				}
				upnpService.getActionList();
				Action upnpSetAction = setVolumeAction;
				if (setVolumeAction == null) {
					upnpSetAction = upnpService.getAction("SetVolume");
					setVolumeAction = upnpSetAction;
				}
				if (upnpSetAction == null) {
					return;
				}
				upnpSetAction.setArgumentValue("InstanceID", "0");
				upnpSetAction.setArgumentValue("Channel", "Master");
				upnpSetAction.setArgumentValue("DesiredVolume", volume);
				upnpSetAction.postControlAction();
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Stores the result callback, then starts the stack on a new thread so the caller is not
	 * blocked. getIsStartedOK shows the real outcome only after that thread finishes.
	 */
	public boolean initUpnpProtocolControllerStack(final IUpnpControllerInterface inf) {
		mControllerCallback = inf;
		Thread thread = new Thread() {
			public void run() {
				isStartedOK = UpnpController.this.start();
			}
		};
		thread.start();
		// The device-change target is set from inf only if none was set before. A listener
		// forwarding added and removed events is registered on every call.
		if (mDmrDeviceUpdatedCallback == null) {
			mDmrDeviceUpdatedCallback = inf;
		}
		addDeviceChangeListener(new DeviceChangeListener() {

			@Override
			public void deviceRemoved(Device device) {
				if (mDmrDeviceUpdatedCallback != null) {
					mDmrDeviceUpdatedCallback.OnRenderDeviceRemoved();
				}
			}

			@Override
			public void deviceAdded(Device device) {
				if (mDmrDeviceUpdatedCallback != null) {
					mDmrDeviceUpdatedCallback.OnRenderDeviceAdded();
				}
			}
		});
		return true;
	}

	/**
	 * upnp-stack 1.8.0 opens its search socket on every interface, so its M-SEARCH would leave on
	 * the default one whatever HostInterface names. This sends it from the bound address and
	 * hands each answer that comes within mx seconds to the control point.
	 */
	@Override
	public void search(final String target, final int mx) {
		new Thread() {
			public void run() {
				// Index 0 picks the first host address the library reports. The socket binds to
				// it, so the request leaves from that interface.
				String addr = HostInterface.getHostAddress(0);
				SSDPSearchRequest req = new SSDPSearchRequest(target, mx);
				req.setLocalAddress(addr);
				byte[] msg = req.toString().getBytes();
				// try-with-resources closes the socket when a timeout or any other exception ends
				// the receive loop.
				try (DatagramSocket sock = new DatagramSocket(0, InetAddress.getByName(addr))) {
					sock.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(SSDP.ADDRESS), SSDP.PORT));
					// The timeout applies to each receive, not to the whole wait. With mx 3, the
					// loop ends once 4000 ms pass with no answer, so answers that keep arriving
					// sooner than that are all read.
					sock.setSoTimeout((mx + 1) * 1000);
					while (true) {
						// A fresh buffer is allocated for each receive before it is wrapped in an
						// SSDPPacket.
						byte[] buf = new byte[SSDP.RECV_MESSAGE_BUFSIZE];
						DatagramPacket dp = new DatagramPacket(buf, buf.length);
						sock.receive(dp);
						SSDPPacket packet = new SSDPPacket(buf, dp.getLength());
						packet.setLocalAddress(addr);
						searchResponseReceived(packet);
					}
				} catch (Exception e) {
					// the time for answers is over
				}
			}
		}.start();
	}

	/**
	 * Returns whatever stop() reports.
	 */
	public boolean deinitUpnpProtocolControllerStack() {
		return stop();
	}

	/**
	 * Filters every device the control point knows by isDeviceType. When nothing matches, the
	 * result is an empty list rather than null.
	 */
	private DeviceList getDeviceList(String deviceType) {
		/* create device list */
		DeviceList devList = new DeviceList();

		/* get all control point device */
		DeviceList allDevList = getDeviceList();
		int allDevCnt = allDevList.size();
		for (int n = 0; n < allDevCnt; n++) {
			Device dev = allDevList.getDevice(n);
			if (dev.isDeviceType(deviceType)) {
				devList.add(dev);
			}
		}
		return devList;
	}

	public boolean getIsStartedOK() {
		return isStartedOK;
	}

	/**
	 * Unlike initUpnpProtocolControllerStack, this runs start() on the caller's thread and blocks
	 * until it returns.
	 */
	public void restartSearch() {
		isStartedOK = start();
	}

	/**
	 * True only when a renderer is set and its friendly name starts with either of the two name
	 * prefixes.
	 */
	public boolean isCworldDmr() {
		Device curDevice = GetCurMR();
		if (curDevice == null) {
			return false;
		}
		return ((curDevice.getFriendlyName().startsWith(CWORLD_DMR_DEVICE_START))||(curDevice.getFriendlyName().startsWith(CWORLD_DMR_DEVICE_START_OLD))); 
	}

	/**
	 * Replaces the target of the add and remove notices at any time, including with null, which
	 * silences them without changing mControllerCallback.
	 */
	public void setDmrDeviceUpdateCallback(final IUpnpControllerInterface inf) {
		mDmrDeviceUpdatedCallback = inf;
	}
}
