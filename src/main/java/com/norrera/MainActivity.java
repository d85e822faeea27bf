/*
 * Starts the Cordova activity, then loads the launch URL that CordovaActivity holds in launchUrl.
 */
package com.norrera;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.loadUrl(launchUrl);
    }
}
