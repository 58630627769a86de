/*
 * Declares the web-storage operations that an engine adapter must supply. Queries deliver their
 * answers through a ValueCallback rather than a return value, and every base body throws
 * MustOverrideException.
 */
package cworld.webkit;

import android.webkit.ValueCallback;

import java.util.Map;

/**
 * Web storage (Application Cache, Web SQL and DOM storage) of the WebViews. Each engine adapter
 * overrides every method; the base versions throw MustOverrideException.
 */
public abstract class WebStorage {

    /**
     * Takes a raw Map, so the key and value types of the result are left to the adapter.
     */
    public void getOrigins(ValueCallback<Map> callback) {
        throw new MustOverrideException();
    }

    public void getUsageForOrigin(String origin, ValueCallback<Long> callback) {
        throw new MustOverrideException();
    }

    public void getQuotaForOrigin(String origin, ValueCallback<Long> callback) {
        throw new MustOverrideException();
    }

    public void setQuotaForOrigin(String origin, long quota) {
        throw new MustOverrideException();
    }

    public void deleteOrigin(String origin) {
        throw new MustOverrideException();
    }

    public void deleteAllData() {
        throw new MustOverrideException();
    }
}
