/*
 * Stand-in for Google Analytics' Tracker (not served here). Keeps the parameters that set() and
 * setScreenName() give it and adds them to every hit it sends.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new LinkedHashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged = new LinkedHashMap<>(params);
        merged.putAll(hit);
        analytics.queue(merged);
    }
}
