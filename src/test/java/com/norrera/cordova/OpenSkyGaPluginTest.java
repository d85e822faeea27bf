/*
 * Checks the Google Analytics Cordova plugin by reading hits from the GoogleAnalytics log, which
 * the tracker writes because initialize() turns verbose logging on. initializeTracker must run
 * first. Each test then sends actions and compares the hit's parameters, such as &t, &ec and &ea,
 * and the &pr1 or &il1pi1 product prefixes.
 */
package com.norrera.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrera.AppTestCase;

import org.junit.Test;

public class OpenSkyGaPluginTest extends AppTestCase {
    /**
     * One product with every field set, so each product parameter appears in the hits.
     */
    private static final String PRODUCT = "{\"id\": \"L-1\", \"name\": \"Lamp\", \"price\": 19.9, \"brand\": \"Nor\", \"category\": \"light\", \"variant\": \"red\", \"couponCode\": \"C1\", \"position\": 1, \"quantity\": 2}";
    private static final String PROMOTION = "{\"id\": \"P-1\", \"name\": \"Winter\", \"creative\": \"banner\", \"position\": \"top\"}";

    private String exec(String action, String args) throws Exception {
        return app.exec("OpenSkyGaPlugin", action, args).toString();
    }

    /** The newest hit queued by the tracker, verbose logging being on */
    private String lastHit() {
        return lastLog("GoogleAnalytics");
    }

    private void initialize() throws Exception {
        // The arguments are tracker ID, dispatch interval and verbose logging; the last turns on
        // the logging that lastHit reads.
        assertEquals("[OK \"OK\"]", exec("initializeTracker", "[\"UA-1\", 30, true]"));
    }

    @Test
    public void trackerSettingsGoWithEveryHit() throws Exception {
        initialize();
        assertEquals("[OK \"OK\"]", exec("setUserId", "[\"ada\"]"));
        assertEquals("[OK \"OK\"]", exec("setCustomDimension", "[3, \"gold\"]"));
        assertEquals("[OK \"OK\"]", exec("setCampaignData", "[\"https://ref\", \"mail\", \"email\", \"winter\"]"));
        exec("trackEvent", "[\"shop\", \"open\"]");
        // The user ID, custom dimension 3 and campaign fields set earlier ride on this event hit,
        // and the label defaults to empty.
        assertEquals("Queued hit {&tid=UA-1, &cu=USD, &uid=ada, &cd3=gold, &dr=https://ref, &cs=mail, &cm=email, &cn=winter, &t=event, &ec=shop, &ea=open, &el=}", lastHit());
    }

    @Test
    public void eventExceptionAndViewHits() throws Exception {
        initialize();
        assertEquals("[OK \"OK\"]", exec("trackEvent", "[\"shop\", \"open\", \"home\", 3]"));
        // Value 3 appears as &ev=3 because it was given; &exf=1 marks the exception as fatal.
        assertTrue(lastHit(), lastHit().endsWith("&t=event, &ec=shop, &ea=open, &el=home, &ev=3}"));
        assertEquals("[OK \"OK\"]", exec("trackException", "[\"boom\", true]"));
        assertTrue(lastHit(), lastHit().endsWith("&t=exception, &exd=boom, &exf=1}"));
        assertEquals("[OK \"OK\"]", exec("trackView", "[\"cart\"]"));
        assertTrue(lastHit(), lastHit().endsWith("&cd=cart, &t=screenview}"));
        exec("trackEvent", "[\"shop\", \"close\"]");
        // The screen name set by trackView stays on the tracker, so later events carry it.
        assertTrue(lastHit(), lastHit().contains("&cd=cart, &t=event"));
    }

