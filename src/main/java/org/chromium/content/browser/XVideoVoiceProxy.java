/*
 * Forwards video playback commands from Java to a native object through JNI.
 * createCworldVideoVoice must run on the UI thread and returns null unless the context is an
 * Activity. initVideoVoice must then store the native handle, because start, pause, seekTo,
 * exitFullScreen and both seek shortcuts each pass that handle to their native method.
 */
package org.chromium.content.browser;

import android.app.Activity;
import android.content.Context;

import org.chromium.base.JNINamespace;
import org.chromium.base.ThreadUtils;

@JNINamespace("content")
public class XVideoVoiceProxy {
    private Context mContext = null;
    /**
     * Stays 0 until initVideoVoice runs, so a command sent earlier passes 0 to native code.
     */
    private long mNativeCworldVideoVoice = 0;

    public static XVideoVoiceProxy createCworldVideoVoice(Context context){
        ThreadUtils.assertOnUiThread();
        if(!(context instanceof Activity)){
            return null;
        }
        return new XVideoVoiceProxy(context);
    }

    private XVideoVoiceProxy(Context context){
        mContext = context;
    }

    public void initVideoVoice(long nativePtr){
        mNativeCworldVideoVoice = nativeInit(nativePtr);
    }

    public void start(){
        nativeStart(mNativeCworldVideoVoice);
    }

    public void pause(){
        nativePause(mNativeCworldVideoVoice);
    }

    public void seekTo(int timeS){
        nativeSeekTo(mNativeCworldVideoVoice, timeS);
    }

    /**
     * Leaving full screen is carried out as a native stop.
     */
    public void exitFullScreen(){
        nativeStop(mNativeCworldVideoVoice);
    }

    /**
     * Uses the same native call as seekTo, with a fixed 10; seekBackward passes -10.
     */
    public void seekForward() {
        nativeSeekTo(mNativeCworldVideoVoice, 10);
    }

    public void seekBackward() {
        nativeSeekTo(mNativeCworldVideoVoice, -10);
    }

    private native long nativeInit(long nativePtr);
    private native void nativeStart(long nativePtr);
    private native void nativePause(long nativePtr);
    private native void nativeSeekTo(long nativePtr, int timeS);
    private native void nativeStop(long nativePtr);
}
