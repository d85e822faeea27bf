/*
 * Exposes Facebook login, logout and app-event logging to a Cordova web layer. execute dispatches
 * each action name to one method that answers through its CallbackContext. Login is asynchronous:
 * execute stores the callback in loginContext and keeps it open. login() starts LoginManager, and
 * the result comes back through onActivityResult into callbackManager and the callback registered
 * at start-up. On success, getUserInfoAfterLogin queries the Graph API and reports the token,
 * profile id and email. Tracking actions run on Cordova's thread pool. pluginInitialize must run
 * first, because it creates the logger and callbackManager that the other methods use.
 */
package com.norrera.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin extends CordovaPlugin {

	private final String TAG = "FacebookPlugin";
	
	/**
	 * Created in pluginInitialize and shared by all the track methods to log events.
	 */
	private AppEventsLogger logger;
	/**
	 * Holds the callback of the latest login action; every asynchronous login outcome is delivered
	 * here, and a new login call replaces it.
	 */
	private CallbackContext loginContext = null;
	/**
	 * Receives activity results and routes them to the LoginManager callback registered in
	 * pluginInitialize.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void pluginInitialize() {
        // Initialises the SDK with the application context before the callback manager, the login
        // callback and the logger are set up.
        FacebookSdk.sdkInitialize(cordova.getActivity().getApplicationContext());

        //Sets up the callback manager to dispatch facebook activity calls
		callbackManager = CallbackManager.Factory.create();

		// Registered once for the plugin's lifetime, so every later login reports through whatever
		// loginContext holds at that moment.
		registerLoginManagerCallback();

		//Activates app event logging and creates the logger for the application context
		AppEventsLogger.activateApp(cordova.getActivity().getApplicationContext());
        logger = AppEventsLogger.newLogger(cordova.getActivity().getApplicationContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, "onActivityResult requestCode(" + requestCode + "), resultCode(" + resultCode + ")");
		// Forwarding the result is what lets LoginManager finish the login; without this the
		// success, cancel and error callbacks would not be reached.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		// Returning false tells Cordova the action is not handled, so the caller gets an
		// invalid-action error.
		if (action == null) {
			return false;
		}

		if (action.equals("login")) {
			loginContext = callbackContext;
			// A NO_RESULT with keepCallback set leaves the JavaScript callback open, so the later
			// success or error from the asynchronous login can still be delivered to it.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			loginContext.sendPluginResult(pluginResult);
			login();
		} else if (action.equals("logout")) {
			logout(callbackContext);
		} else if (action.equals("trackSignUp")) {
			// Tracking runs off the calling thread, and execute returns true at once; any
			// exception, such as a JSONException from an argument of the wrong type, is reported
			// as an error with its message.
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						trackSignUp(callbackContext);
					} catch (Exception e) {
						callbackContext.error("OpenSkyFacebookPlugin uncaught exception: " + e.getMessage());
					}
				}
			});
		} else if (action.equals("trackContentView")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						trackContentView(args, callbackContext);
					} catch (Exception e) {
						callbackContext.error("OpenSkyFacebookPlugin uncaught exception: " + e.getMessage());
					}
				}
			});
		} else if (action.equals("trackAddToCart")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						trackAddToCart(args, callbackContext);
					} catch (Exception e) {
						callbackContext.error("OpenSkyFacebookPlugin uncaught exception: " + e.getMessage());
					}
				}
			});
		} else if (action.equals("trackPurchase")) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						trackPurchase(args, callbackContext);
					} catch (Exception e) {
						callbackContext.error("OpenSkyFacebookPlugin uncaught exception: " + e.getMessage());
					}
				}
			});
		} else if (action.equals("getDeferredDeepLink")) {
			// Answers success at once with no data.
			callbackContext.success();
		} else {
			return false;
		}

		// True for every recognised action, even when its result is sent later from another thread
		// or callback.
		return true;
	}

	/*
     * Facebook Login methods
     */

	private void login() {
		// Logging out the current token first makes LoginManager start a new login rather than
		// reuse the existing session.
		if (hasAccessToken()) {
			LoginManager.getInstance().logOut();
		}

        // Routes the login activity's result to this plugin's onActivityResult.
        cordova.setActivityResultCallback(this);

		// The email permission decides whether the Graph request in getUserInfoAfterLogin can
		// return an email.
		Set<String> permissions = new HashSet<String>(2);
		permissions.add("public_profile");
		permissions.add("email");

        // Uses the native Facebook app when available and falls back to another login dialog
        // otherwise.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(cordova.getActivity(), permissions);
	}

	private void logout(CallbackContext callbackContext) {
		LoginManager.getInstance().logOut();
		callbackContext.success();
	}

	private void trackSignUp(CallbackContext callbackContext) {
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
		callbackContext.success();
	}

	private void trackContentView(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Requires exactly two arguments; for example ["product", "42"] logs a viewed-content
		// event with type product and id 42, while one or three arguments give the error.
		if (args.length() != 2) {
			callbackContext.error("A content type and content ID are required.");
		}
		else {
			String contentType = args.getString(0);
			String contentId = args.getString(1);

			Bundle params = new Bundle();
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);

			logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);

			callbackContext.success();
		}
	}

	private void trackAddToCart(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Example: ["product", "42", "USD", 9.5] logs an added-to-cart event with value 9.5 and
		// the currency kept as the given string.
		if (args.length() != 4) {
			callbackContext.error("A content type, content ID, currency, and price are required.");
		}
		else {
			String contentType = args.getString(0);
			String contentId = args.getString(1);
			String currency = args.getString(2);
			double price = args.getDouble(3);

			Bundle params = new Bundle();
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
			params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

			logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params);

			callbackContext.success();
		}
	}

	private void trackPurchase(JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (args.length() != 3) {
			callbackContext.error("A currency, price, and itemCount are required.");
		}
		else {
			// optString gives "" for a missing or null first argument, and Currency.getInstance
			// throws IllegalArgumentException for an unknown code; the thread-pool wrapper reports
			// that as an error.
			Currency currency = Currency.getInstance(args.optString(0));
			// A second argument that is not a number gives a price of 0 instead of an error.
			BigDecimal price = new BigDecimal(args.optDouble(1, 0));
			int itemCount = args.getInt(2);

			Bundle params = new Bundle();
			params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemCount);

			logger.logPurchase(price,
							   currency,
			                   params);

			callbackContext.success();
		}
	}

	private void getUserInfoAfterLogin() {
        
		// After a successful login this is the token that LoginManager has just set.
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                
		GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,
		  "me",
		  new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {

				if (response.getError() != null) {
					if (loginContext != null) {
						loginContext.error(getErrorJson(response.getError()));
					}
				} else {
					String profileId = "";
					try {
			     		// Each field falls back to "" when the response has no JSON body, lacks
			     		// the key, or reading it throws.
			     		if (response.getJSONObject() != null && response.getJSONObject().has("id")) {
			         		profileId = response.getJSONObject().get("id").toString();
			     		} else {
			         		profileId = "";
			     		}
			 		} catch (JSONException e) {
			     		profileId = "";
			 		}
					String email = "";
					try {
			         	if (response.getJSONObject() != null && response.getJSONObject().has("email")) {
			             	email = response.getJSONObject().get("email").toString();
			         	} else {
			         	    email = "";
			         	}
			     	} catch (JSONException e) {
			        	email = "";
			     	}

					// Example success payload: {"accessToken": "...", "profileId": "123", "email":
					// ""} when the user did not grant the email permission.
					Map<String, String> result = new HashMap<String, String>();
					result.put("accessToken", accessToken.getToken());
					result.put("profileId", profileId);
				 	result.put("email", email);

					if (loginContext != null) {
						loginContext.success(new JSONObject(result));
					}
				}
			}
		});
		Bundle parameters = new Bundle();
		// Asks the "me" endpoint for the email field; the id read above is taken from the same
		// response.
		parameters.putString("fields", "email");
		request.setParameters(parameters);
		// Returns at once; the callback above delivers the result to loginContext when the request
		// completes.
		request.executeAsync();
	}

	private void registerLoginManagerCallback() {
		LoginManager.getInstance().registerCallback(callbackManager, 
			new FacebookCallback<LoginResult>() {
		        @Override
		        public void onSuccess(LoginResult loginResult) {
		            getUserInfoAfterLogin();
		        }

		        @Override
		        public void onCancel() {
		            // A cancelled login reports code -9 through getUserCancelledErrorJson.
		            if (loginContext != null) {
						loginContext.error(getUserCancelledErrorJson());
					}
		        }

		        @Override
		        public void onError(FacebookException exception) {
		            if (loginContext != null) {
						loginContext.error(getErrorJson(exception));
					}
		        }
		});
	}

	private boolean hasAccessToken() {
        return AccessToken.getCurrentAccessToken() != null;
    }

	/**
	 * Maps a Graph request error to the same code, title, message and developerMessage shape as
	 * the other error builders, filling in fixed text for any null field.
	 */
	private JSONObject getErrorJson(FacebookRequestError error) {
        if (error == null) {
            return new JSONObject();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", error.getErrorCode());

        map.put("title", error.getErrorUserTitle() == null? "Facebook Connect" : error.getErrorUserTitle());
        map.put("message", error.getErrorUserMessage() == null? "An unknown error occurred; please try again." : error.getErrorUserMessage());
        map.put("developerMessage", error.getErrorMessage() == null? "Unknown Error" : error.getErrorMessage());

        JSONObject json = null;
        try {
            json = new JSONObject(map);
        } catch (Exception e) {
            //ignore
        }

        // If building the JSON fails, callers still receive an empty object rather than null.
        if (json == null) {
            json = new JSONObject();
        }

        return json;
    }

    /**
     * SDK exceptions carry no error code, so they get the fixed code -999 and a generic message,
     * with the exception's text as developerMessage.
     */
    private JSONObject getErrorJson(FacebookException exception) {
        if (exception == null) {
            return new JSONObject();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", -999);
        map.put("title", "Facebook Error");
        map.put("message", "An unknown error occurred; please try again.");
        map.put("developerMessage", exception.toString());

        JSONObject json = null;
        try {
            json = new JSONObject(map);
        } catch (Exception e1) {
            //ignore
        }

        if (json == null) {
            json = new JSONObject();
        }

        return json;
    }

	/**
	 * Builds the fixed cancellation error with code -9, which the caller can tell apart from the
	 * -999 SDK error.
	 */
	private JSONObject getUserCancelledErrorJson() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", -9);
		map.put("title", "Login Cancelled");
		map.put("message", "The login request was cancelled.");
		map.put("developerMessage", "User Cancelled.");

		JSONObject json = null;
		try {
		    json = new JSONObject(map);
		} catch (Exception e) {
		    //ignore
		}

		if (json == null) {
		    json = new JSONObject();
		}

		return json;
	}
}
