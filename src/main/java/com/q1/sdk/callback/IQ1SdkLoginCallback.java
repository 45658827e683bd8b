/*
 * Login outcome: an error code with a message, or the user.
 */
package com.q1.sdk.callback;

public interface IQ1SdkLoginCallback {
    void onError(int errorCode, String message);

    void onLogin(Q1UserInfo userInfo);
}
