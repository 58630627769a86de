/*
 * Each constant carries the juniversalchardet name of one charset. BytesEncodingDetect's static
 * block reads them in declaration order, so reordering or inserting constants changes which
 * charset every stored detection index means.
 */
package com.pelrefen.player.audioplayer.playlist;

import org.mozilla.universalchardet.Constants;

/**
 * The charsets that BytesEncodingDetect can report. Each type's ordinal is its index in
 * BytesEncodingDetect.nicename.
 */
public class Encoding {
	public enum EnumValidEncodingType {
		UTF_8(Constants.CHARSET_UTF_8),
		UTF_16LE(Constants.CHARSET_UTF_16LE),
		GB18030(Constants.CHARSET_GB18030),
		BIG5(Constants.CHARSET_BIG5),
		UTF_16BE(Constants.CHARSET_UTF_16BE),
		EUC_KR(Constants.CHARSET_EUC_KR),
		EUC_JP(Constants.CHARSET_EUC_JP),
		SHIFT_JIS(Constants.CHARSET_SHIFT_JIS),
		WINDOWS_1252(Constants.CHARSET_WINDOWS_1252),
		WINDOWS_1251(Constants.CHARSET_WINDOWS_1251),
		KOI8_R(Constants.CHARSET_KOI8_R);

		final String charsetName;

		EnumValidEncodingType(String charsetName) {
			this.charsetName = charsetName;
		}

		/**
		 * Whether type is the index of one of these charsets; detectEncoding's -1 is not.
		 */
		public static boolean isValidType(int type) {
			// With eleven constants the valid range is 0 to 10; -1 and 11 both give false.
			return type >= 0 && type < values().length;
		}
	}
}
