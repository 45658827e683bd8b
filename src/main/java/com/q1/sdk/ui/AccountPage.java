/*
 * First step of password recovery: the account name goes to the server, which sends a reset code
 * to the bound phone, and the confirm step opens with that name and the phone from the answer.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

/**
 * 找回密码第一步：输入账号，服务器把验证码发到账号绑定的手机
 */
class AccountPage extends BasePage {

    private String account;
    private EditText accountInput;

    /**
     * The account given here prefills the input, with the cursor placed after it.
     */
    AccountPage(String account) {
        this.account = account;
        pageStyle = 0;
    }

    private void submitAccount() {
        // Not trimmed: the name goes to the server exactly as typed, and only a wholly empty field
        // is stopped.
        final String name = accountInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_UserInfo"));
            return;
        }
        // Errors share the page's error callback, which BasePage cancels once the page is off the
        // stack.
        ApiRequests.sendResetPasswordCode(name, new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // The answer names the phone the code was sent to.
                DialogManager.showFindPasswordConfirm(name, json.optString("phone"));
            }
        }, getErrorCallback());
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_findpwd");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        accountInput = (EditText) findView(root, "q1_input_account_edit");
        accountInput.setText(account);
        // Puts the cursor after the prefilled name so typing continues it.
        accountInput.setSelection(accountInput.getText().length());

        findView(root, "q1findpwd_confirm").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_findpwd");
    }
}
