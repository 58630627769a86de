/*
 * Describes the device and its three services from XML built in code, then answers every control
 * request in onAction. Query actions are answered from the abstract getters and from
 * mTransportInfo, mURIMetaData and mPlayMode. Control actions go to mActionCallback, and only an
 * accepted SetAVTransportURI, Play or SetPlayMode changes that state. Times come in as
 * microseconds and go out as hh:mm:ss, or as raw counts when getIsStandardDmc is false.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.std.av.player.ConstantData;

/**
 * A UPnP MediaRenderer:1 with AVTransport:1, RenderingControl:1 and ConnectionManager:1. Control
 * actions go to mActionCallback; position, duration and state answers come from the getters that
 * the subclass overrides. Times are kept in microseconds.
 */
public abstract class MediaRenderer extends Device {

	private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager:1";

	// the "i4 not implemented" value of the UPnP AV specification
	private static final String COUNT_NOT_IMPLEMENTED = "2147483647";

	// media that DlnaRender recognises by extension, plus web pages
	private static final String SINK_PROTOCOL_INFO = "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,"
			+ "http-get:*:audio/midi:*,http-get:*:audio/mobile-xmf:*,http-get:*:audio/ogg:*,"
			+ "http-get:*:audio/wav:*,http-get:*:audio/x-wav:*,http-get:*:video/mp4:*,"
			+ "http-get:*:video/3gpp:*,http-get:*:video/x-flv:*,http-get:*:video/mpeg:*,"
			+ "http-get:*:application/vnd.rn-realmedia:*,http-get:*:application/vnd.rn-realmedia-vbr:*,"
			+ "http-get:*:application/vnd.apple.mpegurl:*,http-get:*:application/x-mpegURL:*,"
			+ "http-get:*:image/jpeg:*,http-get:*:image/png:*,http-get:*:image/gif:*,"
			+ "http-get:*:image/bmp:*,http-get:*:text/html:*";

	/**
	 * Lists the three services through service; the constructor later looks each one up by this
	 * type with getService.
	 */
	private static final String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
			+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ "<device>\n"
			+ "<deviceType>" + DEVICE_TYPE + "</deviceType>\n"
			+ "<friendlyName>FenviDex</friendlyName>\n"
			+ "<manufacturer>FenviDex</manufacturer>\n"
			+ "<modelName>FenviDex Media Renderer</modelName>\n"
			+ "<serviceList>\n"
			+ service(AVTRANSPORT, "AVTransport")
			+ service(RENDERING_CONTROL, "RenderingControl")
			+ service(CONNECTION_MANAGER, "ConnectionManager")
			+ "</serviceList>\n"
			+ "</device>\n"
			+ "</root>\n";

	// Action tables for the SCPDs: the action name, then its arguments as ">Name=StateVariable"
	// for input and "<Name=StateVariable" for output.
	private static final String IID = ">InstanceID=A_ARG_TYPE_InstanceID";

