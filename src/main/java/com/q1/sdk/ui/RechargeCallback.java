package com.q1.sdk.ui;

/**
 * Implemented by the activity hosting the recharge page.
 */
public interface RechargeCallback {
    /** resultCode: 3 on success, 4 on failure or cancel; the message is a string id. */
    void onResult(int resultCode, int resultMessageId);

    /** The page is done: the host closes. */
    void onFinish(boolean animated);
}
