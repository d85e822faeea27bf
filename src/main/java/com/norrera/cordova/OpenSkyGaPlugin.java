/*
 * Forwards analytics calls from the Cordova web layer to a Google Analytics Android tracker.
 * execute matches the action name and hands the positional JSON arguments to one private handler,
 * and turns any exception into an error callback. Every handler except initializeTracker refuses
 * to run while the shared tracker field is null, so initializeTracker must succeed first. Each
 * handler checks the argument count, reads the arguments by index, and then either sets persistent
 * tracker fields or builds one hit map and sends it. Two helpers turn raw product and promotion
 * JSON objects into e-commerce objects for the shopping and promotion handlers.
 */
package com.norrera.cordova;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova creates the plugin instance, and every public and private entry point is synchronized on
 * it, so calls from the web layer run one at a time and always see a consistent tracker.
 */
public final class OpenSkyGaPlugin extends CordovaPlugin {
  /**
   * Stays null until initializeTracker runs and is replaced whenever initializeTracker is called
   * again. Values set on it, such as user id, custom dimensions and campaign data, stay on this
   * instance for later hits, and after a replacement only the currency is set again by this code.
   */
  private Tracker tracker;

  @Override
  public synchronized boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    // Stays false unless one of the branches below matches the action.
    boolean returnValue = false;
    // A null action skips every comparison, which also keeps equals from being called on null.
    if (action != null) {
      if (action.equals("initializeTracker")) {
        try {
          this.initializeTracker(args, callbackContext);
        } catch (Exception ex) {
          // The catch uses Exception, so runtime failures inside the tracker library are reported
          // the same way as JSON errors. If the exception has no message, string concatenation
          // writes the text null.
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        // Set after the try block so the action counts as handled whether the handler succeeded,
        // reported its own error, or threw.
        returnValue = true;
      } else if (action.equals("setUserId")) {
        try {
          this.setUserId(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("setCustomDimension")) {
        try {
          this.setCustomDimension(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("setCampaignData")) {
        try {
          this.setCampaignData(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackEvent")) {
        try {
          this.trackEvent(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackException")) {
        try {
          this.trackException(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackView")) {
        try {
          this.trackView(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackProductImpressions")) {
        try {
          this.trackProductImpressions(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackProductClick")) {
        try {
          this.trackProductClick(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackProductViewDetails")) {
        try {
          this.trackProductViewDetails(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackProductAddToCart")) {
        try {
          this.trackProductAddToCart(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackProductRemoveFromCart")) {
        try {
          this.trackProductRemoveFromCart(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackStartCheckout")) {
        try {
          this.trackStartCheckout(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackPurchase")) {
        try {
          this.trackPurchase(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackPromotionImpression")) {
        try {
          this.trackPromotionImpression(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      } else if (action.equals("trackPromotionClick")) {
        try {
          this.trackPromotionClick(args, callbackContext);
        } catch (Exception ex) {
          callbackContext.error("OpenSkyGaPlugin uncaught exception: " + ex.getMessage());
        }
        returnValue = true;
      }
    }

    return returnValue;
  }

  /**
   * Expects exactly three arguments in this order: tracker id, dispatch interval and verbose flag.
   * For example, ["abc", 30, false] creates a tracker that queues hits and sends them every 30
   * seconds, with the default log level. It can be called again later to replace the tracker.
   */
  private synchronized void initializeTracker(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (args.length() != 3) {
      callbackContext.error("A trackerId, dispatchInterval, and verboseLogging are required.");
    } else {
      // Extract the plugin parameters.
      String trackerId = args.getString(0);
      // getInt fails with a JSONException, reported through execute, when the value cannot be read
      // as a number. A fractional number such as 30.7 is cut down to 30.
      int dispatchInterval = args.getInt(1);
      // The log level is only ever raised to VERBOSE. A later call with false does not lower it
      // again, because the GoogleAnalytics instance is shared per context.
      boolean verboseLogging = args.getBoolean(2);

      // Initialize the Google Analytics mobile API with the specified tracker ID.
      GoogleAnalytics googleAnalyticsInstance = GoogleAnalytics.getInstance(cordova.getActivity());
      // The dispatch period applies to the shared GoogleAnalytics instance and so to every tracker
      // it creates.
      googleAnalyticsInstance.setLocalDispatchPeriod(dispatchInterval);
      if (verboseLogging) {
        googleAnalyticsInstance.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
      }
      // The tracker is assigned only after the shared instance is configured. The currency code
      // set right after creation is stored on the tracker, so every later hit, including prices
      // and revenue, is sent as US dollars.
      tracker = googleAnalyticsInstance.newTracker(trackerId);

      // Set the currency to US Dollars.
      tracker.set("&cu", "USD");

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * The tracker check comes before the argument check, so calling this before initialization
   * reports that error even when the arguments are also wrong. The user id is stored on the
   * tracker and sent with every later hit until it is changed.
   */
  private synchronized void setUserId(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 1) {
      callbackContext.error("A userId is required.");
    } else {
      // Extract the plugin parameters.
      String userId = args.getString(0);

      // Set the user ID.
      tracker.set("&uid", userId);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Builds the parameter key from the index. For example, index 3 and value "gold" store "gold"
   * under "&cd3". The index is not range-checked, so any integer, including 0 or a negative
   * number, forms a key. The value stays on the tracker for all later hits.
   */
  private synchronized void setCustomDimension(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 2) {
      callbackContext.error("An index and value are required.");
    } else {
      // Extract the plugin parameters.
      int index = args.getInt(0);
      String value = args.getString(1);

      // Set the custom dimension.
      String indexKey = "&cd" + Integer.toString(index);
      // Setting the same index again overwrites the earlier value, because the key is the same.
      tracker.set(indexKey, value);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly four strings, in the order referrer, source, medium and name. Each one is stored
   * under its own tracker parameter and stays for later hits.
   */
  private synchronized void setCampaignData(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 4) {
      callbackContext.error("A referrer, source, medium, and name are required.");
    } else {
      // Extract the plugin parameters.
      String referrer = args.getString(0);
      String source = args.getString(1);
      String medium = args.getString(2);
      String name = args.getString(3);

      // Set the campaign data.
      tracker.set("&dr", referrer);
      // The order of these four set calls does not matter. Each one writes a separate key.
      tracker.set("&cs", source);
      tracker.set("&cm", medium);
      tracker.set("&cn", name);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs at least two arguments, and arguments after the fourth are ignored. For example, ["ui",
   * "tap"] sends an event with an empty label and no value, while ["ui", "tap", "buy", 5] sends
   * label "buy" and value 5.
   */
  private synchronized void trackEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() < 2) {
      callbackContext.error("A category and action are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      // optString gives an empty string when index 2 is missing, so the label is always set,
      // possibly to "".
      String label = args.optString(2); // Label and Value are optional parameters.
      // optLong gives 0 when index 3 is missing or cannot be read as a number. A non-numeric,
      // non-null fourth argument such as "x" therefore passes the isNull check below and sends the
      // value 0.
      Long value = args.optLong(3);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);
      builder.setLabel(label);
      // isNull is true both for a JSON null and for an index past the end of the array. In either
      // case the value field is left out, instead of sending the 0 default.
      if (!(args.isNull(3))) {
        builder.setValue(value);
      }

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      // send only queues the hit. It leaves the device at the next dispatch period set in
      // initializeTracker.
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly two arguments: a description string and a boolean fatal flag. A non-boolean
   * second argument throws, and execute reports it as an error.
   */
  private synchronized void trackException(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 2) {
      callbackContext.error("A description and isFatal are required.");
    } else {
      // Extract the plugin parameters.
      String description = args.getString(0);
      // Any JSON read error happens before the builder is created, so a bad argument never sends a
      // partial hit.
      boolean isFatal = args.getBoolean(1);

      // Build the exception parameters dictionary.
      HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
      builder.setDescription(description);
      builder.setFatal(isFatal);

      // Send the exception to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      // Reports success once the hit is queued, not when it is delivered.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly one argument, the screen name. The name is set on the tracker itself rather than
   * on the builder, so it stays there and is also attached to later event hits until another view
   * is tracked.
   */
  private synchronized void trackView(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 1) {
      callbackContext.error("A screenName is required.");
    } else {
      // Extract the plugin parameters.
      String screenName = args.getString(0);

      // Set the screen name.
      tracker.setScreenName(screenName);

      // Build the view parameters dictionary.
      HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

      // Send the view to Google Analytics.
      Map<String, String> dictionary = builder.build();
      // The screen view builder carries no fields of its own, so the hit gets its screen name from
      // the tracker value set just above.
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly four arguments: category, action, an array of product objects and a list name.
   * Every product is attached as an impression under the same list name. An empty array still
   * sends a plain event with only category and action.
   */
  private synchronized void trackProductImpressions(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 4) {
      callbackContext.error("A category, action, products, and productListName are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONArray products = args.getJSONArray(2);
      String productListName = args.getString(3);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the products to the event.
      for (int i = 0; i < products.length(); i++) {
        // getJSONObject throws if an element is not an object. Because send comes after the loop,
        // a bad element anywhere in the array means no hit is sent at all.
        JSONObject rawProduct = products.getJSONObject(i);
        Product product = this.getEcProductFromRawProduct(rawProduct);
        builder.addImpression(product, productListName);
      }

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      callbackContext.success();
    }
  }

  /**
   * Sends one product with a click action tied to the list name, so the click is linked to the
   * list where the product was shown.
   */
  private synchronized void trackProductClick(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 4) {
      callbackContext.error("A category, action, product, and productListName are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONObject rawProduct = args.getJSONObject(2);
      String productListName = args.getString(3);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the product to the event.
      Product product = this.getEcProductFromRawProduct(rawProduct);
      builder.addProduct(product);

      // Add the product action to the event.
      ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
      // The list name is set on the action, while the products added to the builder do not carry
      // it.
      productAction.setProductActionList(productListName);
      builder.setProductAction(productAction);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      callbackContext.success();
    }
  }

  /**
   * Works the same as trackProductClick, but with a detail action, so the event records a product
   * detail view from the named list.
   */
  private synchronized void trackProductViewDetails(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 4) {
      callbackContext.error("A category, action, product, and productListName are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONObject rawProduct = args.getJSONObject(2);
      String productListName = args.getString(3);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the product to the event.
      Product product = this.getEcProductFromRawProduct(rawProduct);
      builder.addProduct(product);

      // Add the product action to the event.
      ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
      productAction.setProductActionList(productListName);
      builder.setProductAction(productAction);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly three arguments and, unlike click and detail, no list name. After queuing, the
   * hit is dispatched at once instead of waiting for the dispatch period.
   */
  private synchronized void trackProductAddToCart(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 3) {
      callbackContext.error("A category, action, and product are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONObject rawProduct = args.getJSONObject(2);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the product to the event.
      Product product = this.getEcProductFromRawProduct(rawProduct);
      builder.addProduct(product);

      // Add the product action to the event.
      ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
      builder.setProductAction(productAction);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      // The send must come before dispatchLocalHits, or the dispatch would run before this hit is
      // in the queue.
      tracker.send(dictionary);

      // Immediate dispatch event.
      GoogleAnalytics.getInstance(cordova.getActivity()).dispatchLocalHits();

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Same argument rules as trackProductAddToCart, but with a remove action and no forced dispatch,
   * so the hit waits for the next dispatch period.
   */
  private synchronized void trackProductRemoveFromCart(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 3) {
      callbackContext.error("A category, action, and product are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONObject rawProduct = args.getJSONObject(2);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the product to the event.
      Product product = this.getEcProductFromRawProduct(rawProduct);
      builder.addProduct(product);

      // Add the product action to the event.
      ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);
      builder.setProductAction(productAction);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Adds every product in the array to one checkout action. No checkout step or option is set. An
   * empty array sends a checkout action with no products.
   */
  private synchronized void trackStartCheckout(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 3) {
      callbackContext.error("A category, action, and products are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONArray products = args.getJSONArray(2);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the products to the event.
      for (int i = 0; i < products.length(); i++) {
        // As in the impressions loop, an element that is not an object throws before send, so
        // nothing is sent.
        JSONObject rawProduct = products.getJSONObject(i);
        Product product = this.getEcProductFromRawProduct(rawProduct);
        builder.addProduct(product);
      }

      // Add the product action to the event.
      ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);
      builder.setProductAction(productAction);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly eight arguments: category, action, products array, order id, revenue, tax,
   * shipping and coupon code. For example, revenue 25.5, tax 2 and shipping 3 are copied unchanged
   * onto the purchase action, and the currency comes from the code set on the tracker. The hit is
   * dispatched at once after queuing.
   */
  private synchronized void trackPurchase(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 8) {
      callbackContext.error("A category, action, products, orderId, revenue, tax, shipping, and couponCode are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONArray products = args.getJSONArray(2);
      String orderId = args.getString(3);
      // getDouble accepts numbers and numeric strings and throws for anything else. The doubles
      // are boxed only to match the local types.
      Double revenue = args.getDouble(4);
      Double tax = args.getDouble(5);
      Double shipping = args.getDouble(6);
      String couponCode = args.getString(7);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the products to the event.
      for (int i = 0; i < products.length(); i++) {
        JSONObject rawProduct = products.getJSONObject(i);
        Product product = this.getEcProductFromRawProduct(rawProduct);
        builder.addProduct(product);
      }

      // Add the transaction data to the event.
      ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
      // Revenue, tax and shipping are passed as given. The code does not compute them from the
      // product prices.
      productAction.setTransactionId(orderId);
      productAction.setTransactionRevenue(revenue);
      productAction.setTransactionTax(tax);
      productAction.setTransactionShipping(shipping);
      // The coupon is applied only when the eighth argument is not JSON null. The length check
      // above makes sure index 7 exists.
      if (!(args.isNull(7))) {
        productAction.setTransactionCouponCode(couponCode);
      }
      builder.setProductAction(productAction);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      // Queued first and then flushed by the dispatch call below, in the same way as add to cart.
      tracker.send(dictionary);

      // Immediate dispatch event.
      GoogleAnalytics.getInstance(cordova.getActivity()).dispatchLocalHits();

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Needs exactly three arguments, the last being one promotion object. Unlike
   * trackPromotionClick, no promotion action is set on the builder, so only the promotion data
   * goes with the event.
   */
  private synchronized void trackPromotionImpression(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 3) {
      callbackContext.error("A category, action, and promotion are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONObject rawPromotion = args.getJSONObject(2);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the promotion to the event.
      Promotion promotion = this.getEcPromotionFromRawPromotion(rawPromotion);
      // Only one promotion is attached per call. Showing several promotions takes several calls.
      builder.addPromotion(promotion);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Same arguments as trackPromotionImpression. The difference is the click action set on the
   * builder before sending.
   */
  private synchronized void trackPromotionClick(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (tracker == null) {
      callbackContext.error("The tracker must be initialized before calling this method.");
    } else if (args.length() != 3) {
      callbackContext.error("A category, action, and promotion are required.");
    } else {
      // Extract the plugin parameters.
      String category = args.getString(0);
      String action = args.getString(1);
      JSONObject rawPromotion = args.getJSONObject(2);

      // Build the event parameters dictionary.
      HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);

      // Add the promotion to the event.
      Promotion promotion = this.getEcPromotionFromRawPromotion(rawPromotion);
      builder.addPromotion(promotion);

      // Add the promotion action to the event.
      builder.setPromotionAction(Promotion.ACTION_CLICK);

      // Send the event to Google Analytics.
      Map<String, String> dictionary = builder.build();
      tracker.send(dictionary);

      // Return the callback data marking successful execution.
      callbackContext.success();
    }
  }

  /**
   * Reads every field with opt methods, so missing keys never throw. For example, {"id": "A1",
   * "quantity": 2} gives name, brand, category, variant and coupon "", price NaN, position 0 and
   * quantity 2. A null input returns null instead of a product.
   */
  private Product getEcProductFromRawProduct(JSONObject rawProduct) {
    Product product = null;

    if (rawProduct != null) {
      product = new Product();
      product.setName(rawProduct.optString("name"));
      product.setId(rawProduct.optString("id"));
      // optDouble falls back to NaN, not 0, so a product without a price is given NaN as its
      // price.
      product.setPrice(rawProduct.optDouble("price"));
      product.setBrand(rawProduct.optString("brand"));
      product.setCategory(rawProduct.optString("category"));
      product.setVariant(rawProduct.optString("variant"));
      product.setCouponCode(rawProduct.optString("couponCode"));
      // optInt falls back to 0 for position and quantity when the key is missing or not numeric.
      product.setPosition(rawProduct.optInt("position"));
      product.setQuantity(rawProduct.optInt("quantity"));
    }

    return product;
  }

  /**
   * Builds a promotion from four optional keys, each defaulting to "". Position is read as a
   * string here, unlike the integer position of products, so {"position": 1} gives "1". A null
   * input returns null.
   */
  private Promotion getEcPromotionFromRawPromotion(JSONObject rawPromotion) {
    Promotion promotion = null;

    if (rawPromotion != null) {
      promotion = new Promotion();
      promotion.setId(rawPromotion.optString("id"));
      promotion.setName(rawPromotion.optString("name"));
      promotion.setCreative(rawPromotion.optString("creative"));
      promotion.setPosition(rawPromotion.optString("position"));
    }

    return promotion;
  }
}