	/**
	 * Every state variable named after = must appear in the matching variables array, because the
	 * SCPD ties each argument to a declared state variable. For example,
	 * ">CurrentURI=AVTransportURI" becomes the input argument CurrentURI, related to
	 * AVTransportURI.
	 */
	private static final String[][] AVTRANSPORT_ACTIONS = {
		{ "SetAVTransportURI", IID, ">CurrentURI=AVTransportURI",
				">CurrentURIMetaData=AVTransportURIMetaData" },
		{ "GetMediaInfo", IID, "<NrTracks=NumberOfTracks", "<MediaDuration=CurrentMediaDuration",
				"<CurrentURI=AVTransportURI", "<CurrentURIMetaData=AVTransportURIMetaData",
				"<NextURI=NextAVTransportURI", "<NextURIMetaData=NextAVTransportURIMetaData",
				"<PlayMedium=PlaybackStorageMedium", "<RecordMedium=RecordStorageMedium",
				"<WriteStatus=RecordMediumWriteStatus" },
		{ "GetTransportInfo", IID, "<CurrentTransportState=TransportState",
				"<CurrentTransportStatus=TransportStatus", "<CurrentSpeed=TransportPlaySpeed" },
		{ "GetPositionInfo", IID, "<Track=CurrentTrack", "<TrackDuration=CurrentTrackDuration",
				"<TrackMetaData=CurrentTrackMetaData", "<TrackURI=CurrentTrackURI",
				"<RelTime=RelativeTimePosition", "<AbsTime=AbsoluteTimePosition",
				"<RelCount=RelativeCounterPosition", "<AbsCount=AbsoluteCounterPosition",
				"<PlayerState=A_ARG_TYPE_PlayerState" },
		{ "GetDeviceCapabilities", IID, "<PlayMedia=PossiblePlaybackStorageMedia",
				"<RecMedia=PossibleRecordStorageMedia", "<RecQualityModes=PossibleRecordQualityModes" },
		{ "GetTransportSettings", IID, "<PlayMode=CurrentPlayMode",
				"<RecQualityMode=CurrentRecordQualityMode" },
		{ "Stop", IID },
		{ "Play", IID, ">Speed=TransportPlaySpeed" },
		{ "Pause", IID },
		{ "Seek", IID, ">Unit=A_ARG_TYPE_SeekMode", ">Target=A_ARG_TYPE_SeekTarget" },
		{ "Next", IID },
		{ "Previous", IID },
		{ "SetPlayMode", IID, ">NewPlayMode=CurrentPlayMode" },
		// the project's own actions, called by UpnpController
		{ "SetMessage", IID, ">MessageType=A_ARG_TYPE_MessageType",
				">MessageContent=A_ARG_TYPE_MessageContent", "<Result=A_ARG_TYPE_Result" },
		{ "GetDmrStatus", IID, "<PlayerState=A_ARG_TYPE_PlayerState" },
		{ "GetMediaDuration", IID, "<MediaDuration=A_ARG_TYPE_MediaDuration" },
	};

	/**
	 * Each "name:type" entry is split at the first colon into a stateVariable name and its
	 * dataType.
	 */
	private static final String[] AVTRANSPORT_VARIABLES = { "A_ARG_TYPE_InstanceID:ui4",
			"AVTransportURI:string", "AVTransportURIMetaData:string", "NextAVTransportURI:string",
			"NextAVTransportURIMetaData:string", "NumberOfTracks:ui4", "CurrentMediaDuration:string",
			"PlaybackStorageMedium:string", "RecordStorageMedium:string",
			"RecordMediumWriteStatus:string", "TransportState:string", "TransportStatus:string",
			"TransportPlaySpeed:string", "CurrentTrack:ui4", "CurrentTrackDuration:string",
			"CurrentTrackMetaData:string", "CurrentTrackURI:string", "RelativeTimePosition:string",
			"AbsoluteTimePosition:string", "RelativeCounterPosition:i4",
			"AbsoluteCounterPosition:i4", "PossiblePlaybackStorageMedia:string",
			"PossibleRecordStorageMedia:string", "PossibleRecordQualityModes:string",
			"CurrentPlayMode:string", "CurrentRecordQualityMode:string", "A_ARG_TYPE_SeekMode:string",
			"A_ARG_TYPE_SeekTarget:string", "A_ARG_TYPE_PlayerState:string",
			"A_ARG_TYPE_MediaDuration:string", "A_ARG_TYPE_MessageType:string",
			"A_ARG_TYPE_MessageContent:string", "A_ARG_TYPE_Result:i4" };

	private static final String[][] RENDERING_CONTROL_ACTIONS = {
		{ "SetVolume", IID, ">Channel=A_ARG_TYPE_Channel", ">DesiredVolume=Volume" },
		{ "SetMute", IID, ">Channel=A_ARG_TYPE_Channel", ">DesiredMute=Mute" },
	};

	private static final String[] RENDERING_CONTROL_VARIABLES = { "A_ARG_TYPE_InstanceID:ui4",
			"A_ARG_TYPE_Channel:string", "Volume:ui2", "Mute:boolean" };

