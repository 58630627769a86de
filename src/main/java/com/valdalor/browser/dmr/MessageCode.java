package com.valdalor.browser.dmr;

/*
 * message code for dmr control
 */
public enum MessageCode {

	//status code
	DMR_PLAING,
	SET_DURATION,
	SET_POSITION,
	DMR_PAUSE,
	DMR_NEXT,
	DMR_PREVIOUS,
	DMR_STOP,
	DMR_IDEL;
		
	/**
	 * The ordinal fills bits 12 to 15 and the position fills the low 12 bits. For example,
	 * DMR_PAUSE (3) with position 100 gives 0x3064. Reordering the constants changes the codes,
	 * and a position above 0xFFF overlaps the code bits.
	 */
	public static int encodePosition(int positon, MessageCode msgCode){
		int msgIntCode = msgCode.ordinal();
		return ((msgIntCode << 12 ) & (0xffff)) | positon ;
	}
}
