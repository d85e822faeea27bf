/*
 * Stand-in for Google Analytics' ecommerce Product (not served here): a product's fields, given to
 * a hit under Measurement Protocol parameter names.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Product setBrand(String brand) {
        fields.put("br", brand);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("ca", category);
        return this;
    }

    public Product setVariant(String variant) {
        fields.put("va", variant);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("pr", Double.toString(price));
        return this;
    }

    public Product setCouponCode(String couponCode) {
        fields.put("cc", couponCode);
        return this;
    }

    public Product setPosition(int position) {
        fields.put("ps", Integer.toString(position));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("qt", Integer.toString(quantity));
        return this;
    }

    /** The product's fields, each key behind the given prefix, e.g. "&pr1" */
    public Map<String, String> toParams(String prefix) {
        return prefixed(prefix, fields);
    }

    static Map<String, String> prefixed(String prefix, Map<String, String> fields) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.put(prefix + field.getKey(), field.getValue());
        }
        return params;
    }
}
