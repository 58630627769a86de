// Stand-in for the Quavador cloud speech SDK's com.quavador.AISampleRate (SDK not available):
// only the type is used; the stand-in records no audio.
package com.quavador;

public class AISampleRate {
}
