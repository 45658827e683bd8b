/*
 * Account center page. initView takes the LoginCache instance once, shows the stored user ID, and
 * wires the buttons to DialogManager pages for switching account, registering, binding a phone,
 * real-name authentication and changing the password. A trial account sees a hint view in place of
 * the content. A bound phone or a nonzero real-name state relabels and disables the matching
 * button. canGoBack sets isCancelable, and onCancel dismisses the page.
 */
package com.q1.sdk.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

class UserCenterPage extends BasePage {
    private View contentView;
    private boolean canGoBack;
    private LoginCache accountInfo;
    private AccountDialogTextView bindPhoneButton;
    private AccountDialogTextView authorButton;
    private AccountDialogTextView setPwdButton;
    private TextView accountText;
    private TextView updateAccountButton;
    private TextView registerAccountButton;
    private int pageType;
    private View trialHintView;

    UserCenterPage(int modeType, boolean canGoBack) {
        this.canGoBack = canGoBack;
        pageType = modeType;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_user_center");
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        accountInfo = LoginCache.getInstance();
        bindPhoneButton = (AccountDialogTextView) findView(rootView, "btn_user_center_bind_phone");
        authorButton = (AccountDialogTextView) findView(rootView, "btn_user_center_author");
        setPwdButton = (AccountDialogTextView) findView(rootView, "btn_user_center_set_pwd");
        accountText = (TextView) findView(rootView, "login_account_text");
        updateAccountButton = (TextView) findView(rootView, "btn_user_center_update_account");
        registerAccountButton = (TextView) findView(rootView, "btn_user_center_register_account");
        contentView = findView(rootView, "q1_user_center_content");
        trialHintView = findView(rootView, "ll_trial_hint_view");
        // Shows the stored user ID through a formatted string resource, which is expected to take
        // one argument.
        accountText.setText(SdkManager.getInstance().getContext().getResources().getString(ResourceIds.getStringId("q1_user_center_current"), LoginCache.getInstance().getUserId()));

        updateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showLoginPage();
            }
        });

        registerAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showPhoneRegisterPage(false);
            }
        });

        bindPhoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A bound phone only gets a toast. Otherwise the bind page opens, except for a
                // trial account, where the tap does nothing.
                if (accountInfo.isPhoneBound()) {
                    Toast.makeText(SdkManager.getInstance().getActivity(), "该账号已绑定手机", Toast.LENGTH_SHORT).show();
                } else {
                    if (!accountInfo.isTryUser()) {
                        DialogManager.showBindPhone();
                    }
                }
            }
        });

        authorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A verified account only gets a toast.
                if (!LoginCache.getInstance().isRealName()) {
                    DialogManager.showRealNameAuth(true);
                } else {
                    Toast.makeText(SdkManager.getInstance().getActivity(), "该账号已实名认证", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setPwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = LoginCache.getInstance().getAccount();
                // Changing the password is allowed when an account name is stored or a phone is
                // bound. With only a phone bound, an empty account string is passed on.
                if (!TextUtils.isEmpty(account) || accountInfo.isPhoneBound()) {
                    DialogManager.showChangePassword(account);
                } else {
                    Toast.makeText(SdkManager.getInstance().getActivity(), "请先绑定手机", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Trial accounts see only the hint view; the content view with its buttons is hidden.
        if (accountInfo.isTryUser()) {
            contentView.setVisibility(View.GONE);
            trialHintView.setVisibility(View.VISIBLE);
        }
        if (accountInfo.getRealNameState() != 0) {
            // setOnClickListener above made the button clickable. Calling setClickable(false)
            // after it disables taps, so this order matters.
            authorButton.setClickable(false);
            authorButton.setText(ResourceIds.getStringId("q1_binding_id_card_true"));
            authorButton.setTextColor(Color.parseColor("#ff4d4d4d"));
        }

        // Same treatment as the auth button, driven by isPhoneBound().
        if (accountInfo.isPhoneBound()) {
            bindPhoneButton.setClickable(false);
            bindPhoneButton.setText(ResourceIds.getStringId("q1_binding_phone_true"));
            bindPhoneButton.setTextColor(Color.parseColor("#ff4d4d4d"));
        }
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_title_user_center");
    }

    @Override
    public boolean isCancelable() {
        // Mirrors the canGoBack flag given to the constructor; DialogManager.showUserCenter passes
        // true.
        return canGoBack;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean isForced() {
        return false;
    }

    @Override
    protected void onCancel() {
        dismiss();
    }
}
