/*
 * Second step of password recovery by phone. It shows the phone the code went to, lets the user
 * enter the code and verifies it against the account. A passed check closes this page and opens
 * the reset-password page with the account and the code; otherwise the server message is shown. A
 * 60-second countdown locks the resend button after the page opens and after each resend.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;
import com.q1.sdk.internal.error.ErrorCallback;

import org.json.JSONObject;

/**
 * 手机确认找回登录密码对应的页面
 */
public class FindPasswordConfirmHandler extends BasePage {
    private CountDownTimer countdownTimer;
    private EditText codeInput;
    private CheckBox bindCheckBox;
    private Button resendButton;

    private String phone;
    private String account;

    /**
     * Asks the server for a new reset code for the account and restarts the countdown immediately.
     * The success callback only runs the base handling, and errors go to a new ErrorCallback
     * rather than the page's own.
     */
    private void resendCode() {
        ApiRequests.sendResetPasswordCode(account, new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
            }
        }, new ErrorCallback());
        countdownTimer.start();
    }

    private void verifyCode() {
        // An empty code field stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(codeInput.getText())) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_InputVerifyCode"));
            return;
        }
        ApiRequests.verifyCode(account, codeInput.getText().toString(), new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                String check = json.optString("check");
                String msg = json.optString("message");
                // Only a "check" value of exactly "1" counts as passed; optString returns an empty
                // string for a missing key, so a missing field takes the failure branch.
                if (check.equals("1")) {
                    onClose();
                    // The code is read from the input again after onClose and handed on with the
                    // account to the reset-password page.
                    DialogManager.showResetPassword(account, codeInput.getText().toString());
                } else {
                    // On failure the loading dialog is dismissed here, and the server's message,
                    // which may be empty, is shown as a toast.
                    DialogManager.dismissLoading();
                    Toast.makeText(SdkManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new ErrorCallback());
    }

    FindPasswordConfirmHandler(String account, String phone) {

        // phone is only used to show where the code was sent; all requests use account.
        this.phone = phone;
        this.account = account;
        pageStyle = 0;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_findpwd_cofirm");
    }

    @Override
    public void initView(View root) {
        super.initView(root);

        // The phone is wrapped in a red font tag and rendered through Html.fromHtml so it stands
        // out from the rest of the hint.
        String sentHint = "验证码已经发到:" + "<font color='#FF0000'>" + this.phone + "</font>";

        TextView phoneText = (TextView) root.findViewById(ResourceIds.getId("q1findpwdconfirm_mobile"));

        phoneText.setText(Html.fromHtml(sentHint));

        codeInput = (EditText) root.findViewById(ResourceIds.getId("q1findpwdconfirm_captcha"));
        bindCheckBox = (CheckBox) root.findViewById(ResourceIds.getId("q1findpwdconfirm_bind"));

        resendButton = (Button) root.findViewById(ResourceIds.getId("q1findpwdconfirm_resend"));

        /*
         * 确认按钮：校验验证码，通过后跳转到填写密码页面
         */
        View confirm = root.findViewById(ResourceIds.getId("q1findpwdconfirm_confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                verifyCode();
            }
        });

        // 60050 ms makes the first tick show 60 after integer division, then 59 and so on; start()
        // returns the timer itself, so the field holds the started instance.
        countdownTimer = new CountDownTimer(60050L, 1000L) {

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                // When the countdown ends, the button is enabled again and shows the captcha
                // action text instead of a count.
                resendButton.setText(ResourceIds.getStringId("q1_action_captcha"));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(SdkManager.getInstance().getContext().getString(ResourceIds.getStringId("Q1_ResendCountDown"), millisUntilFinished / 1000));
            }

        }.start();

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resendCode();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_findpwd");
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countdownTimer.cancel();
        // The field is nulled after cancel, so resendCode must not be called once the view is
        // destroyed.
        countdownTimer = null;
    }

    @Override
    public boolean isForced() {
        return true;
    }
}
