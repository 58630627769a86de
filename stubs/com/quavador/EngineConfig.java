// Stand-in for the Quavador cloud speech SDK's com.quavador.EngineConfig (SDK not available):
// the engine's settings, kept but not used, since no server is contacted.
package com.quavador;

import android.content.Context;

public class EngineConfig {

    private boolean flag;
    private String appKey;
    private String secretKey;
    private String server;
    private Context context;
    private boolean vadEnable;

    public EngineConfig(boolean flag) {
        this.flag = flag;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }
}
