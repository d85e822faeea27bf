/*
 * Stand-in for Google Analytics' ecommerce Promotion (not served here): a promotion's fields, given
 * to a hit under Measurement Protocol parameter names.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Promotion {
    public static final String ACTION_CLICK = "click";

    private final Map<String, String> fields = new LinkedHashMap<>();

    public Promotion setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Promotion setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Promotion setCreative(String creative) {
        fields.put("cr", creative);
        return this;
    }

    public Promotion setPosition(String position) {
        fields.put("ps", position);
        return this;
    }

    /** The promotion's fields, each key behind the given prefix, e.g. "&promo1" */
    public Map<String, String> toParams(String prefix) {
        return Product.prefixed(prefix, fields);
    }
}
