// Stand-in for the Quavador cloud speech SDK's com.quavador.client.RecognizerClient (SDK not
// available): plays the microphone and cloud recogniser, hearing text the run supplies.
package com.quavador.client;

import android.os.Handler;
import android.os.Looper;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.EngineConfig;
import com.quavador.common.AIConstant;
import com.quavador.params.RecognizerParams;
import com.quavador.speech.SpeechListener;
import com.quavador.speech.SpeechReadyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start() reports on the main thread: start and ready, then the end of speech and the text in the
 * system property "quavador.heard" as the result JSON {"result":{"rec":"..."}}; with no text,
 * the no-speech error 70904.
 */
public class RecognizerClient {

    private static final int NO_SPEECH_ERROR = 70904;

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
            String heard = System.getProperty("quavador.heard");
            if (heard == null || heard.length() == 0) {
                listener.onError(new AIError(NO_SPEECH_ERROR));
                return;
            }
            listener.onSpeechEnd();
            JSONObject json = new JSONObject();
            try {
                JSONObject result = new JSONObject();
                result.put("rec", heard);
                json.put("result", result);
            } catch (JSONException e) {
                // cannot happen with these value types
            }
            listener.onResult(new AIResult(true, AIConstant.AIENGINE_MESSAGE_TYPE_JSON,
                    json.toString()));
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

    public String getInfo(int type) {
        throw new UnsupportedOperationException("The stand-in recogniser has no engine info.");
    }
}
