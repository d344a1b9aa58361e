/*
 * Logging hook whose log method has an empty body, so every call produces no output.
 */
package com.welralin.videopi.library;

public class LogD {
    public static String tagName = "";

    public static void log(String text) {
    }
}
