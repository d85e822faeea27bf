package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's API key and account token, and the API settings shipped in
 * assets/evdenor_config.json
 */
enum PIOConfigurationManager {
    INSTANCE;

    private static final String CONFIG_FILE = "evdenor_config.json";

    private String mApiKey;
    private String mAccountToken;
    private String mApiUrl;
    private String mSenderId;

    /**
     * Reads the API's base URL and the push sender id from the settings file
     */
    void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            JSONObject config = new JSONObject(PIOCommonUtils.readStream(in));
            mApiUrl = config.optString("api_url");
            mSenderId = config.optString("sender_id");
        } catch (IOException | JSONException e) {
            PIOLogger.e("PIOCM i Unable to read " + CONFIG_FILE + ": " + e.getMessage());
        }
    }

    String getApiKey() {
        return mApiKey;
    }

    void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    String getAccountToken() {
        return mAccountToken;
    }

    void setAccountToken(String accountToken) {
        mAccountToken = accountToken;
    }

    String getSenderId() {
        return mSenderId;
    }

    String getURLForRequestType(EvdeNorHttpRequestType requestType) {
        return mApiUrl + requestType.path;
    }

    /**
     * The message center URL of this app and device, to which a center's name is appended; empty
     * when there is no API key or URL
     */
    String composeMessageCenterUrl(Context context, EvdeNorHttpRequestType requestType) {
        if (TextUtils.isEmpty(mApiKey) || TextUtils.isEmpty(mApiUrl)) {
            return "";
        }
        return getURLForRequestType(requestType) + mApiKey + "/" + EvdeNorManager.getInstance(context).getUUID() + "/";
    }
}
