package com.q1.sdk.internal.api;

import org.json.JSONObject;

/**
 * The answer of a request. ApiRequests calls onSuccess / onFailure; by default they hand on to
 * onResponse / onError, so a caller may override either pair.
 */
public abstract class ResponseCallback {
    public void onResponse(JSONObject response) {
    }

    public void onError(int code, int msgId) {
    }

    /**
     * A subclass that overrides onSuccess without calling super never reaches onResponse.
     */
    public void onSuccess(JSONObject response) {
        onResponse(response);
    }

    /** msgId is the string that tells the player what the server's code means. */
    public void onFailure(int code, int msgId) {
        // The same applies to failures: overriding onFailure without super skips onError.
        onError(code, msgId);
    }
}
