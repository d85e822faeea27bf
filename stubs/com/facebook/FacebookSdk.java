/*
 * Stand-in for the Facebook SDK (its served release does not resolve here, and sign-in is not
 * rebuilt). The stand-in keeps no settings, so initialising it sets nothing up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
