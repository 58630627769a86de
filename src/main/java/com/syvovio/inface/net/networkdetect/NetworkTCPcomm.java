/*
 * Probes TCP reachability: socketInit opens a connection with a three-second timeout and closes it
 * at once, sending nothing.
 */
package com.syvovio.inface.net.networkdetect;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP reachability probe.
 */
public class NetworkTCPcomm {
	private static final int CONNECT_TIMEOUT = 3000; // 3s

	private Context mContext;

	public NetworkTCPcomm(Context context) {
		mContext = context;
	}

	/**
	 * True when a TCP connection to host:port opens within the timeout. The socket is closed
	 * again at once.
	 */
	public boolean socketInit(String host, int port) {
		// The socket starts unconnected so that connect can take a timeout and the finally block
		// can always close it, whichever way the attempt ends.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			return true;
		} catch (IOException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// null host or port out of range
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
