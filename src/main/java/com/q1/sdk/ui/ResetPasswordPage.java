/*
 * Last step of password recovery: the new password and its repeat are checked with the same rules
 * as phone registration, then sent with the account and the checked code; on success a toast asks
 * the player to log in again and the flow returns to the login page.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.Toast;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

/**
 * 找回密码最后一步：用校验过的验证码设置新密码，然后回到登录页面
 */
class ResetPasswordPage extends BasePage {

    private String account;
    /**
     * The code checked on the earlier step, sent with the new password.
     */
    private String code;
    private Q1PasswordInput passwordInput;
    private Q1PasswordInput confirmPasswordInput;

    ResetPasswordPage(String account, String code) {
        this.account = account;
        this.code = code;
        pageStyle = 0;
    }

    private void submitPassword() {
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (PhoneVerifyPage.checkPasswords(password, confirmPassword)) {
            ApiRequests.resetPassword(account, code, password, new BaseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    // The toast uses SdkManager's context, not the page's.
                    Toast.makeText(SdkManager.getInstance().getContext(), "密码已重置，请重新登录", Toast.LENGTH_SHORT).show();
                    // Goes through the override below, so success ends like the back button: every
                    // page closes and the login page opens.
                    onBack();
                }
            }, getErrorCallback());
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_findpwd_setpwd");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        passwordInput = (Q1PasswordInput) findView(root, "q1register_pwd");
        confirmPasswordInput = (Q1PasswordInput) findView(root, "q1register_pwd1");

        passwordInput.setHint(ResourceIds.getStringId("q1_hint_pwd"));
        confirmPasswordInput.setHint(ResourceIds.getStringId("q1_hint_pwd_again"));

        findView(root, "q1setpwd_confirm").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_findpwd");
    }

    /**
     * No close button; with a title set and isForced left true, PageDialog sends the back key to
     * onBack as well, so the back key also leads to the login page.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }


    @Override
    protected void onBack() {
        // The earlier steps were closed, so back leads to the login page.
        onClose();
        DialogManager.showLoginPage();
    }
}
