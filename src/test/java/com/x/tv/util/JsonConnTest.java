package com.x.tv.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class JsonConnTest {

	@Test
	public void postsJsonAndFormAndReturnsTheAnswer() throws Exception {
		// Answers with the content type and body it was sent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		try {
			assertEquals("msbapp/json {\"k\":\"é\"}",
					new JsonConn().recvJsonStrFromUrlBySync("a", new JSONObject().put("k", "é"), url));
			assertEquals("application/x-www-form-urlencoded; charset=UTF-8 action=a&json=%7B%22k%22%3A1%7D",
					new JsonConn().recvJsonStrFromUrlBySync_YL("a", "{\"k\":1}", url));
		} finally {
			server.stop(0);
		}
	}
}
