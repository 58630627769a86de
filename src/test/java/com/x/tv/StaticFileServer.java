package com.x.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

/**
 * Test helper: serves files over HTTP on 127.0.0.1 (a free port), from a folder or from a map of
 * path to body. The map is read on each request, so entries may be added after the start.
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
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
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
