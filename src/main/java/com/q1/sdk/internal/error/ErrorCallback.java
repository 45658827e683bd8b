package com.q1.sdk.internal.error;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;

/**
 * Owned by a page: cancelling it drops the answers of the requests that still carry its token.
 */
public class ErrorCallback {
    private final CancellationTokenSource tokenSource = new CancellationTokenSource();

    public CancellationToken getToken() {
        return tokenSource.getToken();
    }

    /**
     * Cancelling is one-way, so the page needs a new ErrorCallback before it can request again.
     */
    public void cancel() {
        tokenSource.cancel();
    }
}
