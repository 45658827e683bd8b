/*
 * Checks the typed phone number, asks the server to send a bind code to it, and on success opens
 * the bind confirm step for that number; failures go to the page's shared error callback, which is
 * cancelled once the page leaves the stack.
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
 * User center "bind phone": asks for the phone number and has the code sent to it. BindPhoneHandler
 * takes the code.
 */
class AccountEditPage extends BasePage {

    private EditText phoneInput;

    AccountEditPage() {
        pageStyle = 0;
    }

    private void requestCode() {
        // The number is trimmed, so a field holding only spaces counts as empty and gets the first
        // toast.
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PhoneRegister"));
            return;
        }
        // Only a minimum length is checked: a 10-character entry is refused, while 11 or more
        // characters of any kind go to the server.
        if (phone.length() < 11) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PhoneRegister_len"));
            return;
        }
        ApiRequests.sendBindPhoneCode(phone, new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // phone is final so the callback can carry it on to the confirm step.
                DialogManager.showBindPhoneConfirm(phone);
            }
        }, getErrorCallback());
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_bind_phone");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        phoneInput = (EditText) findView(root, "q1bind_mobile");
        findView(root, "q1bind_phone_request_captcha").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_title_binding_phone");
    }
}
