/*
 * Reads the ro.build.id system property once, in initialize, and maps it to a short platform label
 * used for statistics. It also turns on killSystemVoice for one platform. The checks ignore case
 * and the first match wins, and a build id that matches none of them gets "any". Until initialize
 * runs, both getters return an empty string.
 */
package com.x.config;

import android.os.SystemProperties;

public class FenvidexPlatformInfo {
    private static String mCurrentPlatformInfo = "";
	
	public static final String PLATFORM_5502 = "IMM76D";
	public static final String PLATFORM_5505 = "IMM76L";
	public static final String PLATFORM_5326 = "IMM76D";
	public static final String PLATFORM_818 = "JDQ39E";
	public static final String PLATFORM_901 = "JOP40D";
	public static final String PLATFORM_5327 = "JDQ39";
	public static final String PLATFORM_628 = "KOT49H";
	public static final String PLATFORM_5508 = "KTU84M";
    /**
     * These three flags are not assigned anywhere in this class except killSystemVoice, which
     * initialize only ever sets to true.
     */
    public static boolean dmrRunInBackground = false;
    public static boolean noDmr = false;
	public static boolean killSystemVoice = false;
	
	private static String mCurrentPlatformInfoForBaiduStatics = "";
	public static String getCurrentPlatformInfoForBaiduStatics() {
		return mCurrentPlatformInfoForBaiduStatics;
	}
    public static String getCurrentPlatformInfo() {
        return mCurrentPlatformInfo;
    }

    public static void initialize() throws IllegalArgumentException
    {
        // Declared to throw IllegalArgumentException, which initialize passes on to its caller.
        mCurrentPlatformInfo = SystemProperties.get("ro.build.id");
        // PLATFORM_5502 is tested first, so a build id equal to it always takes this branch.
        if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_5502)) {
			killSystemVoice = true;
			mCurrentPlatformInfoForBaiduStatics = "5502";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_5505)) {
        	mCurrentPlatformInfoForBaiduStatics = "5505";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_5326)) {
        	mCurrentPlatformInfoForBaiduStatics = "5326";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_818)) {
        	mCurrentPlatformInfoForBaiduStatics = "818";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_901)) {
        	mCurrentPlatformInfoForBaiduStatics = "901";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_5327)) {
        	mCurrentPlatformInfoForBaiduStatics = "5327";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_628)) {
        	mCurrentPlatformInfoForBaiduStatics = "628";
        } else if(mCurrentPlatformInfo.equalsIgnoreCase(PLATFORM_5508)) {
        	mCurrentPlatformInfoForBaiduStatics = "5508";
        }
        else {
        	mCurrentPlatformInfoForBaiduStatics = "any";
        }
    }
}
