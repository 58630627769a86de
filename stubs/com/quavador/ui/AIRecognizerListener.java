// Stand-in for the Quavador cloud speech SDK's com.quavador.ui.AIRecognizerListener (SDK not
// available): the callbacks of the recogniser dialog's user.
package com.quavador.ui;

import com.quavador.AIError;
import com.quavador.AIResult;

public interface AIRecognizerListener {
    void onInit(int status);

    void onError(AIError error);

    void onResults(AIResult result);

    void onCancel();

    void onDismiss();
}
