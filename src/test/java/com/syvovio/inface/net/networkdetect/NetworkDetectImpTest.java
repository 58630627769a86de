package com.syvovio.inface.net.networkdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ethernet.EthernetManager;
import android.net.wifi.VendorWifi;
import android.net.wifi.WifiManager;

import com.syvovio.inface.net.NetworkHost;
import com.x.tv.StaticFileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkDetectImpTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final NetworkDetectImp mDetect = new NetworkDetectImp(mApp);

	@After
	public void clearSettings() {
		for (String key : new String[] { "probe_site1", "probe_site2", "probe_site3", "probe_dns_port" })
			System.clearProperty("com.x.tv." + key);
	}

	@Test
	public void devicesAndLinksComeFromTheVendorStack() {
		EthernetManager ethernet = new NetworkHost(mApp).ethernet;
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		ethernet.setLinkStatus(true);
		wifi.setWifiEnabled(true);
		VendorWifi.setDevice(true);
		// 2 with Ethernet enabled and a Wi-Fi device present, 1 once Ethernet is disabled. -1 when
		// there is no cable link, Wi-Fi is disabled and there is no device, even with Ethernet
		// enabled.
		assertEquals(2, mDetect.getNeworkDeviceStatus());
		assertTrue(mDetect.getEthernetLinkStatus());
		assertTrue(mDetect.getWifiLinkStatus());
		ethernet.setEnabled(false);
		assertEquals(1, mDetect.getNeworkDeviceStatus());
		ethernet.setEnabled(true);
		ethernet.setLinkStatus(false);
		wifi.setWifiEnabled(false);
		VendorWifi.setDevice(false);
		assertEquals(-1, mDetect.getNeworkDeviceStatus());
		assertFalse(mDetect.getEthernetLinkStatus());
		assertFalse(mDetect.getWifiLinkStatus());
	}

	@Test
	public void probesAnswerFromTheServersOnThisMachine() throws Exception {
		int closed;
		// Binds an ephemeral port and closes it at once, leaving a port that is not listening for
		// the probes that should fail.
		try (ServerSocket spare = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = spare.getLocalPort();
		}
		// All three servers stay open for the whole block. Closing the DNS socket on exit also
		// ends its thread's receive if no query came.
		try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				StaticFileServer web = StaticFileServer.serve(Collections.singletonMap("", "ok".getBytes()));
				DatagramSocket dns = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// The same host and third argument are used for the open port, which must connect, and
			// the closed one, which must not.
			assertTrue(mDetect.probeServerConnectedStatus("127.0.0.1", open.getLocalPort(), 0));
			assertFalse(mDetect.probeServerConnectedStatus("127.0.0.1", closed, 0));

			// The first site is down, the second answers.
			System.setProperty("com.x.tv.probe_site1", "http://127.0.0.1:" + closed + "/");
			System.setProperty("com.x.tv.probe_site2", web.url(""));
			System.setProperty("com.x.tv.probe_site3", "http://127.0.0.1:" + closed + "/");
			// Succeeds when any one of the three sites answers; once site2 also points at the
			// closed port, all three fail.
			assertTrue(mDetect.probeInternetConnectedStatus());
			System.setProperty("com.x.tv.probe_site2", "http://127.0.0.1:" + closed + "/");
			assertFalse(mDetect.probeInternetConnectedStatus());

			// A DNS server that answers each query with one record.
			System.setProperty("com.x.tv.probe_dns_port", String.valueOf(dns.getLocalPort()));
			// Answers exactly one query and then ends.
			new Thread(() -> {
				try {
					DatagramPacket query = new DatagramPacket(new byte[512], 512);
					dns.receive(query);
					// Reuses the query bytes. Setting the top bit of byte 2 marks the message as a
					// response in the DNS header, and byte 7, the low byte of the answer count, is
					// set to 1.
					byte[] answer = query.getData();
					answer[2] |= 0x80;
					answer[7] = 1;
					// Sends back only query.getLength() bytes, the size actually received, to the
					// sender's address.
					dns.send(new DatagramPacket(answer, query.getLength(), query.getSocketAddress()));
				} catch (Exception e) {
					// the test has ended
				}
			}).start();
			assertTrue(mDetect.probeDNSStatus("127.0.0.1"));
		}
	}
}
