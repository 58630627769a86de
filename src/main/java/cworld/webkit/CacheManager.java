package cworld.webkit;

/**
 * The HTTP cache of the WebViews.
 */
public final class CacheManager {

    /**
     * A cached response (see UrlInterceptHandler).
     */
    public static class CacheResult {
    }
}
