// Stand-in for the Quavador cloud speech SDK's com.quavador.export.listeners.AIASRListener (SDK
// not available): the cloud ASR engine's callbacks.
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.speech.SpeechReadyInfo;

public interface AIASRListener {
    void onInit(int status);

    void onReadyForSpeech(SpeechReadyInfo info);

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onEndOfSpeech();

    void onResults(AIResult result);

    void onError(AIError error);
}
