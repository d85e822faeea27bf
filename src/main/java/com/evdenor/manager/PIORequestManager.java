package com.evdenor.manager;

import android.content.Context;

import java.util.Map;

/**
 * Base of the request managers: sends a request's params through PIOAPIConnector and takes its
 * answer as the completion listener
 */
public abstract class PIORequestManager implements PIOCompletionListener {

    protected Context mContext;

    public void init(Context applicationContext) {
        mContext = applicationContext;
    }

    protected void send(Map<String, String> requestParams) {
        new PIOAPIConnector().connectUrl(mContext, requestParams, this);
    }

    protected abstract String getRequestUrl();

    public abstract void onConnectivityChanged(boolean connectivityStatus);
}
