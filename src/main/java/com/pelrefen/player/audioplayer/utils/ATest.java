/*
 * Holds one public static string that any code can read or overwrite.
 */
package com.pelrefen.player.audioplayer.utils;

public class ATest {

	public static String sharedUrl  ="";

}
