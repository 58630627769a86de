/*
 * Groups the PLAYER_STATE enum used by both controller and renderer code.
 */
package org.cybergarage.upnp.std.av.player;

public class ConstantData {
	public enum PLAYER_STATE {
	    IDLE, 
	    PLAYING, 
	    PAUSED, 
	    STOPPED, 
	    SEEK,
	}
}
