package com.evdenor.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This handles the tasks needed to convert request params
 * into proper HTTP request format, make HTTP call on
 * available connection and notify response to the
 * predefined listeners
 */
class PIOEngagementRequestManager extends PIORequestManager {


    /**
     * Singleton to keep only one engagement request manager
     */
    private static PIOEngagementRequestManager INSTANCE;


    // Listener list object
    private List<PIOCompletionListener> mCompletionListeners;


    private PIOEngagementRequestManager() {

    }


    /**
     * Retrieves the engagement request manager instance
     * @return PIOEngagementRequestManager engagement request manager
     */
    public static PIOEngagementRequestManager getInstance() {
        
        // Created on first call; later calls return the same instance.
        if (INSTANCE == null) {
            
            INSTANCE = new PIOEngagementRequestManager();
        }
        
        return INSTANCE;
    }


    /**
     * Initialise the request manager
     * @param applicationContext App context to access external layers
     */
    @Override
    public void init(Context applicationContext) {

        // Each init replaces the list, which drops every listener registered before.
        super.init(applicationContext);

        // Initialise completion listeners list
        mCompletionListeners = new ArrayList<>();


    }


    /**
     * Register query completion listeners
     * @param listener PIOCompletionListener to notify back
     * the execution states or completion
     */
    void registerCompletionListener(PIOCompletionListener listener) {


        // Registrations made before init are dropped, with only a warning.
        if (mCompletionListeners == null) {

            PIOLogger.w("PIOEngReqM rCL call init first");
            return;
        }


        // Duplicates are skipped by equals, so each listener is called once per response.
        if (!mCompletionListeners.contains(listener)) {

            mCompletionListeners.add(listener);
        }

    }



    /**
     * Perform API request to given URL
     * @param requestParams: API request params
     */
    void sendRequest(Map<String, String> requestParams) {

        if (requestParams == null) {

            PIOLogger.w("PIOEngReqM sR request params unavailable");
            return;

        }


        final String httpUrl = getRequestUrl();
        // The caller's map is changed in place: these three keys are added or overwritten.
        requestParams.put("httpRequestUrl", httpUrl);

        requestParams.put("httpRequestContentType", EvdeNorConstants.PIO_HTTP_CONTENT_TYPE_FORM_DATA);

        requestParams.put("httpRequestType", "POST");


        // Calling super class's method for transmitting request
        super.send(requestParams);
    }


    @Override
    protected String getRequestUrl() {

        return PIOConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.TYPE_ENGAGEMENT);
    }

    @Override
    public void onSuccess(final String response) {

        PIOLogger.d("PIOEngReqM oS " + response);

        if (mCompletionListeners != null) {


            // Every registered listener gets every response, in the order they were registered.
            for (PIOCompletionListener listener : mCompletionListeners) {

                listener.onSuccess(response);
            }

        }


    }


    @Override
    public void onFailure(final String reason) {

        PIOLogger.w("PIOEngReqM oF " + reason);


        if (mCompletionListeners != null) {

            for (PIOCompletionListener listener : mCompletionListeners) {

                listener.onFailure(reason);
            }

        }

    }


    /**
     * Connectivity changes are ignored.
     */
    @Override
    public void onConnectivityChanged(boolean connectivityStatus) {

    }
}
