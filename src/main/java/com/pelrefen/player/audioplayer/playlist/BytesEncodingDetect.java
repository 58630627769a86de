/*
 * A static block copies each EnumValidEncodingType's charset name into nicename in declaration
 * order. detectEncoding runs a fresh UniversalDetector over the bytes and looks its answer up in
 * that array, so callers can check the result with Encoding.EnumValidEncodingType.isValidType.
 */
package com.pelrefen.player.audioplayer.playlist;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the charset of tag text with juniversalchardet. Results are indexes into nicename; index
 * 2 (GB18030, which reads GBK and GB2312) is the fallback for Chinese tags declared as ISO-8859-1.
 */
public class BytesEncodingDetect {
	public static String[] nicename;

	static {
		Encoding.EnumValidEncodingType[] types = Encoding.EnumValidEncodingType.values();
		nicename = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			nicename[i] = types[i].charsetName;
		}
	}

	/**
	 * Returns the index in nicename of the charset detected in data, or -1 when the detector has
	 * no answer (for example plain ASCII) or names a charset outside the table.
	 */
	public int detectEncoding(byte[] data) {
		if (data == null || data.length == 0) {
			return -1;
		}
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(data, 0, data.length);
		detector.dataEnd();
		String charset = detector.getDetectedCharset();
		// Each call builds its own detector, so nothing carries over between calls either way.
		detector.reset();
		if (charset != null) {
			for (int i = 0; i < nicename.length; i++) {
				// The comparison ignores case, so a name that differs only in letter case still
				// maps to its index.
				if (nicename[i].equalsIgnoreCase(charset)) {
					return i;
				}
			}
		}
		return -1;
	}
}
