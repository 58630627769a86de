package com.valdalor.browser.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.x.tv.BrowserActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.IUpnpControllerInterface;
import org.cybergarage.upnp.std.av.controller.UpnpController;
import org.cybergarage.upnp.std.av.controller.UpnpPositionInfo;
import org.cybergarage.upnp.std.av.player.ConstantData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DlnaRendererTest {

	private final BlockingQueue<String> mResults = new LinkedBlockingQueue<String>();
	private ServiceController<DmrService> mService;
	private UpnpController mPhone;

	@Before
	public void startRenderer() throws Exception {
		HostInterface.setInterface("127.0.0.1");
		Robolectric.buildActivity(BrowserActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DmrService.class.getName(), started.getComponent().getClassName());
		mService = Robolectric.buildService(DmrService.class, started).create();
		mPhone = new UpnpController();
		mPhone.initUpnpProtocolControllerStack(new Results());
	}

	@After
	public void stop() {
		mPhone.stop();
		mService.destroy();
	}

	/** Waits until the phone has found the renderer and chooses it. */
	private Device renderer() throws Exception {
		for (int i = 0; i < 300; i++) {
			DeviceList list = mPhone.GetMR(null);
			for (int n = 0; n < list.size(); n++)
				if (list.getDevice(n).getFriendlyName().startsWith("FenviDex-")) {
					mPhone.SetMR(list.getDevice(n));
					return list.getDevice(n);
				}
			if (i % 20 == 19)
				mPhone.search();
			Thread.sleep(100);
		}
		throw new AssertionError("renderer not found");
	}

	@Test
	public void rendererRunsAndIsFound() throws Exception {
		Device device = renderer();
		assertEquals("FenviDex-1", device.getFriendlyName());
		assertTrue(device.isDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1"));
		String description = read(device.getLocation());
		assertTrue(description, description.contains("urn:schemas-upnp-org:service:AVTransport:1"));
		String scpd = read(new URL(new URL(device.getLocation()), "/AVTransport/scpd.xml").toString());
		assertTrue(scpd, scpd.contains("<name>SetMessage</name>"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private class Results implements IUpnpControllerInterface {
		public void OnRenderDeviceAdded() {}
		public void OnRenderDeviceRemoved() {}
		public void OnDmrMediaInfoResult(int errCode, Device device, long duration) { mResults.add("duration " + errCode + " " + duration); }
		public void OnDmrStatusResult(int errCode, Device device, ConstantData.PLAYER_STATE state) { mResults.add("status " + errCode + " " + state); }
		public void OnGetPositionInfoResult(int errCode, Device device, UpnpPositionInfo info) { mResults.add("position " + errCode + " " + info.rel_time + "/" + info.track_duration + " " + info.player_status); }
		public void OnSetAVTransportURIResult(int errCode, Device device) { mResults.add("uri " + errCode); }
		public void OnSetMouseResult(int errCode, Device device) { mResults.add("mouse " + errCode); }
		public void OnSetMessageResult(int errCode, Device device) { mResults.add("message " + errCode); }
		public void OnPauseResult(int errCode, Device device) { mResults.add("pause " + errCode); }
		public void OnPlayResult(int errCode, Device device) { mResults.add("play " + errCode); }
		public void OnStopResult(int errCode, Device device) { mResults.add("stop " + errCode); }
		public void OnSeekResult(int errCode, Device device) { mResults.add("seek " + errCode); }
		public void OnNextResult(int errCode, Device device) { mResults.add("next " + errCode); }
		public void OnPreviousResult(int errCode, Device device) { mResults.add("previous " + errCode); }
	}
}
