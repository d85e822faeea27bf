/*
 * Drives the Facebook plugin through the test app's exec calls and checks its string answers.
 * Sign-in takes two steps: the login action first keeps its callback, and then a sign-in screen
 * result completes it, with its extras deciding success, cancellation or failure. App events are
 * checked against the logger's last log line.
 */
package com.norrera.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.norrera.AppTestCase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class FacebookPluginTest extends AppTestCase {

    /**
     * Each result the action sends is one list entry, so a single answer prints as [OK "OK"].
     */
    private String exec(String action, String args) throws Exception {
        return app.exec("FacebookPlugin", action, args).toString();
    }

    /** Signs in; returns the sign-in screen's answer as the login call's result */
    private String login(int resultCode, String extras) throws Exception {
        // The login call at first answers only with a kept callback. Its real answer comes after
        // the sign-in screen result, as the second entry of the same list.
        List<String> results = app.exec("FacebookPlugin", "login", "[]");
        assertEquals("[NO_RESULT \"No result\" (keep callback)]", results.toString());
        app.result(resultCode, new JSONObject(extras));
        return results.get(1);
    }

    @Test
    public void signInGivesTokenProfileAndEmailThenLogoutClearsIt() throws Exception {
        assertEquals("OK {\"profileId\":\"1001\",\"accessToken\":\"tok-1\",\"email\":\"ada@example.org\"}",
                login(Activity.RESULT_OK, "{\"access_token\": \"tok-1\", \"user_id\": \"1001\", \"email\": \"ada@example.org\"}"));
        assertEquals("[OK \"OK\"]", exec("logout", "[]"));
        assertNull(AccessToken.getCurrentAccessToken());
        // With no email extra, the answer still names email, as an empty string.
        assertEquals("OK {\"profileId\":\"1002\",\"accessToken\":\"tok-2\",\"email\":\"\"}",
                login(Activity.RESULT_OK, "{\"access_token\": \"tok-2\", \"user_id\": \"1002\"}"));
    }

    @Test
    public void cancelledAndFailedSignIns() throws Exception {
        // An error answer is ERROR followed by a JSON object, so the prefix is cut off before
        // parsing.
        JSONObject cancelled = new JSONObject(login(Activity.RESULT_CANCELED, "{}").substring("ERROR ".length()));
        assertEquals(-9, cancelled.getInt("code"));
        assertEquals("Login Cancelled", cancelled.getString("title"));
        JSONObject failed = new JSONObject(login(Activity.RESULT_OK, "{\"error\": \"no network\"}").substring("ERROR ".length()));
        assertEquals(-999, failed.getInt("code"));
        // An error extra becomes a FacebookException, and its toString (class name, colon,
        // message) is the developer message.
        assertEquals("com.facebook.FacebookException: no network", failed.getString("developerMessage"));
    }

    @Test
    public void appEventsAreLogged() throws Exception {
        assertEquals("[OK \"OK\"]", exec("trackSignUp", "[]"));
        assertEquals("Event fb_mobile_complete_registration {}", lastLog("AppEventsLogger"));
        assertEquals("[OK \"OK\"]", exec("trackContentView", "[\"product\", \"L-1\"]"));
        // Parameters print in key order, so the content ID comes before the content type whatever
        // order they were set in.
        assertEquals("Event fb_mobile_content_view {fb_content_id=L-1, fb_content_type=product}", lastLog("AppEventsLogger"));
        assertEquals("[OK \"OK\"]", exec("trackAddToCart", "[\"product\", \"L-1\", \"EUR\", 19.9]"));
        assertEquals("Event fb_mobile_add_to_cart value 19.9 {fb_content_id=L-1, fb_content_type=product, fb_currency=EUR}", lastLog("AppEventsLogger"));
        assertEquals("[OK \"OK\"]", exec("trackPurchase", "[\"EUR\", 39.8, 2]"));
        assertEquals("Event fb_mobile_purchase value 39.8 {fb_currency=EUR, fb_num_items=2}", lastLog("AppEventsLogger"));
        assertEquals("[ERROR \"A content type and content ID are required.\"]", exec("trackContentView", "[\"product\"]"));
    }

    @Test
    public void unknownCurrencyIsAnError() throws Exception {
        // XX1 is no ISO 4217 code, so it cannot become a java.util.Currency, and the plugin
        // reports the exception that is thrown.
        assertTrue(exec("trackPurchase", "[\"XX1\", 39.8, 2]").startsWith("[ERROR \"OpenSkyFacebookPlugin uncaught exception: "));
    }

    @Test
    public void deferredDeepLinkSucceedsWithNoPayload() throws Exception {
        assertEquals("[OK \"OK\"]", exec("getDeferredDeepLink", "[]"));
    }
}
