/*
 * Writes SDK messages to the Android log under one tag, with one static method per priority, all
 * gated by EvdeNorManager's shared logging switch and minimum level.
 */
package com.evdenor.manager;

import android.util.Log;

/**
 * SDK logging, enabled and filtered through EvdeNorManager
 */
public final class PIOLogger {

    private static final String TAG = "EvdeNor";

    public static void v(String message) {
        log(Log.VERBOSE, message);
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int level, String message) {
        // Android's priority constants rise from VERBOSE to ERROR, so with sLogLevel at Log.WARN
        // only w and e calls print.
        if (EvdeNorManager.sLoggingEnabled && level >= EvdeNorManager.sLogLevel) {
            Log.println(level, TAG, message);
        }
    }
}
