/*
 * Runs JsonConn against a local HttpServer to check the bodies and content types it sends and the
 * text it gives back. The first test uses the two blocking calls one after the other. The second
 * starts the two callback calls together on one instance and waits on a latch until both callbacks
 * have run. Each server is stopped in a finally block, so a failed assertion does not leave the
 * port open.
 */
package com.x.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JsonConnTest {

	@Test
	public void postsJsonAndFormAndReturnsTheAnswer() throws Exception {
		// Answers with the content type and body it was sent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The reply is the request's Content-Type, a space, and then the body decoded as
			// UTF-8.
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
			// One instance serves one request after another.
			JsonConn conn = new JsonConn();
			assertEquals("msbapp/json {\"k\":\"é\"}",
					conn.recvJsonStrFromUrlBySync("a", new JSONObject().put("k", "é"), url));
			assertEquals("application/x-www-form-urlencoded; charset=UTF-8 action=a&json=%7B%22k%22%3A1%7D",
					conn.recvJsonStrFromUrlBySync_YL("a", "{\"k\":1}", url));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void twoRequestsAtOnceOnOneInstanceBothAnswer() throws Exception {
		// Answers each request after 300 ms, one at a time.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			try {
				// HttpServer's default executor runs one exchange at a time, so the second request
				// waits for the first and both calls are still open together for about 600 ms.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(2);
		// Both calls share this one callback, and the synchronized list makes it safe to add to
		// from the callback threads.
		JsonConn.OnJsonComplete callback = new JsonConn.OnJsonComplete() {
			public void onResult(String jsonStr) {
				results.add(jsonStr);
				done.countDown();
			}
		};
		try {
			JsonConn conn = new JsonConn();
			conn.recvJsonStrFromUrlByAsync("a", new JSONObject().put("n", 1), url, callback);
			conn.recvJsonStrFromUrlByAsync_YL("b", "2", url, callback);
			// The latch bound of 10 s makes a lost callback fail the test instead of hanging it.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			// The two answers arrive in no fixed order, so they are sorted, and 'a' comes before
			// '{', which puts the form answer first.
			Collections.sort(results);
			assertEquals("[action=b&json=2, {\"n\":1}]", results.toString());
		} finally {
			server.stop(0);
		}
	}
}
