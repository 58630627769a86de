/*
 * Runs two blocking reachability checks, each bounded by a five-second timeout. One sends a
 * hand-built DNS query over UDP to a given server; in the other, only the status code of an HTTP
 * GET decides. Both turn every failure into false and release their socket or connection in
 * finally. Being blocking network calls, they have to run off Android's main thread.
 */
package com.syvovio.inface.net.networkdetect;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Random;

/**
 * DNS and HTTP reachability probes.
 */
public class NetworkHttpComm {
	private static final int TIMEOUT = 5000; // 5s

	private Context mContext;

	public NetworkHttpComm(Context context) {
		mContext = context;
	}

	/**
	 * True when the DNS server at serverip answers a query for the probe name with at least one
	 * record.
	 */
	public boolean detectDNSConnected(String serverip) {
		// System properties can override the probe name and port; without them, the default name
		// and port 53 are used.
		String name = System.getProperty("com.x.tv.probe_dns_name", "www.baidu.com");
		int port = Integer.getInteger("com.x.tv.probe_dns_port", 53);
		// The id fits 16 bits, 0 to 65535, and is compared with the answer's id so that a stray
		// packet is not taken for the reply.
		int id = new Random().nextInt(0x10000);
		DatagramSocket socket = null;
		try {
			byte[] query = buildQuery(id, name);
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);
			socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(serverip), port));
			// 512 bytes is the classic UDP DNS limit; a longer answer is cut off, but only its
			// header is read.
			byte[] buf = new byte[512];
			DatagramPacket answer = new DatagramPacket(buf, buf.length);
			socket.receive(answer);
			// Fewer than 12 bytes cannot hold a DNS header.
			if (answer.getLength() < 12) {
				return false;
			}
			// The header is big-endian. Bytes 0-1 hold the id, bit 0x80 of byte 2 marks a
			// response, the low four bits of byte 3 are the result code (0 for no error), and
			// bytes 6-7 hold the answer count.
			int answerId = ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
			boolean isResponse = (buf[2] & 0x80) != 0;
			int rcode = buf[3] & 0x0f;
			int answerCount = ((buf[6] & 0xff) << 8) | (buf[7] & 0xff);
			return answerId == id && isResponse && rcode == 0 && answerCount > 0;
		} catch (IOException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// a probe name with an over-long label
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * True when an HTTP GET of url gets a 2xx or 3xx answer within the timeout. Redirects are not
	 * followed: an answer is enough.
	 */
	public boolean detectInternetHost(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);
			// getResponseCode opens the connection and sends the GET; a 301 counts as reachable,
			// because redirects are not followed.
			int code = conn.getResponseCode();
			return code >= 200 && code < 400;
		} catch (IOException e) {
			return false;
		} catch (ClassCastException e) {
			// not an http(s) url
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// A standard recursive query for the A record of name.
	private static byte[] buildQuery(int id, String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id >> 8);
		out.write(id & 0xff);
		out.write(0x01); // recursion desired
		out.write(0x00);
		out.write(0x00);
		out.write(0x01); // one question
		for (int i = 0; i < 6; i++) {
			out.write(0x00); // no answer, authority or additional records
		}
		// Each label is written as a length byte followed by its bytes, so "a.bc" becomes 1, a, 2,
		// b, c. Empty labels from doubled or trailing dots are skipped.
		for (String label : name.split("\\.")) {
			byte[] bytes = label.getBytes();
			if (bytes.length == 0) {
				continue;
			}
			if (bytes.length > 63) {
				throw new IllegalArgumentException("label too long: " + label);
			}
			out.write(bytes.length);
			out.write(bytes, 0, bytes.length);
		}
		// The zero byte ends the name; type and class then follow as two bytes each.
		out.write(0x00);
		out.write(0x00);
		out.write(0x01); // type A
		out.write(0x00);
		out.write(0x01); // class IN
		return out.toByteArray();
	}
}
