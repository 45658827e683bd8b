/*
 * Payment outcome: an error code with a message, or a code with data.
 */
package com.q1.sdk.callback;

public interface IQ1SdkPayCallback {
    void onErrorResponse(int code, String message);

    void onResponse(int code, String data);
}
