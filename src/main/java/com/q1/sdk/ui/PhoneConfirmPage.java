/*
 * Second step of phone registration: shows the number the SMS code went to, then submits the typed
 * code with checkPhoneRegisterCode and opens the phone verify dialog when the server's check field
 * is "1". A countdown created and started in initView keeps the resend button disabled, and
 * onDestroyView cancels it, so the timer lives only as long as the view. In bindMode, resend
 * reopens the bind dialog instead of sending a code here.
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
import com.q1.sdk.internal.api.ResponseParser;

import org.json.JSONObject;

class PhoneConfirmPage extends BasePage {

	private String phone;
	private EditText codeInput;
	private CheckBox bindCheck;
	private boolean bindMode;
	private Button resendButton;
	private CountDownTimer countDownTimer;

	PhoneConfirmPage(String phone, boolean bindMode) {
		this.phone = phone;
		this.bindMode = bindMode;
		pageStyle = 0;
	}

	/**
	 * Requires initView to have run, since the timer is created there; starting it again restarts
	 * the 60-second lockout from the top.
	 */
	private void sendCaptcha() {
		ApiRequests.sendVerifyCode(phone, new BaseCallback(), getErrorCallback());
		countDownTimer.start();
	}

	private void submitCaptcha() {
		if (TextUtils.isEmpty(codeInput.getText())) {
			// 请输入短信密码
			SdkUtils.showToast(ResourceIds.getStringId("Q1_InputSMSPassword"));
			return;
		}
		// The bind flag is 1 or 0 from the hidden checkbox, whose state initView sets from
		// bindMode or from the server's bind status.
		ApiRequests.checkPhoneRegisterCode(phone, codeInput.getText().toString(), bindCheck.isChecked() ? 1 : 0, new BaseCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				String check = data.optString("check");
				String message = data.optString("message");
				// check is compared as a string; a missing field reads as empty and falls to the
				// else branch, which shows the server message.
				if (check.equals("1")) {
					super.onSuccess(data);
					// The code text and bind flag are read again when the response arrives, not
					// captured at submit time.
					DialogManager.showPhoneVerify(phone, codeInput.getText().toString(), bindCheck.isChecked() ? 1 : 0, bindMode);
				} else {
					DialogManager.dismissLoading();
					Toast.makeText(SdkManager.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
		}, getErrorCallback());

	}

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutId("q1_layout_register_phone_confirm");
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		String sentHint = "验证码已经发到:" + "<font " + "color='" + "#FF0000" + "'>" + "" + this.phone + "</font>";
		TextView mobile = (TextView) view.findViewById(ResourceIds.getId("q1phoneconfirm_mobile"));
		mobile.setText(Html.fromHtml(sentHint));
		codeInput = (EditText) view.findViewById(ResourceIds.getId("q1phoneconfirm_captcha"));
		bindCheck = (CheckBox) view.findViewById(ResourceIds.getId("q1phoneconfirm_bind"));
		resendButton = (Button) view.findViewById(ResourceIds.getId("q1phoneconfirm_resend"));
		view.findViewById(ResourceIds.getId("q1phoneconfirm_confirm")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCaptcha();
			}
		});

		// 60秒重发倒计时
		countDownTimer = new CountDownTimer(60050, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				resendButton.setEnabled(false);

				resendButton.setText(SdkManager.getInstance().getContext()
						.getString(ResourceIds.getStringId("Q1_ResendCountDown"), millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				resendButton.setEnabled(true);
				resendButton.setText(ResourceIds.getStringId("Q1_Resend"));
				// 重新发送
			}
		}.start();

		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bindMode) {
					sendCaptcha();
				} else {
					DialogManager.showPhoneBind(phone, bindMode);
				}
			}
		});

		if (bindMode) {
			ApiRequests.queryBindStatus(new BaseCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);

					// A status of 1 pre-checks the box; the box stays hidden either way, so its
					// state alone sets the bind flag sent on submit.
					boolean bindOffered = ResponseParser.getBindStatus(response) == 1;

					bindCheck.setVisibility(View.GONE);
					bindCheck.setChecked(bindOffered);
				}

			}, getErrorCallback());
		} else {
			bindCheck.setVisibility(View.GONE);
			// Outside bindMode the bind flag is fixed at 1 and cannot be changed.
			bindCheck.setChecked(true);
			bindCheck.setEnabled(false);
		}
	}

	@Override
	public int getTitleResId() {
		return ResourceIds.getStringId("q1_action_register_phone");
	}

	@Override
	public boolean isForced() {
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled so that no tick touches resendButton after the view is gone; once it is
		// nulled, sendCaptcha must not run again.
		countDownTimer.cancel();
		countDownTimer = null;
	}

	@Override
	public boolean isCancelable() {
		return true;
	}
}
