/*
 * Handler subclass whose proceed and cancel both return without doing anything.
 */
package cworld.webkit;

import android.os.Handler;

public class SslErrorHandler extends Handler {
    public void proceed() {
    }
    public void cancel() {
    }
}
