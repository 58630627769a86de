/*
 * Holds one eagerly created instance whose public fields any class may read or write; nothing here
 * guards them.
 */
package com.valdalor.browser.cursor;

/**
 * Process-wide cursor state: the live CursorService and the screen size it measured. Callers also
 * lock on Singleton.class.
 */
public class Singleton {
	private static final Singleton sInstance = new Singleton();

	public CursorService m_CurService;
	public int m_nScreenW;
	public int m_nScreenH;

	private Singleton() {
	}

	public static Singleton getInstance() {
		return sInstance;
	}
}
