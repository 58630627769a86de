/*
 * Supplies embedded and full-screen views, each from an npp value and a Context.
 */
package cworld.webkit;

import android.content.Context;
import android.view.View;

public interface PluginStub {
    public View getEmbeddedView(int npp, Context context);
    public View getFullScreenView(int npp, Context context);
}