	/**
	 * These actions take no InstanceID argument, unlike those of the other two services.
	 */
	private static final String[][] CONNECTION_MANAGER_ACTIONS = {
		{ "GetProtocolInfo", "<Source=SourceProtocolInfo", "<Sink=SinkProtocolInfo" },
		{ "GetCurrentConnectionIDs", "<ConnectionIDs=CurrentConnectionIDs" },
		{ "GetCurrentConnectionInfo", ">ConnectionID=A_ARG_TYPE_ConnectionID",
				"<RcsID=A_ARG_TYPE_RcsID", "<AVTransportID=A_ARG_TYPE_AVTransportID",
				"<ProtocolInfo=A_ARG_TYPE_ProtocolInfo",
				"<PeerConnectionManager=A_ARG_TYPE_ConnectionManager",
				"<PeerConnectionID=A_ARG_TYPE_ConnectionID", "<Direction=A_ARG_TYPE_Direction",
				"<Status=A_ARG_TYPE_ConnectionStatus" },
	};

	private static final String[] CONNECTION_MANAGER_VARIABLES = { "SourceProtocolInfo:string",
			"SinkProtocolInfo:string", "CurrentConnectionIDs:string", "A_ARG_TYPE_ConnectionID:i4",
			"A_ARG_TYPE_RcsID:i4", "A_ARG_TYPE_AVTransportID:i4", "A_ARG_TYPE_ProtocolInfo:string",
			"A_ARG_TYPE_ConnectionManager:string", "A_ARG_TYPE_Direction:string",
			"A_ARG_TYPE_ConnectionStatus:string" };

	/**
	 * Set by the subclass; while it is null, the query actions still answer but every control
	 * action fails with ACTION_FAILED.
	 */
	protected IRendererActionListener mActionCallback;

	// what the last SetAVTransportURI or Play left on the transport
	private volatile AVTransportInfo mTransportInfo = new AVTransportInfo();
	/**
	 * Kept as "" rather than null, so TrackMetaData and CurrentURIMetaData always carry a string.
	 * Being volatile, these fields let a handler thread see the latest value another thread wrote.
	 */
	private volatile String mURIMetaData = "";
	/**
	 * Changed only by an accepted SetPlayMode and reported by GetTransportSettings.
	 */
	private volatile String mPlayMode = "NORMAL";

	/**
	 * Bridges the UPnP stack to onAction; the returned boolean is the action's success.
	 */
	private final ActionListener mActionListener = new ActionListener() {
		@Override
		public boolean actionControlReceived(Action action) {
			return onAction(action);
		}
	};

	public MediaRenderer() {
		try {
			// The description must load first, because getService looks each service up by the
			// type it declares.
			loadDescription(DESCRIPTION);
			getService(AVTRANSPORT).loadSCPD(scpd(AVTRANSPORT_ACTIONS, AVTRANSPORT_VARIABLES));
			getService(RENDERING_CONTROL).loadSCPD(
					scpd(RENDERING_CONTROL_ACTIONS, RENDERING_CONTROL_VARIABLES));
			getService(CONNECTION_MANAGER).loadSCPD(
					scpd(CONNECTION_MANAGER_ACTIONS, CONNECTION_MANAGER_VARIABLES));
		} catch (InvalidDescriptionException e) {
			// the XML is built here, so this is a programming error
			throw new IllegalStateException(e);
		}
		// A fresh random UDN per instance, so each renderer appears to controllers as a new
		// device.
		setUDN("uuid:" + UUID.randomUUID().toString());
		mTransportInfo.setInstanceID(0);
		// Installed last, once every service has its SCPD.
		setActionListener(mActionListener);
	}

	/**
	 * The listener as currently set, or null before the subclass assigns one.
	 */
	public IRendererActionListener getActionCallback() {
		return mActionCallback;
	}

	/** Current position in microseconds; negative values are stop markers. */
	public abstract long GetTimePostion();

	/** Media duration in microseconds. */
	public abstract long GetMediaDuration();

	/** A ConstantData.PLAYER_STATE name. */
	public abstract String GetPlayerState();

	/** False while a FenviDex controller drives the renderer: it reads plain microsecond counts. */
	public abstract boolean getIsStandardDmc();

