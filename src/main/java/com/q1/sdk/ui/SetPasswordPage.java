/*
 * Second registration step. It takes a password twice, validates it, and calls registerAccount
 * with the account name and bindType received from RegisterAccountPage. On success it either saves
 * the credentials to LoginCache and closes every stacked dialog, or, when fromRegister is true,
 * logs straight in with the new credentials. Back reopens RegisterAccountPage with the same flag.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.LoginStateCallback;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

public class SetPasswordPage extends BasePage {

    private String accountName;
    private int bindType;
    private boolean fromRegister;
    private Q1PasswordInput passwordInput;
    private Q1PasswordInput confirmPasswordInput;

    SetPasswordPage(String accountName, int bindType, boolean fromRegister) {
        this.accountName = accountName;
        this.bindType = bindType;
        this.fromRegister = fromRegister;
    }

    private void submitPassword() {
        final String account = accountName;
        final String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // Checks run in order and each failure shows one toast and stops. Lengths must be 6 to 16
        // inclusive, so "abc12" (5 characters) fails and "abc123" passes. Equality is checked
        // last, so two valid-length but different entries get the mismatch message.
        if (TextUtils.isEmpty(password)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt"));
        } else if (password.length() < 6 || password.length() > 16) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt2"));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt1"));
        } else if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt2"));
        } else if (!password.equals(confirmPassword)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Equals"));
        } else {
            ApiRequests.registerAccount(account, password, bindType, new BaseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // fromRegister false stores the account without logging in and clears
                    // dialogStack. fromRegister true passes a new LoginStateCallback to
                    // loginWithPassword along with this page's error callback.
                    if (!fromRegister) {
                        LoginCache.getInstance().saveAccount(account, password, false);
                        DialogManager.dismissAll();
                    } else {
                        ApiRequests.loginWithPassword(account, password, new LoginStateCallback(), getErrorCallback(), true);
                    }
                }
            }, getErrorCallback());
        }
    }


    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_account_setpwd");
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        passwordInput = (Q1PasswordInput) rootView.findViewById(ResourceIds.getId("q1register_pwd"));
        confirmPasswordInput = (Q1PasswordInput) rootView.findViewById(ResourceIds.getId("q1register_pwd1"));

        passwordInput.setHint(ResourceIds.getStringId("q1_hint_pwd"));
        confirmPasswordInput.setHint(ResourceIds.getStringId("q1_hint_pwd_again"));

        rootView.findViewById(ResourceIds.getId("q1register_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPassword();
                    }
                });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_setpwd");
    }

    @Override
    protected void onBack() {
        DialogManager.showRegisterDialog(fromRegister);
    }

    /**
     * Never cancelable, so the user can only go forward or use Back.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }
}
