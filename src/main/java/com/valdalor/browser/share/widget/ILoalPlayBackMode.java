package com.valdalor.browser.share.widget;

/**
 * Marker for the local play-back callback that MediaPlayerFactory keeps for the video proxy.
 */
public interface ILoalPlayBackMode {
}
