/*
 * Confirms binding a phone number. The user enters the SMS code sent to the given phone, plus an
 * ID number when the real-name state is nonzero, and submits both to the server. A 60-second
 * countdown starts as soon as the view is built and locks the resend button until it ends.
 * Resending sends a new code and restarts the same timer. On success the cache is marked as
 * real-named and no longer a try user, and the page goes back.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

class BindPhoneHandler extends BasePage {
    private CountDownTimer countdownTimer;
    private EditText codeInput;
    private String phone;
    private EditText idInput;
    private Button resendButton;


    /**
     * Requests a new code for the stored phone and restarts the countdown at once, without waiting
     * for the request result; the timer must already exist, so this only works between initView
     * and onDestroyView.
     */
    private void sendCode() {
        ApiRequests.sendBindPhoneCode(phone, new BaseCallback(), getErrorCallback());
        countdownTimer.start();
    }

    BindPhoneHandler(String phone) {
        super();
        this.phone = phone;
        pageStyle = 0;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_bind_phone_confirm");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        codeInput = (EditText) findView(root, "q1phoneconfirm_code");
        idInput = (EditText) findView(root, "q1bindphone_idauth_id");
        resendButton = (Button) findView(root, "q1bindphoneconfirm_resend");
        // The ID field is shown only when the cached real-name state is nonzero; otherwise it is
        // hidden and its text stays empty.
        if (LoginCache.getInstance().getRealNameState() != 0) {
            idInput.setVisibility(View.VISIBLE);
        } else {
            idInput.setVisibility(View.GONE);
        }

        // 60050 ms makes the first tick show 60, since integer division of about 60050 by 1000
        // gives 60, then 59 and so on, rather than starting at 59.
        countdownTimer = new CountDownTimer(60050L, 1000L) {

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(ResourceIds.getStringId("Q1_Resend"));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(SdkManager.getInstance().getContext().getString(ResourceIds.getStringId("Q1_ResendCountDown"), millisUntilFinished / 1000));
            }

        };
        // The countdown starts without sending a code here; only the resend button calls sendCode.
        countdownTimer.start();

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        findView(root, "q1bind_phone_request_captcha").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String code = codeInput.getText().toString().trim();
                String id = idInput.getText().toString().trim();
                // An empty ID is allowed and sent as is; a non-empty one shorter than 15
                // characters is rejected with a toast, so 14 characters stops here while 15 or 18
                // pass.
                if (!TextUtils.isEmpty(id)) {
                    if (id.length() < 15) {
                        SdkUtils.showToast(ResourceIds.getStringId("q1_Tips_id_card_number_check"));
                        return;
                    }
                }
                ApiRequests.bindPhone(phone, code, id, new BaseCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        // After a successful bind, the cache records real-name as true and clears
                        // the try-user flag.
                        LoginCache.getInstance().setRealName(true);
                        LoginCache.getInstance().setTryUser(false);
                        onBack();
                    }
                }, getErrorCallback());
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_title_binding_phone");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer field is nulled after cancel, so sendCode must not run after this.
        countdownTimer.cancel();
        countdownTimer = null;
    }
}