	private boolean onAction(Action action) {
		String name = action.getName();
		// Query actions come first and never need mActionCallback.
		if ("GetPositionInfo".equals(name)) {
			boolean standard = getIsStandardDmc();
			long position = GetTimePostion();
			long duration = GetMediaDuration();
			// Read once and reused, so Track and TrackURI come from the same transport info.
			String uri = currentURI();
			// 1 when a URI is loaded and 0 otherwise; there is no track list behind it.
			action.setArgumentValue("Track", uri.length() > 0 ? 1 : 0);
			action.setArgumentValue("TrackDuration",
					standard ? formatTime(duration) : String.valueOf(duration));
			action.setArgumentValue("TrackMetaData", mURIMetaData);
			action.setArgumentValue("TrackURI", uri);
			// A position of 3,725,000,000 microseconds reads "01:02:05" for a standard controller
			// and "3725000000" otherwise.
			String time = standard ? formatTime(position) : String.valueOf(position);
			action.setArgumentValue("RelTime", time);
			action.setArgumentValue("AbsTime", time);
			action.setArgumentValue("RelCount", COUNT_NOT_IMPLEMENTED);
			action.setArgumentValue("AbsCount", COUNT_NOT_IMPLEMENTED);
			action.setArgumentValue("PlayerState", GetPlayerState());
			return true;
		} else if ("GetTransportInfo".equals(name)) {
			// The state comes from transportState; status and speed are fixed at "OK" and "1".
			action.setArgumentValue("CurrentTransportState", transportState());
			action.setArgumentValue("CurrentTransportStatus", "OK");
			action.setArgumentValue("CurrentSpeed", "1");
			return true;
		} else if ("GetMediaInfo".equals(name)) {
			String uri = currentURI();
			action.setArgumentValue("NrTracks", uri.length() > 0 ? 1 : 0);
			// Always hh:mm:ss, whatever getIsStandardDmc says; GetMediaDuration below gives the
			// raw count instead.
			action.setArgumentValue("MediaDuration", formatTime(GetMediaDuration()));
			action.setArgumentValue("CurrentURI", uri);
			action.setArgumentValue("CurrentURIMetaData", mURIMetaData);
			action.setArgumentValue("NextURI", "");
			action.setArgumentValue("NextURIMetaData", "");
			action.setArgumentValue("PlayMedium", "NETWORK");
			action.setArgumentValue("RecordMedium", "NOT_IMPLEMENTED");
			action.setArgumentValue("WriteStatus", "NOT_IMPLEMENTED");
			return true;
		} else if ("GetDeviceCapabilities".equals(name)) {
			action.setArgumentValue("PlayMedia", "NETWORK");
			action.setArgumentValue("RecMedia", "NOT_IMPLEMENTED");
			action.setArgumentValue("RecQualityModes", "NOT_IMPLEMENTED");
			return true;
		} else if ("GetTransportSettings".equals(name)) {
			action.setArgumentValue("PlayMode", mPlayMode);
			action.setArgumentValue("RecQualityMode", "NOT_IMPLEMENTED");
			return true;
		} else if ("GetDmrStatus".equals(name)) {
			action.setArgumentValue("PlayerState", GetPlayerState());
			return true;
		} else if ("GetMediaDuration".equals(name)) {
			// Raw microseconds as a decimal string, whatever getIsStandardDmc says.
			action.setArgumentValue("MediaDuration", String.valueOf(GetMediaDuration()));
			return true;
		} else if ("GetProtocolInfo".equals(name)) {
			action.setArgumentValue("Source", "");
			action.setArgumentValue("Sink", SINK_PROTOCOL_INFO);
			return true;
		} else if ("GetCurrentConnectionIDs".equals(name)) {
			// Only connection 0 exists, matching the instance ID 0 that the constructor sets on
			// the transport info.
			action.setArgumentValue("ConnectionIDs", "0");
			return true;
		} else if ("GetCurrentConnectionInfo".equals(name)) {
			// only the default connection 0 exists, as there is no PrepareForConnection
			if (action.getArgumentIntegerValue("ConnectionID") != 0) {
				action.setStatus(706, "Invalid connection reference");
				return false;
			}
			action.setArgumentValue("RcsID", 0);
			action.setArgumentValue("AVTransportID", 0);
			action.setArgumentValue("ProtocolInfo", "");
			action.setArgumentValue("PeerConnectionManager", "");
			action.setArgumentValue("PeerConnectionID", -1);
			action.setArgumentValue("Direction", "Input");
			action.setArgumentValue("Status", "OK");
			return true;
		}

		// Read once into a local, so one action uses one callback even if the field changes
		// meanwhile.
		IRendererActionListener callback = mActionCallback;
		if (callback == null) {
			action.setStatus(UPnPStatus.ACTION_FAILED, "Renderer not ready");
			return false;
		}
		boolean done;
		if ("SetAVTransportURI".equals(name)) {
			String uri = action.getArgumentValue("CurrentURI");
			done = callback.OnSetAVTransportURI(uri);
			// State changes only when the callback accepts, so a rejected URI leaves the previous
			// media reported.
			if (done) {
				AVTransportInfo info = new AVTransportInfo();
				info.setInstanceID(0);
				info.setURI(uri);
				String metaData = action.getArgumentValue("CurrentURIMetaData");
				info.setURIMetaData(metaData);
				// null metadata becomes "" here, while the info object keeps the null it was
				// given.
				mURIMetaData = (metaData == null) ? "" : metaData;
				mTransportInfo = info;
			}
		} else if ("Play".equals(name) && "PAUSED_PLAYBACK".equals(transportState())) {
			// Play resumes a paused player: OnPause toggles, where OnPlay would wait for idle
			callback.OnPause();
			// Reported as done whatever OnPause returns.
			done = true;
		} else if ("Play".equals(name)) {
			AVTransportInfo info = callback.OnPlay();
			// An empty or missing URI keeps the previous transport info; Play is reported done
			// either way.
			if (info != null && info.getURI() != null && info.getURI().length() > 0) {
				mTransportInfo = info;
			}
			done = true;
		} else if ("Pause".equals(name)) {
			done = callback.OnPause();
		} else if ("Stop".equals(name)) {
			done = callback.OnStop();
		} else if ("Seek".equals(name)) {
			String unit = action.getArgumentValue("Unit");
			// null, empty or any unit ending in _TIME, such as REL_TIME or ABS_TIME, is accepted;
			// TRACK_NR gets status 710.
			if (unit != null && unit.length() > 0 && !unit.endsWith("_TIME")) {
				action.setStatus(710, "Seek mode not supported");
				return false;
			}
			// "00:01:30.500" becomes 90; anything parseSeconds rejects gives -1 and status 711.
			int seconds = parseSeconds(action.getArgumentValue("Target"));
			if (seconds < 0) {
				action.setStatus(711, "Illegal seek target");
				return false;
			}
			done = callback.OnSeek(seconds);
		} else if ("Next".equals(name)) {
			// Next and Previous receive the transport info left by the last accepted
			// SetAVTransportURI or Play.
			done = callback.OnNext(mTransportInfo);
		} else if ("Previous".equals(name)) {
			done = callback.OnPrevious(mTransportInfo);
		} else if ("SetPlayMode".equals(name)) {
			String mode = action.getArgumentValue("NewPlayMode");
			done = callback.OnSetPlayMode(mode);
			if (done) {
				// Stored as given, so GetTransportSettings echoes whatever mode the callback
				// accepted, null included.
				mPlayMode = mode;
			}
		} else if ("SetVolume".equals(name)) {
			done = callback.OnSetVolume(action.getArgumentIntegerValue("DesiredVolume"));
		} else if ("SetMute".equals(name)) {
			String mute = action.getArgumentValue("DesiredMute");
			// "1", "true" and "yes", in any case, mute; anything else, null included, unmutes.
			done = callback.OnMute("1".equals(mute) || "true".equalsIgnoreCase(mute)
					|| "yes".equalsIgnoreCase(mute));
		} else if ("SetMessage".equals(name)) {
			// The callback gets the type, then the content, in that order.
			List<String> message = new ArrayList<String>();
			message.add(action.getArgumentValue("MessageType"));
			message.add(action.getArgumentValue("MessageContent"));
			// UpnpController hands Result on as its result code
			action.setArgumentValue("Result", callback.OnMessage(message) ? 0 : -1);
			// Returns before the done check, so a false from OnMessage shows only in Result and
			// never sets a failure status.
			return true;
		} else {
			action.setStatus(UPnPStatus.INVALID_ACTION, "Invalid Action");
			return false;
		}
		// A false from any callback above becomes ACTION_FAILED on the response.
		if (!done) {
			action.setStatus(UPnPStatus.ACTION_FAILED, "Action Failed");
		}
		return done;
	}

