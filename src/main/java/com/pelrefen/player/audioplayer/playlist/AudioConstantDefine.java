package com.pelrefen.player.audioplayer.playlist;

/**
 * Constants for reading audio headers: ASF object GUIDs (as the 16 bytes appear in the file) and
 * the MPEG audio frame-header tables.
 */
public class AudioConstantDefine {
	/** ASF Header Object, 75B22630-668E-11CF-A6D9-00AA0062CE6C. */
	public static final int[] WMAHead = {
		0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11,
		0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };

	/** ASF Content Description Object (title, author, ...), 75B22633-668E-11CF-A6D9-00AA0062CE6C. */
	public static final int[] StandardHead = {
		0x33, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11,
		0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };

	/** ASF Extended Content Description Object, D2D0A440-E307-11D2-97F0-00A0C95EA850. */
	public static final int[] ExtendHead = {
		0x40, 0xA4, 0xD0, 0xD2, 0x07, 0xE3, 0xD2, 0x11,
		0x97, 0xF0, 0x00, 0xA0, 0xC9, 0x5E, 0xA8, 0x50 };

	/** ASF File Properties Object, 8CABDCA1-A947-11CF-8EE4-00C00C205365. */
	public static final int[] PropertyHead = {
		0xA1, 0xDC, 0xAB, 0x8C, 0x47, 0xA9, 0xCF, 0x11,
		0x8E, 0xE4, 0x00, 0xC0, 0x0C, 0x20, 0x53, 0x65 };

	/**
	 * Bit rates in kbit/s, indexed [version][layer][bitrate index]: version 0 is MPEG-1 and 1 is
	 * MPEG-2/2.5; layer 0, 1, 2 are Layer I, II, III. Index 0 ("free") is 0, index 15 ("bad") is -1.
	 */
	public static final int[][][] BitrateTable = {
		{
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, -1 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, -1 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, -1 }
		},
		{
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, -1 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, -1 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, -1 }
		}
	};

	/**
	 * Sample rates in Hz, indexed [version][sample rate index]: MPEG-1, MPEG-2, MPEG-2.5. Index 3
	 * is reserved and gives -1.
	 */
	public static final int[][] SamplerateTable = {
		{ 44100, 48000, 32000, -1 },
		{ 22050, 24000, 16000, -1 },
		{ 11025, 12000, 8000, -1 }
	};
}
