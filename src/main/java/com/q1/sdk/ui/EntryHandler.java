/*
 * Builds the first page of the login flow, offering login and register. When try users are
 * enabled, it also offers a quick start that logs in with an empty account and password. It shows
 * a scrolling news line when configuration holds news text. Cancelling this page reports a login
 * error with code 5 to the SDK callback, and tearing it down cancels the error callback.
 */
package com.q1.sdk.ui;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.internal.CallbackDispatcher;
import com.q1.sdk.internal.ConfigStore;
import com.q1.sdk.internal.FeatureFlags;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.api.ApiRequests;

class EntryHandler extends BasePage {

	private View loginButton;
	private View quickStartButton;
	private TextView versionText;

	private TextView registerText;

	private ScrollTextView newsView;
	private View lampView;

	private void startQuickLogin() {
		// quick start logs in with an empty account and password
		ApiRequests.loginWithPassword("", "", new FeatureFlags(), getErrorCallback(), false);
	}

	@Override
	public int getLayoutId() {
		return ResourceIds.getLayoutId("q1_layout_entry");
	}

	@Override
	public void initView(View root) {
		super.initView(root);
		quickStartButton = root.findViewById(ResourceIds.getId("q1entry_quickstart"));
		loginButton = root.findViewById(ResourceIds.getId("q1entry_login"));
		registerText = (TextView) root.findViewById(ResourceIds.getId("q1entry_register"));

		// setFlags replaces all paint flags, so the fake-bold flag is set again together with
		// underline to keep the link bold.
		registerText.getPaint().setFakeBoldText(true);
		registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		versionText = (TextView) root.findViewById(ResourceIds.getId("q1entry_version"));

		lampView = root.findViewById(ResourceIds.getId("q1_horse_race_lamp"));

		// The quick start button is hidden unless try users are enabled in settings.
		if (!SdkSettings.isTryUserEnabled()) {
			quickStartButton.setVisibility(View.GONE);
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogManager.showLoginPage();
			}
		});
		quickStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startQuickLogin();
			}
		});

		registerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogManager.showRegister();
			}
		});

		// News setup is wrapped so that any failure while finding or filling the news view is only
		// logged, and the rest of the page still works.
		try {
			newsView = (ScrollTextView) root.findViewById(ResourceIds.getId("q1_news_content"));


			String news = ConfigStore.getScrollNews();
			// The lamp container is shown only for non-empty news; empty or null news hides it.
			if (!TextUtils.isEmpty(news)) {
				lampView.setVisibility(View.VISIBLE);
				newsView.setText(news);
			} else {
				lampView.setVisibility(View.GONE);
			}
			newsView.setHorizontal(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	@Override
	public void onDestroyView() {
		// Cancels the error callback passed to the login requests started from this page.
		getErrorCallback().cancel();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		// Code 5 with the cancel hint tells the caller that the user left the login flow.
		CallbackDispatcher.getInstance().notifyLoginError(5, ResourceIds.getStringId("q1_hint_cancel_login"));
	}
}
