/*
 * Stand-in for Google Analytics' Logger (not served here): holds the log level at which
 * GoogleAnalytics also logs each hit it queues (0, verbose).
 */
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    int logLevel = 1;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
