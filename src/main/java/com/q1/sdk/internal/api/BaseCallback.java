package com.q1.sdk.internal.api;

import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

/**
 * The pages' default answer: the loading dialog closes, and a failure is told in a toast.
 */
public class BaseCallback extends ResponseCallback {
    @Override
    public void onSuccess(JSONObject response) {
        // The loading dialog closes before the page's handler runs, so that handler may open a
        // dialog of its own.
        DialogManager.dismissLoading();
        super.onSuccess(response);
    }

    @Override
    public void onFailure(int code, int msgId) {
        // Failures close the dialog and show the toast before the page's own onError.
        DialogManager.dismissLoading();
        SdkUtils.showToast(msgId);
        super.onFailure(code, msgId);
    }
}
