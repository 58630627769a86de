package cworld.webkit;

/**
 * Content served by a plugin in place of a URL (see UrlInterceptHandler).
 */
public final class PluginData {
}
