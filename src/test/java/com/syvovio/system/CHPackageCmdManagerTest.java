/*
 * Checks that the manager passes each call to the service it is given and returns the service's
 * answer. With a service whose every method throws RemoteException, it returns null from the
 * getters and -1 from setCommand. The working service is a local Stub wrapped by asInterface; the
 * dead one is a dynamic proxy.
 */
package com.syvovio.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class CHPackageCmdManagerTest {

	/** The vendor service: keeps the names it is given and runs "ok" commands. */
	private static class PackageCmd extends ISetPackageCmd.Stub {
		/**
		 * The setters store their argument so the matching getter can prove it arrived; the other
		 * methods build their answers from their input.
		 */
		String names, installed;

		public String getPackageNames() { return names; }
		public void setPackageNames(String name) { names = name; }
		public String getInstalledPN() { return installed; }
		public void setInstalledPN(String in) { installed = in; }
		public String[] getCallerInfo(int pid) { return new String[] { "pid", String.valueOf(pid) }; }
		public String[] getCallerInfoByActivity() { return new String[] { "com.x.tv.BrowserActivity" }; }
		public String getCallerInfoByPmName(String pmName) { return pmName + ":caller"; }
		/**
		 * Gives 0 only for "ok" and 1 for anything else, so both of setCommand's results can be
		 * seen through the manager.
		 */
		public int setCommand(String cmd) { return cmd.equals("ok") ? 0 : 1; }
	}

	@Test
	public void forwardsEachCallAndFallsBackWhenTheServiceFails() {
		CHPackageCmdManager manager = new CHPackageCmdManager(RuntimeEnvironment.getApplication(),
				ISetPackageCmd.Stub.asInterface(new PackageCmd()));
		manager.setPackageNames("com.x.tv");
		assertEquals("com.x.tv", manager.getPackageNames());
		manager.setInstalledPN("com.x.game");
		assertEquals("com.x.game", manager.getInstalledPN());
		assertArrayEquals(new String[] { "pid", "42" }, manager.getCallerInfo(42));
		assertArrayEquals(new String[] { "com.x.tv.BrowserActivity" }, manager.getCallerInfoByActivity());
		assertEquals("com.x.tv:caller", manager.getCallerInfoByPmName("com.x.tv"));
		assertEquals(0, manager.setCommand("ok"));
		assertEquals(1, manager.setCommand("other"));

		// Every call throws RemoteException; the interface methods declare it, so the proxy passes
		// it through unwrapped.
		ISetPackageCmd dead = (ISetPackageCmd) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISetPackageCmd.class }, (proxy, method, args) -> {
					throw new RemoteException("service died");
				});
		CHPackageCmdManager failing = new CHPackageCmdManager(RuntimeEnvironment.getApplication(), dead);
		// The setters must keep the exception inside, or the test fails here.
		failing.setPackageNames("com.x.tv");
		failing.setInstalledPN("com.x.game");
		assertNull(failing.getPackageNames());
		assertNull(failing.getInstalledPN());
		assertNull(failing.getCallerInfo(42));
		assertNull(failing.getCallerInfoByActivity());
		assertNull(failing.getCallerInfoByPmName("com.x.tv"));
		// -1 sets a failed call apart from both of the service's own results.
		assertEquals(-1, failing.setCommand("ok"));
	}
}
