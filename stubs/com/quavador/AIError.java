// Stand-in for the Quavador cloud speech SDK's com.quavador.AIError (SDK not available):
// an error code and text, given as JSON by toString().
package com.quavador;

import org.json.JSONException;
import org.json.JSONObject;

public class AIError {

    private int errId = 0;
    private String error = "";

    /** An error known by its text only; its errId is 0. */
    public AIError(String error) {
        this.error = error;
    }

    public AIError(int errId) {
        this.errId = errId;
        this.error = "Error " + errId;
    }

    /** {"errId":N,"error":"..."} */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("errId", errId);
            json.put("error", error);
        } catch (JSONException e) {
            // cannot happen with these value types
        }
        return json.toString();
    }
}
