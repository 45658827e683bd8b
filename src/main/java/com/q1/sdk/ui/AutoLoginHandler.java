/*
 * Shows a welcome page for a returning user and logs them in automatically after a three-second
 * countdown unless they tap the switch button first. initView reads the cached account and fills
 * the welcome text, then wires the switch button and starts the timer. The visitor flag read there
 * picks the label and button texts and decides where the switch button leads. When the timer
 * finishes, it dismisses all dialogs and reports login success from the cached token, user id and
 * pid. onDestroyView cancels the timer so no login fires after the page is torn down.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.CallbackDispatcher;
import com.q1.sdk.internal.ConfigStore;
import com.q1.sdk.internal.FeatureFlags;
import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;

class AutoLoginHandler extends BasePage {

	private TextView accountText;
	private TextView labelText;
	private Button switchButton;
	private CountDownTimer countdownTimer;
	private boolean visitor;

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutId("q1_layout_auto_login");
	}

	@Override
	public void initView(View root) {
		super.initView(root);

		// 判断是否游客模式
		this.visitor = SdkUtils.isVisitor();

		accountText = (TextView) root.findViewById(ResourceIds.getId("q1auto_account"));
		labelText = (TextView) root.findViewById(ResourceIds.getId("q1auto_label"));

		if (this.visitor) {
			labelText.setText(ResourceIds.getStringId("q1_auto_login_visitor"));
		}

		switchButton = (Button) root.findViewById(ResourceIds.getId("q1auto_switch"));

		// The account name is preferred for display; when it is empty, the cached user id is shown
		// instead.
		String name = LoginCache.getInstance().getAccount();
		String shownName = LoginCache.getInstance().getUserId();

		if (!TextUtils.isEmpty(name)) {
			shownName = name;
		}
		accountText.setText(SdkManager.getInstance().getContext().getResources()
				.getString(ResourceIds.getStringId("Q1_Hint_welcome"), shownName));

		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 取消自动登录时清空上次登录信息
				DialogManager.dismissAll();
				LoginCache.getInstance().saveLastLogin("", 0);
				// Visitors are sent to registration, and everyone else to the login page.
				if (visitor) {
					DialogManager.showRegister();
				} else {
					DialogManager.showLoginPage();
				}
			}
		});

		// With 3050 ms and 1000 ms ticks, ticks come at about 3050, 2050 and 1050 ms left, which
		// Math.round shows as 3, 2 and 1 before onFinish runs.
		countdownTimer = new CountDownTimer(3050L, 1000L) {

			@Override
			public void onFinish() {
				// 倒计时结束，直接登录
				DialogManager.dismissAll();
				// The cached user id is a string, so it is converted with parseIntSafe for the
				// user info.
				CallbackDispatcher.getInstance().notifyLoginSuccess(
						Q1UserInfo.create(LoginCache.getInstance().getToken(), SdkUtils.parseIntSafe(LoginCache.getInstance().getUserId()),
								SdkSettings.getPid()));

				// Visitor status is read again here rather than taken from the field set in
				// initView.
				if (SdkUtils.isVisitor()) {

					int state = ConfigStore.getTryUserRegTip();
					// A nonzero try-user registration tip setting shows the visitor hint after
					// login; zero skips it.
					if (state != 0) {
						DialogManager.showVisitorHint();
					}
				} else {
					// Non-visitors go through FeatureFlags.onSuccess with a null argument; any
					// exception it throws is caught here, so it cannot propagate out of onFinish.
					try {
						new FeatureFlags().onSuccess(null);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				long sec = Math.round(millisUntilFinished / 1000.0);
				switchButton.setText(SdkManager.getInstance().getContext().getResources()
						.getString((ResourceIds.getStringId(visitor ? "q1_auto_login_register" : "q1_auto_login_switch")), sec));

			}

		};

		countdownTimer.start();
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	// user cannot cancel auto login or press back
	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	public boolean isForced() {
		return false;
	}

}
