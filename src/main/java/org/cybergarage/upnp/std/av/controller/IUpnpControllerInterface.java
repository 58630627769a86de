/*
 * Callbacks a UPnP AV controller implements to hear of renderer devices being added or removed and
 * of the outcome of each AV action. Most callbacks carry an errCode and the Device that answered.
 * The media-info result adds a duration, the status result a PLAYER_STATE, and the position result
 * a UpnpPositionInfo.
 */
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.player.ConstantData;

public interface IUpnpControllerInterface {
	
	public void OnRenderDeviceAdded();
	public void OnRenderDeviceRemoved();
	public void OnDmrMediaInfoResult(int errCode, Device device, long duration);
	public void OnDmrStatusResult(int errCode, Device device, ConstantData.PLAYER_STATE state);
	public void OnGetPositionInfoResult(int errCode, Device device, UpnpPositionInfo upInfo);
	public void OnSetAVTransportURIResult(int errCode, Device device);
	public void OnSetMouseResult(int errCode, Device device);
	public void OnSetMessageResult(int errCode, Device device);
	public void OnPauseResult(int errCode, Device device);
	public void OnPlayResult(int errCode, Device device);
	public void OnStopResult(int errCode, Device device);
	public void OnSeekResult(int errCode, Device device);
	public void OnNextResult(int errCode, Device device);
	public void OnPreviousResult(int errCode, Device device);
}
