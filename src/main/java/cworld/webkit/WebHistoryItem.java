package cworld.webkit;

/**
 * One entry of a WebView's back/forward list, as passed to WebBackForwardListClient.
 */
public class WebHistoryItem {
}
