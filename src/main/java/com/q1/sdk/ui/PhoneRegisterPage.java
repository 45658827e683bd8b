/*
 * First step of phone registration: validates the typed number and, once the agreement box is
 * ticked, requests an SMS code and moves on to the confirm page. quickStartEnabled decides whether
 * a quick-start login button is shown, and it flips the page between forced and cancelable. The
 * agreement row is shown only when the stored configuration enables a user protocol.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.ConfigStore;
import com.q1.sdk.internal.FeatureFlags;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

class PhoneRegisterPage extends BasePage {

	private EditText phoneInput;
	private View captchaButton;
	private boolean quickStartEnabled;
	private LinearLayout agreementLayout;
	private TextView registerAccountLink, agreementText;
	private CheckBox agreementCheck;

	PhoneRegisterPage(boolean quickStartEnabled) {
		this.quickStartEnabled = quickStartEnabled;
		pageStyle = 0;
	}

	private void requestCaptcha() {
		// The number is checked only for length: empty input shows one toast and fewer than 11
		// characters another, e.g. a 10-digit number is rejected while 11 or more pass.
		if (TextUtils.isEmpty(phoneInput.getText())) {
			SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PhoneRegister"));
			return;
		}

		if (phoneInput.getText().length() < 11) {
			SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PhoneRegister_len"));
			return;
		}

		ApiRequests.sendVerifyCode(phoneInput.getText().toString(), new BaseCallback() {

			@Override
			public void onFailure(int type, int code) {
				super.onFailure(type, code);
			}

			@Override
			public void onSuccess(JSONObject obj) {
				super.onSuccess(obj);
				// The confirm page opens only after the code was sent, with the same phone text
				// and quickStartEnabled passed on.
				DialogManager.showPhoneConfirm(phoneInput.getText().toString(), quickStartEnabled);
			}
		}, getErrorCallback());
	}

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutId("q1_layout_register_phone");
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		phoneInput = (EditText) view.findViewById(ResourceIds.getId("q1register_mobile"));
		captchaButton = view.findViewById(ResourceIds.getId("q1register_request_captcha"));
		agreementLayout = (LinearLayout) view.findViewById(ResourceIds.getId("q1agreement_ll"));

		captchaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkLog.logInfo("Q1SDK" + agreementCheck.isChecked());
				// Requesting a code needs the agreement box ticked; otherwise a short toast is
				// shown and nothing is sent.
				if (null != agreementCheck && agreementCheck.isChecked()) {
					requestCaptcha();
				} else {
					Toast.makeText(SdkManager.getInstance().getContext(), ResourceIds.getStringId("Q1_Agreement_Toast"),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		View quickStartButton = view.findViewById(ResourceIds.getId("q1register_quickstart"));
		// The quick-start button is always in the layout but is visible only when
		// quickStartEnabled is set.
		quickStartButton.setVisibility(quickStartEnabled ? View.VISIBLE : View.GONE);
		quickStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quick start skips the phone flow and sends a login request without reading
				// phoneInput.
				ApiRequests.loginWithPassword("", "", new FeatureFlags(), getErrorCallback(), true);
			}
		});
		registerAccountLink = (TextView) view.findViewById(ResourceIds.getId("q1register_register_account"));
		agreementText = (TextView) view.findViewById(ResourceIds.getId("q1agreement_text"));
		agreementText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		agreementCheck = (CheckBox) view.findViewById(ResourceIds.getId("q1agreement_check"));
		registerAccountLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.showRegisterDialog(quickStartEnabled);
			}
		});
		// 关于是否显示用户协议的判断
		if (ConfigStore.getShowUserProtocolUrl() == 1 && ConfigStore.getUserProtocolUrl().length() >= 4) {

		} else {
			// The agreement row stays visible only when the protocol flag is 1 and the protocol
			// URL is at least 4 characters long; every other case hides it.
			agreementLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public int getTitleResId() {
		return ResourceIds.getStringId("q1_action_register_phone");
	}

	@Override
	protected void onBack() {
		// Back returns to the entry page instead of using the base back handling.
		DialogManager.showEntryPage();
	}

	@Override
	public boolean isForced() {
		// Forced and cancelable are always opposite, and both are driven by quickStartEnabled.
		return !quickStartEnabled;
	}

	@Override
	public boolean isCancelable() {
		return quickStartEnabled;
	}
}
