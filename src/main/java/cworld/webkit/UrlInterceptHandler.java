package cworld.webkit;

import java.util.Map;

/**
 * Deprecated; new code should neither implement nor call it.
 */
@Deprecated
public interface UrlInterceptHandler {

    /**
     * @deprecated Do not use.
     */
    @Deprecated
    PluginData getPluginData(String url, Map<String, String> headers);

    /**
     * @deprecated Do not use.
     */
    @Deprecated
    CacheManager.CacheResult service(String url, Map<String, String> headers);
}
