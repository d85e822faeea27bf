/*
 * Stand-in for the Facebook SDK (its served release does not resolve here, and sign-in is not
 * rebuilt). Told of a sign-in's outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
