/*
 * Basic playback controls and a playing check shared by players.
 */
package com.valdalor.browser.player;

public interface IBasePlayer {
    void play();
    void pause();
    void next();
    void previous();
    void stop();
    void seekTo(int msec);
    boolean isPlaying();
}
