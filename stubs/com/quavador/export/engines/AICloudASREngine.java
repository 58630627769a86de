// Stand-in for the Quavador cloud speech SDK's com.quavador.export.engines.AICloudASREngine (SDK
// not available): plays the microphone and cloud recogniser, hearing text the run supplies.
package com.quavador.export.engines;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.speech.SpeechReadyInfo;

/**
 * start() reports on the main thread: ready, then the text in the system property
 * "quavador.heard" as the result JSON {"result":{"rec":"..."}}; with no text, the no-speech
 * error 70904.
 */
public class AICloudASREngine {

    private static AICloudASREngine sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AIASRListener mListener;
    private boolean mUseTxtPost;
    private int mNBest = 1;

    private final Runnable mSession = new Runnable() {
        @Override
        public void run() {
            AIASRListener listener = mListener;
            if (listener == null) {
                return;
            }
            listener.onReadyForSpeech(new SpeechReadyInfo());
            String result = AIEngine.heardResult();
            if (result == null) {
                listener.onError(new AIError(AIEngine.NO_SPEECH_ERROR));
                return;
            }
            listener.onBeginningOfSpeech();
            listener.onEndOfSpeech();
            listener.onResults(new AIResult(true, AIConstant.AIENGINE_MESSAGE_TYPE_JSON, result));
        }
    };

    public static synchronized AICloudASREngine getInstance() {
        if (sInstance == null) {
            sInstance = new AICloudASREngine();
        }
        return sInstance;
    }

    /** Reports onInit(0) on the main thread. */
    public void init(Context context, AIASRListener listener, String appKey, String secretKey) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInit(0);
                }
            }
        });
    }

    public void setUseTxtPost(boolean useTxtPost) {
        mUseTxtPost = useTxtPost;
    }

    public void setNBest(int nBest) {
        mNBest = nBest;
    }

    /** Starts listening; the session's callbacks follow on the main thread. */
    public void start() {
        mHandler.removeCallbacks(mSession);
        mHandler.post(mSession);
    }

    /** Drops a session that has not reported yet. */
    public void cancel() {
        mHandler.removeCallbacks(mSession);
    }

    public void destory() {
        cancel();
        mListener = null;
    }
}
