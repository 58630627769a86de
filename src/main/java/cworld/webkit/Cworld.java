/*
 * Holds a single compile-time debug flag, fixed at false.
 */
package cworld.webkit;

/**
 * Global switch
 */


public class Cworld {

    public static final boolean IS_DEBUGGABLE = false;

}
