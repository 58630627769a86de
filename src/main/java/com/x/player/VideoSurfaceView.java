/*
 * A SurfaceView that holds a video width and height, 200 by 200 until setVideoSize replaces them.
 */
package com.x.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {
    private int mVideoWidth = 200;
    private int mVideoHeight = 200;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }
}
