package com.norvevo.cordova;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LaunchParamsPlugin extends CordovaPlugin {

    /**
     * Data URI of the launch intent or of the latest intent passed to onNewIntent, or null if none
     * has arrived.
     */
    private Uri uri;

    @Override
    protected void pluginInitialize() {
        this.uri = cordova.getActivity().getIntent().getData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.uri = intent.getData();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

        if (action.equals("get")) {
            String url = uri != null ? uri.toString() : null;
            // Cleared on read, so a second get returns null until another intent arrives.
            uri = null;
            callbackContext.success(url);
            return true;
        } else {
            return false;
        }

    }

}
