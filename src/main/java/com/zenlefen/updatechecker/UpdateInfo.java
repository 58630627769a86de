/*
 * Holds one release's fields, parsed from a '#'-separated line in which the COL_ constants give
 * each field's position.
 */
package com.zenlefen.updatechecker;

public class UpdateInfo {
    /**
     * version code (as for android:versionCode in apk file)<br>
     * 版本号(apk文件中的android:versionCode字段值)
     */
    public int vercode;
    /**
     * version name (as for android:versionName in apk file)<br>
     * 版本名字（apk文件中的android:versionName字段值）
     */
    public String vername;

    /**
     * md5 of the following apk<br>
     * 后面apk的md5值
     */
    public String md5;

    /**
     * url of the apk<br>
     * Apk url
     */
    public String apk;

    /**
     * hint text
     */
    public String hint;

    /**
     * type field
     */
    public String type;

    public static final int COL_VERCODE = 0;
    public static final int COL_VERNAME = 1;
    public static final int COL_MD5 = 2;
    public static final int COL_APK = 3;
    public static final int COL_TYPE = 4;
    public static final int COL_HINT = 5;

    /**
     * Get UpdateInfo from update information text<br>
     * 通过更新信息文本获取更新信息
     *
     * @param updateInfoText Update information text<br>
     *                       更新信息文本
     * @return the parsed info, or null if the text is null or has fewer than six '#'-separated fields
     */
    public static UpdateInfo getUpdateInfoFrom(String updateInfoText) {
        if (updateInfoText == null) {
            return null;
        }
        UpdateInfo updateInfo = new UpdateInfo();
        // Example: "12#1.2#abc#u.apk#t#msg" splits into six parts, giving vercode 12, vername
        // "1.2", md5 "abc", apk "u.apk", type "t" and hint "msg". String.split drops trailing
        // empty strings, so a line ending in an empty hint has fewer than six parts and returns
        // null.
        String[] seg = updateInfoText.split("#");
        if (seg == null || seg.length < 6) {
            return null;
        }
        // Integer.parseInt throws NumberFormatException when the first field is not a decimal
        // integer, so such text fails here instead of returning null. Fields after the sixth are
        // ignored, and type is read from position 4 before hint at position 5.
        updateInfo.vercode = Integer.parseInt(seg[UpdateInfo.COL_VERCODE]);
        updateInfo.vername = seg[UpdateInfo.COL_VERNAME];
        updateInfo.md5 = seg[UpdateInfo.COL_MD5];
        updateInfo.apk = seg[UpdateInfo.COL_APK];
        updateInfo.type = seg[UpdateInfo.COL_TYPE];
        updateInfo.hint = seg[UpdateInfo.COL_HINT];
        return updateInfo;
    }
}
