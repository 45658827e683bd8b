/*
 * Shows the phone number being bound and offers to resend its code; a successful resend closes
 * this page and opens a new code page for the same number.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

/**
 * Resends the SMS code of a phone registration in bind mode, then opens the code page again.
 */
class PhoneBindPage extends BasePage {

    private String phone;
    /**
     * Controls the close button here and is passed on unchanged to the next code page.
     */
    private boolean showClose;

    PhoneBindPage(String phone, boolean showClose) {
        this.phone = phone;
        this.showClose = showClose;
        pageStyle = 0;
    }

    private void resendCode() {
        ApiRequests.sendVerifyCode(phone, new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // A fresh code page restarts the countdown; this page leaves the stack.
                dismiss();
                // By now dismiss has taken this dialog off DialogManager.dialogStack, so
                // PageDialog treated the page as finished and cancelled its error callback.
                DialogManager.showPhoneConfirm(phone, showClose);
            }
        }, getErrorCallback());
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_binding");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        TextView phoneText = (TextView) findView(root, "q1binding_phone");
        phoneText.setText(phone);

        findView(root, "q1_text_resend").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_title_binding_phone");
    }


    @Override
    public boolean isCancelable() {
        return showClose;
    }
}
