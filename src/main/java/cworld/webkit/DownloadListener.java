package cworld.webkit;

/**
 * Implementations get the URL, user agent, headers and size for each download about to start.
 * It is the host engine's listener type, so WebView.setDownloadListener takes it.
 */
public interface DownloadListener extends android.webkit.DownloadListener {

    /**
     * 下载事件
     *
     * @param attachmentUrl              the url
     * @param userAgent                  the user agent
     * @param contentDisposition         content disposition
     * @param mimetype                   content type
     * @param contentLength              file size
     */
    public void onDownloadStart(String attachmentUrl, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
