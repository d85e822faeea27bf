/*
 * Passes calls from the Cordova JavaScript side to Firebase Analytics. execute matches the action
 * name and hands the JSON arguments to one private handler. That handler checks the arguments,
 * copies them into a Bundle under fixed keys, and then logs a named event or sets a user property
 * or screen name. Every handler uses the firebaseAnalytics field that pluginInitialize sets, so
 * that hook must run first. Each handler finishes by calling success or error on its callback, and
 * execute turns any exception a handler throws into an error on that same callback. execute and
 * every handler are synchronized on the plugin instance, so calls run one at a time.
 */
package com.norrera.cordova;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenSkyFirebasePlugin extends CordovaPlugin {
    /**
     * This value is the fallback given to optDouble, so a numeric key that is missing can be told
     * apart from one that is present. A caller who really sends -999.0 is handled the same as one
     * who sends nothing: a required field fails its check and an optional one is left out of the
     * bundle.
     */
    private final double NULL_DOUBLE = -999.0;

    /**
     * Set in initializeFirebase and read by every handler. It is null until pluginInitialize has
     * run, so no action can be served before that.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Cordova's setup hook for the plugin. It fills firebaseAnalytics so that the handlers reached
     * from execute have an instance to log to.
     */
    @Override
    protected void pluginInitialize() {
        initializeFirebase();
    }

    private void initializeFirebase() {
        // Passes the Application object, not the Activity, as the context for getInstance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.cordova.getActivity().getApplication());
    }

    /**
     * Returns true for each of the thirteen action names below, whatever the handler then reports.
     * It returns false for any other name or a null action, which tells Cordova the action was not
     * handled here.
     */
    @Override
    public synchronized boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stays false unless one of the branches below matches the action.
        boolean ret = false;

        // actions
        if (action != null) {
            if (action.equals("setUserProperty")) {
                // Any exception from the handler becomes an error on the callback: a JSONException
                // from reading args, or a failure from the analytics call. The message names the
                // handler and adds the exception text, and the action still counts as handled.
                try { setUserProperty(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in setUserProperty(): " + e.getMessage()); }
                // Set to true even when the handler reported an error, because the action name
                // itself was recognised.
                ret = true;
            } else if (action.equals("setScreenName")) {
                try { setScreenName(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in setScreenName(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackLogin")) {
                // trackLogin takes no arguments, so args is not passed on and anything the caller
                // sent is ignored.
                try { trackLogin(callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackLogin(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackSignUp")) {
                try { trackSignUp(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackSignUp(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackSearch")) {
                try { trackSearch(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackSearch(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackShare")) {
                try { trackShare(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackShare(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackAddPaymentInfo")) {
                // This action is also dispatched without args, so any arguments sent are dropped.
                try { trackAddPaymentInfo(callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackAddPaymentInfo(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackAddToCart")) {
                try { trackAddToCart(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackAddToCart(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackAddToWishList")) {
                try { trackAddToWishList(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackAddToWishList(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackBeginCheckout")) {
                try { trackBeginCheckout(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackBeginCheckout(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackPurchase")) {
                try { trackPurchase(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackPurchase(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackViewItem")) {
                try { trackViewItem(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackViewItem(): " + e.getMessage()); }
                ret = true;
            } else if (action.equals("trackViewSearchResults")) {
                try { trackViewSearchResults(args, callbackContext); } catch (Exception e) { callbackContext.error("OpenSkyFirebasePlugin uncaught exception in trackViewSearchResults(): " + e.getMessage()); }
                ret = true;
            }
        }

        // false here means the action was null or matched no branch.
        return ret;
    }

    /**
     * Needs exactly two arguments, the name and then the value. One or three arguments fail the
     * length check before anything is read, so extra arguments are rejected rather than ignored.
     */
    private synchronized void setUserProperty(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 2) { callbackContext.error("A property_name and property_value are required."); return; }
        final String property_name = args.getString(0);
        final String property_value = args.getString(1);
        if (property_name == null) { callbackContext.error("A property_name is required."); return; }
        if (property_value == null) { callbackContext.error("A property_value is required."); return; }

        // Logs no event; it sets a property that Firebase attaches to the user.
        firebaseAnalytics.setUserProperty(property_name, property_value);
        callbackContext.success();
    }

    /**
     * Needs exactly one argument, the screen name. An empty array and an array with two entries
     * get the same error.
     */
    private synchronized void setScreenName(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A screen_name is required."); return; }
        final String screen_name = args.getString(0);
        if (screen_name == null) { callbackContext.error("A screen_name is required."); return; }

        // setCurrentScreen is posted to the UI thread, and this method does not wait for it to
        // run.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null third argument gives no screen class override.
                firebaseAnalytics.setCurrentScreen(cordova.getActivity(), screen_name, null);
            }
        });
        // Reported before the posted Runnable runs, so success means the call was queued, not that
        // the screen was recorded.
        callbackContext.success();
    }

    /**
     * No arguments are read, and the login event is logged with no parameters.
     */
    private synchronized void trackLogin(final CallbackContext callbackContext) throws JSONException {
        firebaseAnalytics.logEvent("login", null);
        callbackContext.success();
    }

    /**
     * Takes exactly one argument and logs sign_up with that argument under sign_up_method.
     */
    private synchronized void trackSignUp(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A sign_up_method is required."); return; }
        final String sign_up_method = args.getString(0);
        if (sign_up_method == null) { callbackContext.error("A sign_up_method is required."); return; }

        Bundle bundle = new Bundle();
        bundle.putString("sign_up_method", sign_up_method);
        firebaseAnalytics.logEvent("sign_up", bundle);
        callbackContext.success();
    }

    /**
     * Same shape as trackViewSearchResults: one argument goes in under search_term. Only the event
     * name differs, search here.
     */
    private synchronized void trackSearch(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A search_term is required."); return; }
        final String search_term = args.getString(0);
        if (search_term == null) { callbackContext.error("A search_term is required."); return; }

        Bundle bundle = new Bundle();
        bundle.putString("search_term", search_term);
        firebaseAnalytics.logEvent("search", bundle);
        callbackContext.success();
    }

    /**
     * Needs exactly two arguments in order, content_type first and item_id second. Both are copied
     * into the share event.
     */
    private synchronized void trackShare(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 2) { callbackContext.error("A content_type and item_id are required."); return; }
        final String content_type = args.getString(0);
        final String item_id = args.getString(1);
        if (content_type == null) { callbackContext.error("A content_type is required."); return; }
        if (item_id == null) { callbackContext.error("A item_id is required."); return; }

        Bundle bundle = new Bundle();
        bundle.putString("content_type", content_type);
        bundle.putString("item_id", item_id);
        firebaseAnalytics.logEvent("share", bundle);
        callbackContext.success();
    }

    /**
     * Takes no arguments and logs add_payment_info with no parameters.
     */
    private synchronized void trackAddPaymentInfo(final CallbackContext callbackContext) throws JSONException {
        firebaseAnalytics.logEvent("add_payment_info", null);
        callbackContext.success();
    }

    /**
     * Expects a single JSON object as its only argument. A non-object at index 0 makes
     * getJSONObject throw, and execute reports that as an error.
     */
    private synchronized void trackAddToCart(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A params dictionary is required."); return; }
        final JSONObject dictionary = args.getJSONObject(0);
        // A missing numeric key comes back as NULL_DOUBLE and a missing string key as null. These
        // markers decide both the required checks below and which optional keys get written.
        final double quantity = dictionary.optDouble("quantity", NULL_DOUBLE);
        final String item_category = dictionary.optString("item_category", null);
        final String item_name = dictionary.optString("item_name", null);
        final String item_id = dictionary.optString("item_id", null);
        final String item_location_id = dictionary.optString("item_location_id", null);
        final double value = dictionary.optDouble("value", NULL_DOUBLE);
        final double price = dictionary.optDouble("price", NULL_DOUBLE);
        final String currency = dictionary.optString("currency", null);

        // The checks run in this order and stop at the first failure. A dictionary missing both
        // quantity and price therefore reports only the quantity, and no event is logged.
        if (quantity == NULL_DOUBLE) { callbackContext.error("A quantity is required."); return; }
        if (item_name == null) { callbackContext.error("A item_name is required."); return; }
        if (item_id == null) { callbackContext.error("A item_id is required."); return; }
        if (price == NULL_DOUBLE) { callbackContext.error("A price is required."); return; }
        if (currency == null) { callbackContext.error("A currency is required."); return; }

        // handle parameters
        Bundle bundle = new Bundle();
        // Example: {quantity:2, item_name:"Mug", item_id:"m1", price:9.5, currency:"EUR"} gives a
        // bundle with quantity 2.0, item_name, item_id, price 9.5 and currency. It has no
        // item_category, item_location_id or value keys.
        bundle.putDouble("quantity", quantity);
        // item_category, item_location_id and value are optional here and are written only when
        // present.
        if (item_category != null) {
            bundle.putString("item_category", item_category);
        }
        bundle.putString("item_name", item_name);
        bundle.putString("item_id", item_id);
        if (item_location_id != null) {
            bundle.putString("item_location_id", item_location_id);
        }
        if (value != NULL_DOUBLE) {
            bundle.putDouble("value", value);
        }
        bundle.putDouble("price", price);
        bundle.putString("currency", currency);

        firebaseAnalytics.logEvent("add_to_cart", bundle);
        callbackContext.success();
    }

    /**
     * Reads the same dictionary keys as trackAddToCart but requires only item_id. Each other key
     * is copied only when present, so {item_id:"m1"} logs add_to_wishlist with nothing but
     * item_id.
     */
    private synchronized void trackAddToWishList(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A params dictionary is required."); return; }
        final JSONObject dictionary = args.getJSONObject(0);
        final double quantity = dictionary.optDouble("quantity", NULL_DOUBLE);
        final String item_category = dictionary.optString("item_category", null);
        final String item_name = dictionary.optString("item_name", null);
        final String item_id = dictionary.optString("item_id", null);
        final String item_location_id = dictionary.optString("item_location_id", null);
        final double value = dictionary.optDouble("value", NULL_DOUBLE);
        final double price = dictionary.optDouble("price", NULL_DOUBLE);
        final String currency = dictionary.optString("currency", null);

        // item_id is the only check, so a dictionary with every other key missing still succeeds.
        if (item_id == null) { callbackContext.error("A item_id is required."); return; }

        // handle parameters
        Bundle bundle = new Bundle();
        if (quantity != NULL_DOUBLE) {
            bundle.putDouble("quantity", quantity);
        }
        if (item_category != null) {
            bundle.putString("item_category", item_category);
        }
        if (item_name != null) {
            bundle.putString("item_name", item_name);
        }
        bundle.putString("item_id", item_id);
        if (item_location_id != null) {
            bundle.putString("item_location_id", item_location_id);
        }
        if (value != NULL_DOUBLE) {
           bundle.putDouble("value", value);
        }
        if (price != NULL_DOUBLE) {
            bundle.putDouble("price", price);
        }
        if (currency != null) {
            bundle.putString("currency", currency);
        }

        firebaseAnalytics.logEvent("add_to_wishlist", bundle);
        callbackContext.success();
    }

    /**
     * Requires currency and value in the dictionary; coupon is optional.
     */
    private synchronized void trackBeginCheckout(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A params dictionary is required."); return; }
        final JSONObject dictionary = args.getJSONObject(0);
        final String coupon = dictionary.optString("coupon", null);
        final String currency = dictionary.optString("currency", null);
        final double value = dictionary.optDouble("value", NULL_DOUBLE);

        if (currency == null) { callbackContext.error("A currency is required."); return; }
        // The value check runs after the currency check, so a dictionary missing both reports only
        // currency.
        if (value == NULL_DOUBLE) { callbackContext.error("A value is required."); return; }

        // handle parameters
        Bundle bundle = new Bundle();
        if (coupon != null) {
            bundle.putString("coupon", coupon);
        }
        bundle.putString("currency", currency);
        bundle.putDouble("value", value);

        firebaseAnalytics.logEvent("begin_checkout", bundle);
        callbackContext.success();
    }

    /**
     * Requires currency, value, tax, shipping and transaction_id, checked in that order, and stops
     * at the first one missing. Only coupon is optional.
     */
    private synchronized void trackPurchase(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A params dictionary is required."); return; }
        final JSONObject dictionary = args.getJSONObject(0);
        final String coupon = dictionary.optString("coupon", null);
        final String currency = dictionary.optString("currency", null);
        final double value = dictionary.optDouble("value", NULL_DOUBLE);
        final double tax = dictionary.optDouble("tax", NULL_DOUBLE);
        final double shipping = dictionary.optDouble("shipping", NULL_DOUBLE);
        final String transaction_id = dictionary.optString("transaction_id", null);

        if (currency == null) { callbackContext.error("A currency is required."); return; }
        if (value == NULL_DOUBLE) { callbackContext.error("A value is required."); return; }
        if (tax == NULL_DOUBLE) { callbackContext.error("A tax is required."); return; }
        if (shipping == NULL_DOUBLE) { callbackContext.error("A shipping is required."); return; }
        if (transaction_id == null) { callbackContext.error("A transaction_id is required."); return; }

        // handle parameters
        Bundle bundle = new Bundle();
        // coupon is the one optional key. Every other key is always written once the checks pass.
        if (coupon != null) {
            bundle.putString("coupon", coupon);
        }
        bundle.putString("currency", currency);
        bundle.putDouble("value", value);
        bundle.putDouble("tax", tax);
        bundle.putDouble("shipping", shipping);
        bundle.putString("transaction_id", transaction_id);

        // Logged under the name ecommerce_purchase.
        firebaseAnalytics.logEvent("ecommerce_purchase", bundle);
        callbackContext.success();
    }

    /**
     * Unlike the other handlers, this one accepts any argument count of one or more. Index 0 is
     * item_id, index 1 is an optional location, and anything beyond that is ignored.
     */
    private synchronized void trackViewItem(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() < 1) { callbackContext.error("A item_id is required."); return; }
        final String item_id = args.getString(0);
        // the location id is optional
        final String item_location_id = args.length() > 1 ? args.getString(1) : null;
        // Example: ["sku1"] gives a bundle holding only item_id, while ["sku1","loc2"] also adds
        // item_location_id "loc2".
        if (item_id == null) { callbackContext.error("A item_id is required."); return; }

        // handle parameters
        Bundle bundle = new Bundle();
        bundle.putString("item_id", item_id);
        if (item_location_id != null) {
            bundle.putString("item_location_id", item_location_id);
        }

        firebaseAnalytics.logEvent("view_item", bundle);
        callbackContext.success();
    }

    /**
     * Needs exactly one argument and logs view_search_results with it under search_term.
     */
    private synchronized void trackViewSearchResults(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) { callbackContext.error("A search_term is required."); return; }
        final String search_term = args.getString(0);
        if (search_term == null) { callbackContext.error("A search_term is required."); return; }

        Bundle bundle = new Bundle();
        bundle.putString("search_term", search_term);
        firebaseAnalytics.logEvent("view_search_results", bundle);
        callbackContext.success();
    }

}
