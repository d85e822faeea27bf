/*
 * Posts a device registration as form data to the URL configured for registration requests. It
 * then reports the outcome to EvdeNorManager: null on success, or a failure reason.
 */
package com.evdenor.manager;

import java.util.Map;

/**
 * Sends a device registration to the API and tells EvdeNorManager's listener how it went
 */
final class PIORegistrationRequestManager extends PIORequestManager {

    void sendRequest(Map<String, String> requestParams) {
        // The routing entries go into the caller's own map, so the same map carries them along
        // with the registration fields to send.
        requestParams.put("httpRequestUrl", getRequestUrl());
        requestParams.put("httpRequestContentType", EvdeNorConstants.PIO_HTTP_CONTENT_TYPE_FORM_DATA);
        requestParams.put("httpRequestType", "POST");
        send(requestParams);
    }

    @Override
    protected String getRequestUrl() {
        return PIOConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.TYPE_REGISTRATION);
    }

    @Override
    public void onSuccess(String response) {
        PIOLogger.d("PIORegReqM oS " + response);
        EvdeNorManager.getInstance(mContext).onRegistrationResult(null);
    }

    @Override
    public void onFailure(String reason) {
        PIOLogger.w("PIORegReqM oF " + reason);
        // A null reason is replaced, so onRegistrationResult gets null only from onSuccess.
        EvdeNorManager.getInstance(mContext).onRegistrationResult(reason == null ? "Registration failed" : reason);
    }

    @Override
    public void onConnectivityChanged(boolean connectivityStatus) {

    }
}
