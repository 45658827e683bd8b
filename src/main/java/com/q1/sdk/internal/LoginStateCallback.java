/*
 * Handles a registration response: after BaseCallback's own handling it reports the outcome to
 * analytics, and on success it closes all dialogs and may open the real-name page.
 */
package com.q1.sdk.internal;

import com.q1.sdk.internal.api.BaseCallback;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

public class LoginStateCallback extends BaseCallback {
    @Override
    public void onFailure(int code, int msgId) {
        super.onFailure(code, msgId);
        Analytics.getInstance().reportRegister(false);
    }

    @Override
    public void onSuccess(JSONObject body) {
        super.onSuccess(body);

        DialogManager.dismissAll();

        int realNameAfterRegister = ConfigStore.getRealNameAfterRegister();
        // A config value of 0 shows no page, 1 passes true, and any other non-zero value passes
        // false.
        if (realNameAfterRegister != 0) {
            DialogManager.showAuthorPage(realNameAfterRegister == 1);
        }

        Analytics.getInstance().reportRegister(true);
    }
}
