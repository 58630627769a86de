// Stand-in for the Quavador cloud speech SDK's com.quavador.common.JSONResultParser (SDK not
// available): reads the result JSON {"result":{"rec":"..."}} that the stand-in recogniser gives.
package com.quavador.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONResultParser {

    private String rec = "";

    public JSONResultParser(String json) {
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            JSONObject result = new JSONObject(json).optJSONObject("result");
            if (result != null) {
                rec = result.optString("rec", "");
            }
        } catch (JSONException e) {
            AILog.warn("JSONResultParser", "not a result: " + json);
        }
    }

    /** The recognised text, or "" when there is none. */
    public String getRec() {
        return rec;
    }

    /**
     * The candidate texts, best first. The stand-in recogniser gives one candidate, or none when
     * nothing was recognised.
     */
    public String[] getNBestRec() {
        if (rec.length() == 0) {
            return new String[0];
        }
        return new String[] { rec };
    }
}
