/*
 * Provides thin static wrappers over android.util.Log, each passing the tag, message and any
 * throwable through unchanged. d and debug are identical, and both log at debug level.
 */
package com.telvator.bfglib.bfgutils;

import android.util.Log;

/**
 * Logging helpers for the SDK, written onto android.util.Log.
 */
public class bfgLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * The throwable's stack trace is logged together with the message.
     */
    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
