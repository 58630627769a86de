package com.x.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Test helper: serves files over HTTP on 127.0.0.1 (a free port), from a folder or from a map of
 * path to body. The map is read on each request, so entries may be added after the start. A
 * "Range: bytes=a-b" request gets that slice.
 */
public final class StaticFileServer implements AutoCloseable {

	private final HttpServer mServer;

	private StaticFileServer(final File dir, final Map<String, byte[]> files) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] body = null;
			if (files != null) {
				body = files.get(path);
			} else {
				File file = new File(dir, path);
				if (!path.contains("..") && file.isFile())
					body = Files.readAllBytes(file.toPath());
			}
			int code = 200;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (body != null && range != null && range.startsWith("bytes=")) {
				// The -1 limit keeps the trailing empty piece, so "bytes=2-" splits to ["2", ""]
				// and ends[1] exists; an empty end means the last byte. For a 10-byte body,
				// "bytes=2-" gives from 2 and to 9, Content-Range "bytes 2-9/10", and 8 bytes with
				// status 206. "bytes=0-99" is capped to 9.
				String[] ends = range.substring(6).split("-", -1);
				int from = Integer.parseInt(ends[0]);
				int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				body = Arrays.copyOfRange(body, from, to + 1);
				code = 206;
			}
			exchange.sendResponseHeaders(body == null ? 404 : code, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		mServer.start();
	}

	public static StaticFileServer serve(File dir) throws IOException {
		return new StaticFileServer(dir, null);
	}

	public static StaticFileServer serve(Map<String, byte[]> files) throws IOException {
		return new StaticFileServer(null, files);
	}

	/** The address of path on this server, e.g. url("start.json"); url("") is the base. */
	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + path;
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
