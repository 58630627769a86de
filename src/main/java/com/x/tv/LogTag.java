/*
 * Static hooks for bookmark and page-timing events; each body is empty.
 */
package com.x.tv;

public class LogTag {
    static public void logBookmarkAdded(String url, String source) {
    }

    static public void logTimeOnPage(String url, long duration) {
    }

    static public void logPageFinishedLoading(String url, long duration) {
    }
}
