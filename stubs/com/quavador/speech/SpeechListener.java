// Stand-in for the Quavador cloud speech SDK's com.quavador.speech.SpeechListener (SDK not
// available): the recogniser client's callbacks.
package com.quavador.speech;

import com.quavador.AIError;
import com.quavador.AIResult;

public interface SpeechListener {
    void onStart();

    void onInit(int status);

    void onError(AIError error);

    void onResult(AIResult result);

    void onVolumeChanged(float volume);

    void onBuffer(byte[] data, long length);

    void onSpeechEnd();

    void onReady(SpeechReadyInfo info);
}
