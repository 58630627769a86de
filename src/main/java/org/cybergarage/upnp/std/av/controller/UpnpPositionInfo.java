/*
 * Plain mutable holder for a position report: track number, duration, URI, metadata, relative and
 * absolute times and counts, and player state.
 */
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.std.av.player.ConstantData;

public class UpnpPositionInfo {

	public int track;
	public long track_duration;
	public String track_uri;
	public String track_metadata;
	public long rel_time;
	public long abs_time;
	public int rel_count;
	public int abs_count;
	public ConstantData.PLAYER_STATE player_status;
}
