/*
 * Last step of phone registration: two password fields are checked, then the number, checked code,
 * password and bind flag go to the server, and on success the account is either saved with every
 * page closed or logged in at once. checkPasswords is shared with ResetPasswordPage.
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

/**
 * Phone registration, last step: sets the password for the checked phone number, then saves or
 * logs in the new account the way SetPasswordPage does.
 */
class PhoneVerifyPage extends BasePage {

    private String phone;
    private String code;
    /**
     * Passed to registerWithPhone unchanged; this page does not read it.
     */
    private int bind;
    /**
     * Besides choosing save or login after success, it shows or hides the close button.
     */
    private boolean showClose;
    private Q1PasswordInput passwordInput;
    private Q1PasswordInput confirmPasswordInput;

    PhoneVerifyPage(String phone, String code, int bind, boolean showClose) {
        this.phone = phone;
        this.code = code;
        this.bind = bind;
        this.showClose = showClose;
        pageStyle = 0;
    }

    /** The new password and its repeat; a toast tells what is wrong. */
    static boolean checkPasswords(String password, String confirmPassword) {
        // The checks run in order and only the first failure is shown: a 5-character password gets
        // the length toast even if the repeat is empty.
        if (TextUtils.isEmpty(password)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt"));
        } else if (password.length() < 6 || password.length() > 16) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt2"));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt1"));
        } else if (!password.equals(confirmPassword)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Equals"));
        } else {
            return true;
        }
        return false;
    }

    private void submitPassword() {
        // final because the success callback uses it again to save or log in.
        final String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (checkPasswords(password, confirmPassword)) {
            // Nothing is sent when the check fails; the toast is the only feedback.
            ApiRequests.registerWithPhone(phone, code, password, bind, new BaseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // showClose comes from the same flag as SetPasswordPage's fromRegister: from
                    // the user center (false) the account is saved, otherwise it is logged in.
                    if (!showClose) {
                        LoginCache.getInstance().saveAccount(phone, password, false);
                        DialogManager.dismissAll();
                    } else {
                        ApiRequests.loginWithPassword(phone, password, new LoginStateCallback(), getErrorCallback(), true);
                    }
                }
            }, getErrorCallback());
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_phone_setpwd");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        passwordInput = (Q1PasswordInput) findView(root, "q1register_pwd");
        confirmPasswordInput = (Q1PasswordInput) findView(root, "q1register_pwd1");

        passwordInput.setHint(ResourceIds.getStringId("q1_hint_pwd"));
        confirmPasswordInput.setHint(ResourceIds.getStringId("q1_hint_pwd_again"));

        findView(root, "q1register_confirm").setOnClickListener(new View.OnClickListener() {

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
    public boolean isCancelable() {
        return showClose;
    }
}
