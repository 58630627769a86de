/*
 * Both public calls take the same path: get() opens the connection, rejects any answer but 200,
 * takes the charset from Content-Type with charsetOf and reads the whole body into memory, and
 * decode() then turns the bytes into a String. Only the lyric call asks UniversalDetector for a
 * charset when the header names none. Every failure along the way is logged with XLog and becomes
 * null rather than an exception.
 */
package com.pelrefen.player.audio.lyrics;

import com.x.utils.XLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Fetches the lyrics search page and .lrc files over HTTP GET. Both calls return null when the
 * request fails or the server does not answer 200.
 */
public class LyricsDownloader {
	/**
	 * Used for both the connect and the read timeout, so a slow server can hold a call for ten
	 * seconds to connect and again for ten seconds on each read.
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * The search result page as text, decoded with the charset the server names (UTF-8 if none).
	 */
	public static String recvPageHtmlByGet(String url) {
		Response response = get(url);
		if (response == null) {
			return null;
		}
		return decode(response.data, response.charset, "UTF-8");
	}

	/**
	 * The lyric file as text. Lyric files are often GBK without saying so, so unless the server
	 * names a charset it is detected from the bytes.
	 */
	public static String recvLyricStringByGet(String url) {
		Response response = get(url);
		if (response == null) {
			return null;
		}
		String charset = response.charset;
		// The detector sees the whole body at once; if it still has no answer, getDetectedCharset
		// gives null and decode falls back to UTF-8.
		if (charset == null) {
			UniversalDetector detector = new UniversalDetector(null);
			detector.handleData(response.data, 0, response.data.length);
			detector.dataEnd();
			charset = detector.getDetectedCharset();
		}
		return decode(response.data, charset, "UTF-8");
	}

	/** A response body and the charset its Content-Type names (null if none). */
	private static class Response {
		byte[] data;
		String charset;
	}

	private static Response get(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// Everything that can fail, from a malformed url to a dropped connection, sits inside
			// this try, so the catch below turns it into a logged null.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status but 200, including other 2xx codes, ends here with null, and the body is
			// never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				XLog.w("LyricsDownloader: HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			Response response = new Response();
			response.charset = charsetOf(conn.getContentType());
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			response.data = out.toByteArray();
			return response;
		} catch (Exception e) {
			XLog.w("LyricsDownloader: " + url + ": " + e);
			return null;
		} finally {
			// Cleanup runs on every path, including the early null returns; a failed close is
			// ignored because the result is already decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		// Example: "text/html; charset=\"GBK\"" splits into "text/html" and " charset=\"GBK\"",
		// the second trims to charset="GBK", substring(8) skips the eight characters of
		// "charset=", and removing the quotes leaves GBK.
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.US).startsWith("charset=")) {
				return part.substring(8).replace("\"", "").trim();
			}
		}
		return null;
	}

	private static String decode(byte[] data, String charset, String fallback) {
		try {
			// Charset.isSupported throws for an illegal name instead of returning false, so a
			// malformed header value ends in the catch and gives null, not the fallback.
			if (charset != null && Charset.isSupported(charset)) {
				return new String(data, charset);
			}
			return new String(data, fallback);
		} catch (Exception e) {
			XLog.w("LyricsDownloader decode: " + e);
			return null;
		}
	}
}
