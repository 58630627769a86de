/*
 * Holds the body and request settings of an HTTP exchange; the package-private fields are set
 * directly by code in this package.
 */
package com.pelrefen.player.audioplayer.playlist;

public class HttpRespons {
	byte[] content;
	int connectTimeout,readTimeout;
	String method,urlString;
	
	protected byte[] getContent(){
		return content;
	}
	
	protected String getMethod(){
		return method;
	}
	
	protected int getConnectTimeout(){
		return connectTimeout;
	}
	
	protected int getReadTimeout(){
		return readTimeout;
	}
	
	protected String getUrlString(){
		return urlString;
	}
}
