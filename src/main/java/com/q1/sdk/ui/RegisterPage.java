package com.q1.sdk.ui;

import android.view.View;
import android.widget.EditText;

/**
 * The phone register page with a number already filled in; the code request and the steps after
 * it are PhoneRegisterPage's.
 */
class RegisterPage extends PhoneRegisterPage {

    private String phone;

    RegisterPage(String phone) {
        // No quick start: the back button leads to the entry page.
        super(false);
        // Kept until initView fills it into the number field.
        this.phone = phone;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        EditText phoneInput = (EditText) findView(view, "q1register_mobile");
        phoneInput.setText(phone);
        // The cursor goes after the prefilled number.
        phoneInput.setSelection(phoneInput.getText().length());
    }
}
