package com.q1.sdk.internal;

import com.q1.sdk.internal.api.BaseCallback;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

/**
 * The answer of the quick-start and account login. When the real-name check after login is due,
 * the login notice waits until the real-name page closes.
 */
public class FeatureFlags extends BaseCallback {
    /** The config asks for the real-name check after login and the account has not passed it. */
    public static boolean isEnabled() {
        // A config value of 0 turns the check off, and any other value turns it on.
        return ConfigStore.getRealNameAfterLogin() != 0 && !LoginCache.getInstance().isRealName();
    }

    @Override
    public void onSuccess(JSONObject body) {
        // super closes the loading dialog and hands the body to onResponse before any page
        // changes.
        super.onSuccess(body);
        // Every dialog closes first, so the real-name page is the only one left open.
        DialogManager.dismissAll();
        if (isEnabled()) {
            // AutoLoginHandler passes no body: it has told the game of the login already, so its
            // real-name page must not tell it again
            if (body == null) {
                DialogManager.showIdCardPage(true);
            } else {
                DialogManager.showAuthorPage(true);
            }
        }
    }
}
