/*
 * Checks that the Firebase Cordova plugin turns each action into an analytics event with the right
 * name and parameters, read back from the newest FirebaseAnalytics log line. Each line reads
 * "Event name {params} user properties {...}", followed by the screen, so earlier setUserProperty
 * and setScreenName calls show up on later events.
 */
package com.norrera.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrera.AppTestCase;

import org.junit.Test;

public class OpenSkyFirebasePluginTest extends AppTestCase {

    private String exec(String action, String args) throws Exception {
        return app.exec("OpenSkyFirebasePlugin", action, args).toString();
    }

    @Test
    public void userPropertyAndScreenNameGoWithLaterEvents() throws Exception {
        assertEquals("[OK \"OK\"]", exec("setUserProperty", "[\"tier\", \"gold\"]"));
        assertEquals("[OK \"OK\"]", exec("setScreenName", "[\"cart\"]"));
        // Login has no parameters, so its braces stay empty and the check rests on the user
        // properties and screen.
        exec("trackLogin", "[]");
        String event = lastLog("FirebaseAnalytics");
        assertTrue(event, event.startsWith("Event login {} user properties {"));
        assertTrue(event, event.contains("tier=gold") && event.endsWith("screen cart"));
    }

    @Test
    public void eventsAreLoggedWithTheirParameters() throws Exception {
        // Each row holds the action, its JSON arguments and the expected event name with
        // parameters in key order. Numbers are logged as doubles, so quantity 2 appears as 2.0 and
        // tax 0 as 0.0, and trackPurchase logs as ecommerce_purchase.
        String[][] calls = {
            {"trackLogin", "[]", "login {}"},
            {"trackSignUp", "[\"email\"]", "sign_up {sign_up_method=email}"},
            {"trackSearch", "[\"lamp\"]", "search {search_term=lamp}"},
            {"trackShare", "[\"product\", \"L-1\"]", "share {content_type=product, item_id=L-1}"},
            {"trackAddPaymentInfo", "[]", "add_payment_info {}"},
            {"trackAddToCart", "[{\"quantity\": 2, \"item_category\": \"light\", \"item_name\": \"Lamp\", \"item_id\": \"L-1\", \"item_location_id\": \"shop\", \"value\": 39.8, \"price\": 19.9, \"currency\": \"EUR\"}]",
                "add_to_cart {currency=EUR, item_category=light, item_id=L-1, item_location_id=shop, item_name=Lamp, price=19.9, quantity=2.0, value=39.8}"},
            {"trackAddToWishList", "[{\"item_id\": \"L-1\", \"price\": 19.9}]", "add_to_wishlist {item_id=L-1, price=19.9}"},
            {"trackBeginCheckout", "[{\"coupon\": \"WINTER\", \"currency\": \"EUR\", \"value\": 39.8}]", "begin_checkout {coupon=WINTER, currency=EUR, value=39.8}"},
            {"trackPurchase", "[{\"currency\": \"EUR\", \"value\": 39.8, \"tax\": 0, \"shipping\": 4.5, \"transaction_id\": \"T-9\"}]",
                "ecommerce_purchase {currency=EUR, shipping=4.5, tax=0.0, transaction_id=T-9, value=39.8}"},
            {"trackViewItem", "[\"L-1\", \"shop\"]", "view_item {item_id=L-1, item_location_id=shop}"},
            {"trackViewSearchResults", "[\"lamp\"]", "view_search_results {search_term=lamp}"},
        };
        for (String[] call : calls) {
            assertEquals(call[0], "[OK \"OK\"]", exec(call[0], call[1]));
            // Only the prefix is compared, so the user-property part of each line may vary.
            assertTrue(lastLog("FirebaseAnalytics"), lastLog("FirebaseAnalytics").startsWith("Event " + call[2] + " user properties"));
        }
    }

    @Test
    public void missingArgumentsAndFieldsAreNamed() throws Exception {
        // A missing required argument or field gives an ERROR naming it. A string where an object
        // belongs is not checked and falls to the uncaught-exception message.
        assertEquals("[ERROR \"A property_name and property_value are required.\"]", exec("setUserProperty", "[\"tier\"]"));
        assertEquals("[ERROR \"A price is required.\"]", exec("trackAddToCart", "[{\"quantity\": 1, \"item_name\": \"Lamp\", \"item_id\": \"L-1\", \"currency\": \"EUR\"}]"));
        assertEquals("[ERROR \"A transaction_id is required.\"]", exec("trackPurchase", "[{\"currency\": \"EUR\", \"value\": 1, \"tax\": 0, \"shipping\": 0}]"));
        assertTrue(exec("trackAddToCart", "[\"lamp\"]").startsWith("[ERROR \"OpenSkyFirebasePlugin uncaught exception in trackAddToCart(): "));
    }

    @Test
    public void optionalFieldsAreLeftOut() throws Exception {
        // Without item_category, item_location_id and value, the event leaves those keys out
        // rather than logging them empty.
        exec("trackAddToCart", "[{\"quantity\": 1, \"item_name\": \"Lamp\", \"item_id\": \"L-1\", \"price\": 19.9, \"currency\": \"EUR\"}]");
        assertTrue(lastLog("FirebaseAnalytics").startsWith("Event add_to_cart {currency=EUR, item_id=L-1, item_name=Lamp, price=19.9, quantity=1.0} "));
        // With no location given, the view_item event carries only item_id.
        exec("trackViewItem", "[\"L-1\"]");
        assertTrue(lastLog("FirebaseAnalytics").startsWith("Event view_item {item_id=L-1} "));
    }
}
