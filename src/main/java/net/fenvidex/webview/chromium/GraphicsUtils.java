/*
 * Exposes two native methods that return the software and GL draw function table values as plain
 * ints.
 */
package net.fenvidex.webview.chromium;

abstract class GraphicsUtils {
	public static int getDrawSWFunctionTable() {
		return nativeGetDrawSWFunctionTable();
	}

	public static int getDrawGLFunctionTable() {
		return nativeGetDrawGLFunctionTable();
	}

	private static native int nativeGetDrawGLFunctionTable();

	private static native int nativeGetDrawSWFunctionTable();
}
