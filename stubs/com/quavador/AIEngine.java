// Stand-in for the Quavador cloud speech SDK's native com.quavador.AIEngine (SDK not available):
// plays the buffer recogniser, hearing text the run supplies instead of the fed audio.
package com.quavador;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports at aiengine_stop the text in the system property "quavador.heard" as the result JSON
 * {"result":{"rec":"..."}}, or, with no text, the no-speech error {"errId":70904,"error":"..."}.
 */
public class AIEngine {

    /** Receives the engine's messages; type 1 is JSON text. */
    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final int MESSAGE_TYPE_JSON = 1;
    public static final int NO_SPEECH_ERROR = 70904;

    private static long sLastHandle = 0;
    private static int sLastRecord = 0;
    private static final Map<Long, aiengine_callback> sCallbacks = new HashMap<Long, aiengine_callback>();
    private static final Map<Long, byte[]> sRecordIds = new HashMap<Long, byte[]>();

    /** Returns a new engine handle; never 0. */
    public static synchronized long aiengine_new(String cfg, Object androidContext) {
        sLastHandle++;
        sCallbacks.put(sLastHandle, null);
        return sLastHandle;
    }

    /**
     * Starts a session; its record id is written into id. Returns 0, or -1 for an unknown engine.
     */
    public static synchronized int aiengine_start(long engine, String param, byte[] id,
            aiengine_callback callback) {
        if (!sCallbacks.containsKey(engine)) {
            return -1;
        }
        sLastRecord++;
        byte[] recordId = ("record" + sLastRecord).getBytes(Charset.forName("UTF-8"));
        if (id != null) {
            Arrays.fill(id, (byte) 0);
            System.arraycopy(recordId, 0, id, 0, Math.min(recordId.length, id.length));
        }
        sCallbacks.put(engine, callback);
        sRecordIds.put(engine, recordId);
        return 0;
    }

    /** Takes audio; returns 0, or -1 for an unknown engine. */
    public static synchronized int aiengine_feed(long engine, byte[] data, int size) {
        return sCallbacks.containsKey(engine) ? 0 : -1;
    }

    /** Ends the session and reports its result through the session's callback. */
    public static void aiengine_stop(long engine) {
        aiengine_callback callback;
        byte[] recordId;
        synchronized (AIEngine.class) {
            callback = sCallbacks.get(engine);
            recordId = sRecordIds.remove(engine);
        }
        if (callback == null || recordId == null) {
            return;
        }
        String result = heardResult();
        if (result == null) {
            result = "{\"errId\":" + NO_SPEECH_ERROR + ",\"error\":\"No speech\"}";
        }
        byte[] data = result.getBytes(Charset.forName("UTF-8"));
        callback.run(recordId, MESSAGE_TYPE_JSON, data, data.length);
    }

    public static synchronized void aiengine_delete(long engine) {
        sCallbacks.remove(engine);
        sRecordIds.remove(engine);
    }

    /**
     * The text in the system property "quavador.heard" as the result JSON, or null when nothing
     * was heard. The other recogniser stand-ins report it too.
     */
    public static String heardResult() {
        String heard = System.getProperty("quavador.heard");
        if (heard == null || heard.length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            result.put("rec", heard);
            json.put("result", result);
        } catch (JSONException e) {
            // cannot happen with these value types
        }
        return json.toString();
    }
}
