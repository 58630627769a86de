// Stand-in for the Quavador cloud speech SDK's com.quavador.client.RecognizerClient (SDK not
// available): plays the microphone and cloud recogniser, hearing text the run supplies.
package com.quavador.client;

import android.os.Handler;
import android.os.Looper;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.AIConstant;
import com.quavador.params.RecognizerParams;
import com.quavador.speech.SpeechListener;
import com.quavador.speech.SpeechReadyInfo;

/**
 * start() reports on the main thread: start and ready, then the end of speech and the text in the
 * system property "quavador.heard" as the result JSON {"result":{"rec":"..."}}; with no text,
 * the no-speech error 70904.
 */
public class RecognizerClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SpeechListener mListener;
    private EngineConfig mConfig;
    private boolean mListening = false;

    /** Hearing ends: the speech end and the result, or the no-speech error. */
    private final Runnable mHear = new Runnable() {
        @Override
        public void run() {
            mListening = false;
            SpeechListener listener = mListener;
            if (listener == null) {
                return;
            }
            String result = AIEngine.heardResult();
            if (result == null) {
                listener.onError(new AIError(AIEngine.NO_SPEECH_ERROR));
                return;
            }
            listener.onSpeechEnd();
            listener.onResult(new AIResult(true, AIConstant.AIENGINE_MESSAGE_TYPE_JSON, result));
        }
    };

    /** Reports onInit(0) on the main thread. */
    public RecognizerClient(SpeechListener listener, EngineConfig config) {
        mListener = listener;
        mConfig = config;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInit(0);
                }
            }
        });
    }

    public void start(RecognizerParams params) {
        cancel();
        mListening = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && mListening) {
                    mListener.onStart();
                    mListener.onReady(new SpeechReadyInfo());
                }
            }
        });
        mHandler.post(mHear);
    }

    /** Stops listening: what was heard is reported now. */
    public void stop() {
        if (mListening) {
            mHandler.removeCallbacks(mHear);
            mHear.run();
        }
    }

    /** Stops listening without a result. */
    public void cancel() {
        mListening = false;
        mHandler.removeCallbacks(mHear);
    }

    public void destroy() {
        cancel();
        mListener = null;
    }

    /**
     * Engine info by option, numbered as BufferASR's AIENGINE_OPT_GET_*: 1 the version, 2 the
     * modules, 3 the traffic in bytes (none: it sends nothing); null for other options.
     */
    public String getInfo(int type) {
        switch (type) {
            case 1:
                return "stand-in";
            case 2:
                return "cloud asr";
            case 3:
                return "0";
            default:
                return null;
        }
    }
}