	private String currentURI() {
		// Turned into "" rather than left null, so callers can test the length without a null
		// check.
		String uri = mTransportInfo.getURI();
		return (uri == null) ? "" : uri;
	}

	private String transportState() {
		ConstantData.PLAYER_STATE state;
		try {
			// valueOf throws for a null or unknown name, and both cases fall back to IDLE.
			state = ConstantData.PLAYER_STATE.valueOf(GetPlayerState());
		} catch (Exception e) {
			state = ConstantData.PLAYER_STATE.IDLE;
		}
		switch (state) {
		case PLAYING:
			return "PLAYING";
		case PAUSED:
			return "PAUSED_PLAYBACK";
		case SEEK:
			return "TRANSITIONING";
		case STOPPED:
			return "STOPPED";
		default:
			// IDLE and any other unlisted state read STOPPED when a URI is loaded, else
			// NO_MEDIA_PRESENT.
			return (currentURI().length() > 0) ? "STOPPED" : "NO_MEDIA_PRESENT";
		}
	}

	/** Microseconds as "hh:mm:ss"; stop markers (negative) read as 0. */
	private static String formatTime(long micros) {
		// Division truncates, so 1,999,999 microseconds is 1 second, and a negative marker is
		// clamped to 0. %02d is only a minimum width: 360,000 seconds prints "100:00:00".
		long seconds = Math.max(0, micros / 1000000L);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60);
	}

	/** "hh:mm:ss" (a fraction is dropped) or plain seconds; -1 when it is neither. */
	private static int parseSeconds(String target) {
		// null is rejected like any text that can't be parsed.
		if (target == null) {
			return -1;
		}
		String text = target.trim();
		// The fraction is cut before splitting, so "00:01:30.500" is read as "00:01:30".
		int dot = text.indexOf('.');
		if (dot >= 0) {
			text = text.substring(0, dot);
		}
		String[] parts = text.split(":");
		try {
			int seconds;
			if (parts.length == 1) {
				seconds = Integer.parseInt(parts[0]);
			} else if (parts.length == 3) {
				// "01:02:05" gives 3600 + 120 + 5 = 3725.
				seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
						+ Integer.parseInt(parts[2]);
			} else {
				// Two parts, such as "01:30", are rejected; only one or three are accepted.
				return -1;
			}
			// A negative value such as "-5" is reported as -1, like any other invalid target.
			return (seconds < 0) ? -1 : seconds;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * For "AVTransport" the paths are /AVTransport/scpd.xml, /AVTransport/control and
	 * /AVTransport/event, and the serviceId ends in that name.
	 */
	private static String service(String type, String name) {
		return "<service><serviceType>" + type + "</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
				+ "<SCPDURL>/" + name + "/scpd.xml</SCPDURL>"
				+ "<controlURL>/" + name + "/control</controlURL>"
				+ "<eventSubURL>/" + name + "/event</eventSubURL></service>\n";
	}

	/**
	 * Builds one SCPD: each argument's first character picks the direction, '>' for in and
	 * anything else for out, and the text between it and = is the argument name.
	 */
	private static String scpd(String[][] actions, String[] variables) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n");
		xml.append("<specVersion><major>1</major><minor>0</minor></specVersion>\n<actionList>\n");
		for (String[] action : actions) {
			xml.append("<action><name>").append(action[0]).append("</name><argumentList>\n");
			for (int i = 1; i < action.length; i++) {
				String argument = action[i];
				// Splits at the first =, so the related variable name is everything after it.
				int eq = argument.indexOf('=');
				xml.append("<argument><name>").append(argument.substring(1, eq))
						.append("</name><direction>")
						.append(argument.charAt(0) == '>' ? "in" : "out")
						.append("</direction><relatedStateVariable>")
						.append(argument.substring(eq + 1))
						.append("</relatedStateVariable></argument>\n");
			}
			xml.append("</argumentList></action>\n");
		}
		xml.append("</actionList>\n<serviceStateTable>\n");
		for (String variable : variables) {
			int colon = variable.indexOf(':');
			// Every variable is declared with sendEvents="no", so none of the services offers
			// evented state.
			xml.append("<stateVariable sendEvents=\"no\"><name>")
					.append(variable.substring(0, colon)).append("</name><dataType>")
					.append(variable.substring(colon + 1)).append("</dataType></stateVariable>\n");
		}
		xml.append("</serviceStateTable>\n</scpd>\n");
		return xml.toString();
	}
}
