/*
 * Three playlist play modes, each carrying an int value for callers; switchMode steps through them
 * in a fixed cycle.
 */
package com.pelrefen.player.audioplayer.playlist;

public enum PlayListMode {
	PLAYMODE_SINGLE_LOOP(0),
	
	/**
	 * loop the play list in order;
	 */
	PLAYMODE_PLAYLIST_ORDER_LOOP(1),
	
	/**
	 * loop the play list in random;
	 */
	PLAYMODE_PLAYLIST_RANDOM_LOOP(2);
	private int value;
	
	PlayListMode (int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	 /**
	  * Cycles single loop to ordered loop to random loop and back to single loop. The default
	  * branch leaves the mode unchanged.
	  */
	 public PlayListMode switchMode(){
	    	PlayListMode mode = this;
	    	switch(this){
	    	case PLAYMODE_SINGLE_LOOP:
	    		mode = PlayListMode.PLAYMODE_PLAYLIST_ORDER_LOOP;
	    		break;
	    	case PLAYMODE_PLAYLIST_ORDER_LOOP:
	    		mode = PlayListMode.PLAYMODE_PLAYLIST_RANDOM_LOOP;
	    		break;
	    	case PLAYMODE_PLAYLIST_RANDOM_LOOP:
	    		mode = PlayListMode.PLAYMODE_SINGLE_LOOP;
	    		break;
	    	default:
	    		break;
	    	}
	    	return mode;
	    }
	 
}
