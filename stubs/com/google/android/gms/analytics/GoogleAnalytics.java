/*
 * Stand-in for Google Analytics' GoogleAnalytics (not served here). Queues the hits that trackers
 * send and dispatches them on dispatchLocalHits and every local dispatch period. There is no
 * collection server here, so dispatching writes each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> queue = new ArrayList<>();
    private final Logger logger = new Logger();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable periodicDispatch = new Runnable() {
        @Override
        public void run() {
            dispatchLocalHits();
            schedule();
        }
    };
    private int dispatchPeriodSeconds;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriodSeconds = seconds;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(periodicDispatch);
        if (dispatchPeriodSeconds > 0) {
            handler.postDelayed(periodicDispatch, dispatchPeriodSeconds * 1000L);
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void queue(Map<String, String> hit) {
        if (logger.logLevel == Logger.LogLevel.VERBOSE) {
            Log.v(TAG, "Queued hit " + hit);
        }
        queue.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : queue) {
            // Each queued hit only goes to the Android log, unlike Google Analytics, which sends
            // dispatched hits to its collection servers.
            Log.i(TAG, "Dispatched hit " + hit);
        }
        queue.clear();
    }
}
