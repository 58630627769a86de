/*
 * Holds the app key and secret key strings that VoiceEngineInit passes to the cloud recognizer.
 */
package com.x.tv.voice;

public final class AppKey
{
	public static final String APPKEY = "YOUR_APP_KEY";
	public static final String SECRETKEY = "YOUR_SECRET_KEY";
}