    @Test
    public void ecommerceHits() throws Exception {
        initialize();
        // The first product's fields as they appear in a hit. Impression hits use the same fields
        // under the &il1pi1 prefix, which the replace below builds.
        String product = "&pr1nm=Lamp, &pr1id=L-1, &pr1pr=19.9, &pr1br=Nor, &pr1ca=light, &pr1va=red, &pr1cc=C1, &pr1ps=1, &pr1qt=2";
        exec("trackProductImpressions", "[\"shop\", \"list\", [" + PRODUCT + "], \"winter\"]");
        assertTrue(lastHit(), lastHit().endsWith("&ea=list, &il1nm=winter, " + product.replace("&pr1", "&il1pi1") + "}"));
        exec("trackProductClick", "[\"shop\", \"click\", " + PRODUCT + ", \"winter\"]");
        assertTrue(lastHit(), lastHit().endsWith(product + ", &pa=click, &pal=winter}"));
        exec("trackProductViewDetails", "[\"shop\", \"view\", " + PRODUCT + ", \"winter\"]");
        assertTrue(lastHit(), lastHit().endsWith(product + ", &pa=detail, &pal=winter}"));
        exec("trackProductAddToCart", "[\"shop\", \"add\", " + PRODUCT + "]");
        // Add-to-cart and purchase hits are logged as dispatched rather than queued.
        assertTrue(lastHit(), lastHit().startsWith("Dispatched hit ") && lastHit().endsWith(product + ", &pa=add}"));
        exec("trackProductRemoveFromCart", "[\"shop\", \"remove\", " + PRODUCT + "]");
        assertTrue(lastHit(), lastHit().endsWith(product + ", &pa=remove}"));
        exec("trackStartCheckout", "[\"shop\", \"checkout\", [" + PRODUCT + "]]");
        assertTrue(lastHit(), lastHit().endsWith(product + ", &pa=checkout}"));
        // After the products come the order ID, revenue, tax, shipping and coupon, sent as &ti,
        // &tr, &tt, &ts and &tcc.
        assertEquals("[OK \"OK\"]", exec("trackPurchase", "[\"shop\", \"buy\", [" + PRODUCT + "], \"T-9\", 44.3, 7.1, 4.5, \"WINTER\"]"));
        assertTrue(lastHit(), lastHit().startsWith("Dispatched hit ")
                && lastHit().endsWith(product + ", &pa=purchase, &ti=T-9, &tr=44.3, &tt=7.1, &ts=4.5, &tcc=WINTER}"));
    }

    @Test
    public void promotionHits() throws Exception {
        initialize();
        String promotion = "&promo1id=P-1, &promo1nm=Winter, &promo1cr=banner, &promo1ps=top";
        assertEquals("[OK \"OK\"]", exec("trackPromotionImpression", "[\"shop\", \"seen\", " + PROMOTION + "]"));
        assertTrue(lastHit(), lastHit().endsWith("&ea=seen, " + promotion + "}"));
        assertEquals("[OK \"OK\"]", exec("trackPromotionClick", "[\"shop\", \"tap\", " + PROMOTION + "]"));
        // A promotion click adds &promoa=click; the impression sent the promotion fields without
        // it.
        assertTrue(lastHit(), lastHit().endsWith("&ea=tap, &promoa=click, " + promotion + "}"));
    }

    @Test
    public void callsBeforeInitializeTrackerAreRefused() throws Exception {
        // Plain and promotion actions alike are refused until initializeTracker has run.
        assertEquals("[ERROR \"The tracker must be initialized before calling this method.\"]", exec("trackEvent", "[\"shop\", \"open\"]"));
        assertEquals("[ERROR \"The tracker must be initialized before calling this method.\"]", exec("trackPromotionClick", "[\"shop\", \"tap\", " + PROMOTION + "]"));
    }

    @Test
    public void wrongArgumentCountsAreRefused() throws Exception {
        assertEquals("[ERROR \"A trackerId, dispatchInterval, and verboseLogging are required.\"]", exec("initializeTracker", "[\"UA-1\"]"));
        initialize();
        assertEquals("[ERROR \"A category and action are required.\"]", exec("trackEvent", "[\"shop\"]"));
        // Too few arguments give an error naming all eight required ones, even with three
        // supplied.
        assertEquals("[ERROR \"A category, action, products, orderId, revenue, tax, shipping, and couponCode are required.\"]",
                exec("trackPurchase", "[\"shop\", \"buy\", []]"));
    }

    @Test
    public void eventValueAndCouponOnlyWhenGiven() throws Exception {
        initialize();
        // A JSON null value leaves &ev out. A null coupon likewise drops &tcc, and the empty
        // product list adds no product fields.
        exec("trackEvent", "[\"shop\", \"open\", \"home\", null]");
        assertFalse(lastHit(), lastHit().contains("&ev="));
        exec("trackPurchase", "[\"shop\", \"buy\", [], \"T-9\", 44.3, 7.1, 4.5, null]");
        assertTrue(lastHit(), lastHit().endsWith("&pa=purchase, &ti=T-9, &tr=44.3, &tt=7.1, &ts=4.5}"));
    }
}
