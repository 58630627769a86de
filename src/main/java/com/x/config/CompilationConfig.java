/*
 * Compile-time switches and endpoints: the statistics choice, debug logging, feature flags, the
 * home page and the update-check URL. APP_STAT holds 1, the value of the first of the two
 * APP_STAT_ constants.
 */
package com.x.config;

public class CompilationConfig {
	public enum TV_MODEL{MTK5502, MTK5326, MTK5505 , MTK5327 , MSTAR818, MTK5507 , MTK5508};


	public static final int APP_STAT = 1;
	public static final int APP_STAT_BAIDU = 1;
	public static final int APP_STAT_RAZOR = 2;
	public static final boolean LOG_DEBUG = true;
	public static final boolean IsTV_OPENVIDEO = false;
	public static final boolean SYVOVIO_628 = false;
	public static final boolean LOAD_DEAD = false;
	public static final String HOME_PAGE = "http://top.vendor.example/portal/index_partner.html";
	public static final String URL_VER_CHECK = "http://www.vendor.example/update/tv/update.txt";

}
