/*
 * First step of account registration. submitAccount checks the typed name locally, asks the server
 * whether the name is free, then opens SetPasswordPage through DialogManager with the bind choice.
 * The constructor flag goes to that page as fromRegister and also decides where Back leads.
 * initView wires the views, blocks submitting until the agreement box is ticked, sets up the bind
 * checkbox from the trial-user setting or the server's bind status, and hides the agreement row
 * unless the protocol config enables it.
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
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.ResponseParser;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

/**
 * Page for entering a new account name. canBindAccount decides the bind checkbox setup in
 * initView, the Back target and the flag handed to SetPasswordPage.
 */
class RegisterAccountPage extends BasePage {

    private boolean canBindAccount;
    private EditText accountInput;  //账号输入框
    private CheckBox bindCheckBox;    //绑定选择框
    private LinearLayout agreementLayout;
    private TextView agreementText;
    private CheckBox agreementCheckBox;

    RegisterAccountPage(boolean canBindAccount) {
        this.canBindAccount = canBindAccount;
        // pageStyle is set to 0 for this page.
        pageStyle = 0;
    }

    /**
     * 提交账号，并检查账号合法性
     */
    private void submitAccount() {
        final String account = accountInput.getText().toString();

        // Empty input and lengths outside 4 to 30 show the same toast. Example: "abc" (3
        // characters) stops here, while "abcd" goes on to SdkUtils.isValidAccount.
        if (TextUtils.isEmpty(account)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_UserInfo_Edit"));
        } else if (account.length() < 4 || account.length() > 30) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_UserInfo_Edit"));
        } else {
            if (!SdkUtils.isValidAccount(account)) {
                SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_Account_Error"));
            } else {
                ApiRequests.checkUserNameExists(account, new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // Only "0" stops with the taken-name toast. Any other value, including a
                        // missing field that optString turns into "", proceeds.
                        String canReg = response.optString("canreg");
                        if (canReg.equals("0")) {
                            SdkUtils.showToast(ResourceIds.getStringId("Q1_Resp_Register_10"));
                        } else {
                            // The checkbox is read when the response arrives, so a change made
                            // while the request is pending still counts. Checked maps to bindType
                            // 1, unchecked to 0.
                            int bindType = bindCheckBox.isChecked() ? 1 : 0;
                            DialogManager.showSetPasswordWithBind(account, bindType, canBindAccount);
                        }
                    }
                }, getErrorCallback());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_register_account");
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        accountInput = (EditText) rootView.findViewById(ResourceIds.getId("q1register_account"));
        agreementLayout = (LinearLayout) rootView.findViewById(ResourceIds.getId("q1agreement_ll"));
        agreementText = (TextView) rootView.findViewById(ResourceIds.getId("q1agreement_text"));
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        agreementCheckBox = (CheckBox) rootView.findViewById(ResourceIds.getId("q1agreement_check"));
        bindCheckBox = (CheckBox) rootView.findViewById(ResourceIds.getId("q1register_bind"));

        rootView.findViewById(ResourceIds.getId("q1register_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the layout has no agreement checkbox, every submit attempt only shows
                        // the agreement toast.
                        if (agreementCheckBox !=null && agreementCheckBox.isChecked()) {
                            submitAccount();
                        } else {
                            Toast.makeText(SdkManager.getInstance().getContext(), ResourceIds.getStringId("Q1_Agreement_Toast"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


        // With trial users enabled, a page opened with canBindAccount false forces binding by
        // checking and locking the box. Otherwise the box is shown and checked only when the
        // server reports bind status 1. With trial users disabled, the box is just unchecked.
        if (SdkSettings.isTryUserEnabled()) {
            if (!canBindAccount) {
                bindCheckBox.setVisibility(View.VISIBLE);
                bindCheckBox.setChecked(true);
                bindCheckBox.setEnabled(false);
            } else {
                ApiRequests.queryBindStatus(new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        bindCheckBox.setVisibility(ResponseParser.getBindStatus(response) == 1 ? View.VISIBLE : View.GONE);
                        bindCheckBox.setChecked(ResponseParser.getBindStatus(response) == 1);
                    }
                }, getErrorCallback());
            }
        } else {
            bindCheckBox.setChecked(false);
        }
        // The agreement row stays visible only when the show flag equals 1 and the protocol URL is
        // at least 4 characters long.
        if (ConfigStore.getShowUserProtocolUrl() != 1 || ConfigStore.getUserProtocolUrl().length() < 4) {
            agreementLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_register_account");
    }

    @Override
    protected void onBack() {
        // canBindAccount true returns to the entry page; false returns to phone registration,
        // passing false along.
        if (canBindAccount) {
            DialogManager.showEntryPage();
        } else {
            DialogManager.showPhoneRegisterPage(canBindAccount);
        }
    }
}
