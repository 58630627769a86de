// Stand-in for the Quavador cloud speech SDK's com.quavador.speech.SpeechReadyInfo (SDK not
// available): passed when the recogniser is ready for speech; nothing is read from it.
package com.quavador.speech;

public class SpeechReadyInfo {
}
