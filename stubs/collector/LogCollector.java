// Stand-in for the usage-log collector server (POST /cworlddac/api/logSubmit): it stores the posted
// records and answers the success code 1000 that LogSubmit checks, or 1001 for a body without records.
package collector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogCollector implements AutoCloseable {

	public static final String PATH = "/cworlddac/api/logSubmit";

	private final HttpServer mServer;
	private final List<JSONObject> mRecords = Collections.synchronizedList(new ArrayList<JSONObject>());
	private boolean mPrint;

	/** Listens on 127.0.0.1; port 0 takes a free one. */
	public LogCollector(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(PATH, this::submit);
		mServer.start();
	}

	private void submit(HttpExchange exchange) throws IOException {
		String code = "1001";
		try {
			JSONArray records = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8)).getJSONArray("records");
			if (records != null) {
				for (int i = 0; i < records.size(); i++) {
					mRecords.add(records.getJSONObject(i));
					if (mPrint)
						System.out.println(records.getJSONObject(i).toJSONString());
				}
				code = "1000";
			}
		} catch (RuntimeException e) {
			// not JSON: answered 1001
		}
		byte[] body = ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The address to give LogSubmit (the com.x.tv.log_url setting). */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
	}

	/** Every record stored so far, in the order they came. */
	public List<JSONObject> getRecords() {
		synchronized (mRecords) {
			return new ArrayList<JSONObject>(mRecords);
		}
	}

	@Override
	public void close() {
		mServer.stop(0);
	}

	/** Runs the collector on the port given (8888 if none) and prints each record it stores. */
	public static void main(String[] args) throws IOException {
		LogCollector collector = new LogCollector(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
		collector.mPrint = true;
		System.out.println("log collector at " + collector.url());
	}
}
