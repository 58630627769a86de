// Stands in for the lyrics search site (music.baidu.com) that LyricsImpl queries: an HTTP server on 127.0.0.1.
package com.x.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Serves the files of one folder. /search/lrc?key=WORDS answers a result page, in the markup that
 * LyricsImpl cuts, listing each "Title - Artist.lrc" file whose name holds every word. Any other
 * path is a file of the folder.
 */
public final class LyricsSearchServer implements AutoCloseable {
	private final HttpServer mServer;
	private final File mDir;

	public LyricsSearchServer(File dir) throws IOException {
		mDir = dir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** The search URL that the setting com.x.tv.lyric_search_url takes. */
	public String searchUrl() {
		return baseUrl() + "/search/lrc?key=";
	}

	/** The base that LyricsImpl puts before a found link (com.x.tv.lyric_download_url). */
	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/search/lrc")) {
			String query = exchange.getRequestURI().getRawQuery();
			String key = query == null || !query.startsWith("key=") ? "" : URLDecoder.decode(query.substring(4), "UTF-8");
			body = searchPage(key).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			File file = new File(mDir, URLDecoder.decode(path.substring(1), "UTF-8"));
			if (!path.contains("..") && file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private String searchPage(String key) throws IOException {
		String[] words = key.toLowerCase(Locale.ROOT).trim().split("\\s+");
		StringBuilder page = new StringBuilder("<html><body><ul>\n");
		String[] names = mDir.list();
		Arrays.sort(names);
		for (String name : names) {
			String lower = name.toLowerCase(Locale.ROOT);
			boolean all = lower.endsWith(".lrc");
			for (String word : words)
				all &= lower.contains(word);
			if (!all)
				continue;
			String title = name.substring(0, name.length() - 4).split(" - ")[0];
			page.append("<li><span class=\"song-title\" title=\"").append(title).append("\">").append(title)
					.append("</span> <a class=\"down-lrc-btn { 'href':'/")
					.append(java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20"))
					.append("' }\" href=\"#\">下载LRC歌词</a></li>\n");
		}
		return page.append("</ul></body></html>\n").toString();
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
