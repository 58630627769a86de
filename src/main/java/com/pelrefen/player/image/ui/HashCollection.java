/*
 * A single static method with no state; each call gets its own MessageDigest, so calls on
 * different threads share nothing.
 */
package com.pelrefen.player.image.ui;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a URL into a stable, file-name-safe cache name.
 */
public class HashCollection {

	/**
	 * The MD5 of str's UTF-8 bytes as 32 lower-case hex digits, so the same URL always maps to
	 * the same file.
	 */
	public static String mixHashStr(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The & 0x0f masks undo sign extension of negative bytes: 0xFF gives 15 and 15,
				// written "ff".
				sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
				sb.append(Character.forDigit(b & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides MD5
			throw new IllegalStateException(e);
		}
	}
}
