/*
 * Declares the contract a player view implements: accessors for its context, root view, surface
 * view and window token, lifecycle calls for opening, fullscreen exit and teardown, and callbacks
 * for buffering, info, completion, errors, size changes, seek completion and media metadata.
 */
package com.x.player;

import android.content.Context;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;

public interface IPlayerUi {
    void init();

    Context getPlayerContext();

    View getView();

    SurfaceView getSurfaceView();

    void openVideo();

    void exitFullscreen(boolean reset);

    void destroyContentVideoView(boolean destory);

    boolean onShowCustomView(View view);

    void onBufferingUpdate(int bufferingValue);

    void OnInfo(int what, int extra);

    void onCompletion();

    void onMediaPlayerError(int what);

    void onVideoSizeChanged(int width, int height);

    void OnSeekComplete();

    void removeSurfaceView();

    IBinder getWindowToken();

    void onUpdateMediaMetadata(
            final int durationInMilliSeconds,
            final int width,
            final int height,
            final boolean canPause,
            final boolean canSeekBack,
            final boolean canSeekForward);

    /**
     * Returns a long handle rather than an object.
     */
    long getNativeViewAndroid();
}
