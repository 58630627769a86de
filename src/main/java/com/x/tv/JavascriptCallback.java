package com.x.tv;

/**
 * 
 * JS与Browser通信
 *
 */
public interface JavascriptCallback {
}
