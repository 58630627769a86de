/*
 * Saves and reads whole byte files in a given directory, naming each file by
 * HashCollection.mixHashStr of its URL, so saveImage, readImage, compare and getDownloadFile given
 * the same directory and URL all resolve to one path. The gallery code uses compare to test
 * whether a download exists and getDownloadFile's path as a memory-cache key.
 */
package com.pelrefen.player.image.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class Files {

	/**
	 * Creates only the last path element; if a parent is missing the call fails without notice,
	 * since its result is ignored.
	 */
	public static void mkdir(String path) {

		File file = new File(path);
		if (file.exists() == false) {
			file.mkdir();
		}
		return;
	}

	public static void saveImage(String path, String URL, byte[] data)
			throws IOException {

		String name = HashCollection.mixHashStr(URL);
		saveData(path, name, data);
		return;
	}

	/**
	 * Takes the URL rather than a stored name and hashes it as saveImage does; returns null when
	 * no such file exists.
	 */
	public static byte[] readImage(String path, String name) throws IOException {

		name = HashCollection.mixHashStr(name);
		return readData(path, name);
	}

	private static byte[] readData(String path, String name) throws IOException {

		path += File.separator + name;
		File file = new File(path);
		if (file.exists()) {
			InputStream input = new FileInputStream(file);
			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
			byte[] tmp = new byte[1024];

			// Reads in 1024-byte chunks until read returns -1, and the buffer grows to hold the
			// whole file.
			while (true) {
				int len = input.read(tmp);
				if (len == -1)
					break;
				buffer.append(tmp, 0, len);
			}
			input.close();
			return buffer.toByteArray();
		} else {
			return null;
		}
	}

	private static void saveData(String path, String fileName, byte[] data)
			throws IOException {

		File file = new File(path + File.separator + fileName);
		if (file.exists() == false) {
			file.createNewFile();
		}
		// Opening the stream truncates an earlier file, so a save replaces old content instead of
		// appending.
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(data);
		outStream.close();
		return;
	}
	
	public static boolean  compare(String path,String url){
		String name = HashCollection.mixHashStr(url);
		path += File.separator + name;
		File file = new File(path);
		return file.exists() ;
	}
	
	/**
	 * Builds the path only; it does not check that the file exists.
	 */
	public static String getDownloadFile (String path,String url){
		String name = HashCollection.mixHashStr(url);
		path += File.separator + name;
		return path ;
	}

}
