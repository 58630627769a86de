/*
 * One blocking method that reads the whole body into memory; it must run off the main thread,
 * where Android forbids network access. Unlike the lyric download, failures reach the caller as
 * IOException.
 */
package com.pelrefen.player.image.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture over HTTP.
 */
public class Net {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * The body of a GET on url. Throws IOException when the request fails or the answer is not
	 * 200.
	 */
	public byte[] downloadResource(Context context, String url) throws IOException {
		// Opened before the try: if this throws, there is no connection to release.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Runs whether the body was read or an exception was thrown, so the stream and the
			// connection are always released.
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
