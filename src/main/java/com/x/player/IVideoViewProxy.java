/*
 * Declares the calls a video view proxy exposes, where each native-prefixed method takes a long
 * handle as its first argument to play, pause, seek, query state and metadata, set the output
 * surface or exit fullscreen.
 */
package com.x.player;

import android.view.Surface;

public interface IVideoViewProxy {
    void openVideo();

    void nativeExitFullscreen(long nativeWebView, boolean releaseInstance);

    void nativePlay(long nativeWebView);

    void nativePause(long nativeWebView);

    void nativeSeekTo(long nativeWebView, int msec);

    boolean nativeIsPlaying(long nativeWebView);

    int nativeGetDurationInMilliSeconds(long nativeWebView);

    int nativeGetCurrentPosition(long nativeWebView);

    int nativeGetVideoWidth(long nativeWebView);

    int nativeGetVideoHeight(long nativeWebView);

    void nativeSetSurface(long nativeWebView, Surface pSurface);

    void nativeRequestMediaMetadata(long nativeWebView);

    String nativeGetVideoName(long nativeWebView);

    String nativeGetVideoUrl(long nativeWebView);

    String getVideoName();
}
