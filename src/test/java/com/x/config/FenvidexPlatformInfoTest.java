/*
 * Sets ro.build.id through SystemProperties and calls initialize after each change, so both
 * getters see the new id: a recognised id is reported as is and mapped to its code, and an
 * unrecognised one maps to "any".
 */
package com.x.config;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenvidexPlatformInfoTest {

	@Test
	public void buildIdNamesThePlatformAndAnUnknownOneIsAny() {
		SystemProperties.set("ro.build.id", "KOT49H");
		FenvidexPlatformInfo.initialize();
		assertEquals("KOT49H", FenvidexPlatformInfo.getCurrentPlatformInfo());
		assertEquals("628", FenvidexPlatformInfo.getCurrentPlatformInfoForBaiduStatics());

		SystemProperties.set("ro.build.id", "XYZ99");
		FenvidexPlatformInfo.initialize();
		assertEquals("any", FenvidexPlatformInfo.getCurrentPlatformInfoForBaiduStatics());
	}
}
