/*
 * Playback states as enum constants, plus decodePosition, which splits a packed int into a message
 * code and a position.
 */
package com.valdalor.browser.data;

public enum MessageCode{

    DMR_PLAING, SET_DURATION, SET_POSITION, DMR_PAUSE, DMR_NEXT, DMR_PREVIOUS, DMR_STOP, DMR_IDEL;

    /**
     * The bits above the low 12 give the code, and the low 12 give a value from 0 to 4095, so
     * 12388 gives {3, 100}.
     */
    public static int[] decodePosition(int position) {
        int msgIntCode = position >> 12;
        int positionValue = position & 0xFFF;
        int result[] = {msgIntCode, positionValue};
        return result;
    }
}
