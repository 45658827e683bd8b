/*
 * Collects a real name and an ID number, sends them for real-name verification and reports the
 * result to the SDK listener. On success it derives an age from the birth year in the ID and
 * stores state 2 for ages 0 to 17, or 1 otherwise. It then notifies onAuthSuccess and closes; a
 * failure or a cancel notifies onAuthFail instead. Whenever the view is destroyed with a mode
 * other than 3, it also dispatches login success built from existing user data, whatever the
 * verification outcome.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.CallbackDispatcher;
import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import java.util.Calendar;

import org.json.JSONObject;

class IdAuthHandler extends BasePage {
    private EditText nameInput;
    private EditText idInput;
    private int mode;
    private boolean cancelable;
    private boolean forced = false;

    /**
     * Age is the current year minus the birth year in the ID, ignoring month and day. A
     * 15-character ID gives the two digits at index 6 and 7 with 19 in front; any other length
     * gives the four digits at index 6 to 9.
     */
    private int getAge(String id) {
        Calendar calendar = Calendar.getInstance();
        String year;
        if (id.length() == 15) {
            year = "19" + id.substring(6, 8);
        } else {
            year = id.substring(6, 10);
        }
        return calendar.get(Calendar.YEAR) - Integer.valueOf(year);
    }

    private void verifyIdentity(final String name, final String id) {
        if (TextUtils.isEmpty(name)) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_name_empty"));
        } else if (TextUtils.isEmpty(id)) {
            SdkUtils.showToast(ResourceIds.getStringId("q1_hint_id_empty"));
        } else {
            ApiRequests.verifyRealName(name, id, new BaseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    // State 1 is the default, and only an age from 0 to 17 gives 2. A difference
                    // of 16 gives 2 and 18 gives 1, while a negative age from a birth year later
                    // than the current year stays 1.
                    int state = 1;
                    if (getAge(id) < 18) {
                        if (getAge(id) >= 0) {
                            state = 2;
                        }
                    }
                    // The state is cached before the listener is told, so listener code sees the
                    // new state.
                    LoginCache.getInstance().setRealNameState(state);
                    Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
                    if (sdkListener != null) {
                        sdkListener.onAuthSuccess(state);
                    }
                    onClose();
                }

                @Override
                public void onFailure(int statusCode, int subCode) {
                    // After the base failure handling, the listener, if one is set, is told that
                    // authentication failed.
                    super.onFailure(statusCode, subCode);
                    Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
                    if (sdkListener != null) {
                        sdkListener.onAuthFail();
                    }
                }
            }, getErrorCallback());
        }
    }

    IdAuthHandler(int mode, boolean cancelable) {
        this.cancelable = cancelable;
        this.mode = mode;
    }

    /**
     * The two-argument constructor leaves forced false; this one sets it explicitly.
     */
    IdAuthHandler(int mode, boolean cancelable, boolean forced) {
        this.cancelable = cancelable;
        this.mode = mode;
        this.forced = forced;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_id_auth");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        nameInput = (EditText) findView(root, "q1idauth_name");
        idInput = (EditText) findView(root, "q1idauth_id");
        findView(root, "q1idauth_confirm").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verifyIdentity(nameInput.getText().toString(), idInput.getText().toString());
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_title_idauth");
    }

    @Override
    public boolean isCancelable() {
        return this.cancelable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mode 3 skips the login-success dispatch; every other mode reports success on teardown,
        // whether verification passed, failed or was cancelled.
        if (this.mode != 3) {
            CallbackDispatcher.getInstance().notifyLoginSuccess(Q1UserInfo.createFromExisting());
        }
    }

    @Override
    public boolean isForced() {
        return this.forced;
    }

    @Override
    protected void onCancel() {
        // For the listener, cancelling this page counts as a failed authentication.
        super.onCancel();
        Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
        if (sdkListener != null) {
            sdkListener.onAuthFail();
        }
    }

    @Override
    protected void onClose() {
        SdkLog.logInfoWithTag("Marlow", "close Q1IdAuthViewHandler");
        super.onClose();
    }
}
