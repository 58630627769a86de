/*
 * A debug logging hook whose d method discards every message.
 */
package com.zenlefen.updatechecker;

public class UpdateLog {
    public static void d(String s) {
    }
}
