package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <code>PIOMessageCenterRequestManager</code> is responsible for making http call to fetch messages from a particular message center.
 * The response is passed as a string to the registered completion listener.
 *
 */
public final class PIOMessageCenterRequestManager extends PIORequestManager {

    private PIOCompletionListener mCompletionListener;
    private String mMessageCenterName;
    private String mResponseData;

    @Override
    public void init(Context applicationContext) {
        super.init(applicationContext);
    }


    /**
     * Register completion listener to be invoked upon messages retrieved in form of JSON
     * @param listener PIOCompletionListener listener to be called upon JSON messages receive
     */
    public void registerCompletionListener(PIOCompletionListener listener) {
        // Only one listener is kept. Registering another replaces it.
        mCompletionListener = listener;
    }


    /**
     * Method which initiates request for fetching messages
     *
     * @param messageCenterName the name of a message center to which messages are to be fetched
     */
    public void fetchMessagesForMessageCenter(String messageCenterName) {
        // Stored before getRequestUrl because the URL is built from it. The name also stays for
        // later calls.
        mMessageCenterName = messageCenterName;

        final String apiUrl = getRequestUrl();
        // An empty URL means the message center is not configured.
        if (!TextUtils.isEmpty(apiUrl)) {
            final Map<String, String> requestParams = new HashMap<>();
            requestParams.put("httpRequestUrl", apiUrl);
            requestParams.put("httpRequestHeaderAccept", EvdeNorConstants.PIO_HTTP_CONTENT_TYPE_JSON);
            requestParams.put("httpRequestType", "GET");
            send(requestParams);
        } else {
            // The failure is reported at once through the listener, and no request is sent.
            notifyCompletionListener(false, null, "Message Center not supported");
        }

    }

    @Override
    protected String getRequestUrl() {
        String apiUrl = PIOConfigurationManager.INSTANCE.composeMessageCenterUrl(mContext, EvdeNorHttpRequestType.TYPE_MESSAGE_CENTER);
        // The name is appended with no separator added. For example, base "X/" with name "inbox"
        // gives "X/inbox". With no base URL there is nothing to append to.
        return TextUtils.isEmpty(apiUrl) ? apiUrl : apiUrl + (TextUtils.isEmpty(mMessageCenterName) ? "" : mMessageCenterName);
    }


    /**
     * Passes the result of the message fetch to the registered completion listener
     * @param success Denotes whether or not we were able to retrieve messages from the particular message center
     * @param data string data in the form of JSON, returned from the backend
     * @param error error description in case fetching messages failed
     */
    private void notifyCompletionListener(boolean success, String data, String error) {

        // With no listener registered, results and errors are dropped.
        if (mCompletionListener != null) {

            if (success) {
                mCompletionListener.onSuccess(data);
            } else {
                mCompletionListener.onFailure(error);
            }

        }
    }

    /**
     * Callback used to receive messages data in regards to {@link #fetchMessagesForMessageCenter(String)} request
     * @param data string data in the form of JSON, returned from the backend
     */
    @Override
    public void onSuccess(String data) {
        PIOLogger.d("[PIOMCReqM] [oS] MC Received Successfully");

        // The latest response is kept in mResponseData; each success overwrites it.
        mResponseData = data;
        notifyCompletionListener(true, mResponseData, null);

    }


    /**
     * Callback used to receive error in regards to {@link #fetchMessagesForMessageCenter(String)} request
     * @param errorMessage error description in case fetching messages failed
     */
    @Override
    public void onFailure(final String errorMessage) {
        PIOLogger.e("PIOMCReqM oF " + errorMessage);
        notifyCompletionListener(false, null, errorMessage);
    }

    @Override
    public void onConnectivityChanged(boolean connectivityStatus) {
        // Do nothing
    }

}
