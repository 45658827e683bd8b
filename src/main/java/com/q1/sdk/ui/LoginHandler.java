/*
 * Account-and-password login page with a dropdown of previously used accounts. On open it fills
 * both fields from the first stored history entry. The dropdown button toggles a popup listing all
 * entries, and picking one fills both fields with the decoded stored password. submitLogin
 * validates the input before it starts the password login request. Back leads to the entry page,
 * and the page cannot be cancelled.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.q1.sdk.internal.ByteCodec;
import com.q1.sdk.internal.FeatureFlags;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.database.account.AccountHistoryDb;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.List;

class LoginHandler extends BasePage {
    private EditText accountInput;
    private PopupWindow historyPopup;
    private Q1PasswordInput pwdInput;
    private View loginButton;
    private View forgotButton;
    private View dropdownButton;
    private TextView registerLink;

    /**
     * Does nothing when the history is empty. Otherwise it creates the popup once and reuses it:
     * it shows the popup below the account field's parent with a 4 pixel vertical offset, or hides
     * it if it is already showing.
     */
    private void toggleHistory() {
        if (!hasHistory()) {
            return;
        }
        if (this.historyPopup == null) {
            this.historyPopup = createHistoryPopup();
        }

        if (this.historyPopup.isShowing()) {
            this.historyPopup.dismiss();
        } else {
            this.historyPopup.showAsDropDown((View) this.accountInput.getParent(), 0, 4);
        }
    }

    private boolean hasHistory() {
        return !AccountHistoryDb.getInstance().getHistories().isEmpty();
    }

    /**
     * The adapter gets the history list as read when the popup is first created; because the popup
     * is cached, later openings reuse this adapter. Deleting an entry only closes the popup.
     */
    private PopupWindow createHistoryPopup() {
        ListView list = (ListView) LayoutInflater.from(SdkManager.getInstance().getContext()).inflate(ResourceIds.getLayoutId("q1_layout_account_history"), null);

        AccountHistoryAdapter adapter = new AccountHistoryAdapter(AccountHistoryDb.getInstance().getHistories());
        adapter.setListener(new AccountHistoryAdapter.OnAccountDeleteListener() {

            @Override
            public void onAccountDelete(AccountHistory account) {
                dismissHistory();
            }
        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored, and the fields stay as they were.
                AccountHistory item = (AccountHistory) parent.getAdapter().getItem(position);
                if (item != null) {
                    accountInput.setText(item.getAccount());
                    // Stored passwords are kept encoded and are decoded with ByteCodec before they
                    // go into the field.
                    pwdInput.setText(ByteCodec.decode(item.getPassword()));

                    dismissHistory();
                }
            }
        });

        // The popup width matches the password field's width at the time it is created, and its
        // height wraps the list.
        PopupWindow wnd = new PopupWindow(list, this.pwdInput.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);

        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Outside touch is enabled so that taps outside the popup can reach it and dismiss it.
        wnd.setOutsideTouchable(true);

        return wnd;
    }

    private void dismissHistory() {
        if ((this.historyPopup != null) && (this.historyPopup.isShowing())) {
            this.historyPopup.dismiss();
        }
    }

    /**
     * 校验输入的账号和密码后登录
     */
    private void submitLogin() {
        // The checks run in order: empty account, account shorter than 4 characters, invalid
        // account format, empty password, then password shorter than 6 characters. The first rule
        // that fails shows its toast and stops the login.
        final String account = this.accountInput.getText().toString();
        String password = this.pwdInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_UserInfo"));
        } else if (account.length() < 4) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_UserInfo_Edit"));
        } else if (!SdkUtils.isValidAccount(account)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_Account_Error"));
        } else if (TextUtils.isEmpty(password)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo"));
        } else if ((!SdkManager.getInstance().isDebug()) && (password.length() < 6)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt"));
        } else {
            // No upper password length is enforced here, unlike the 6 to 16 rule on the
            // change-password page.
            ApiRequests.loginWithPassword(account, password, new FeatureFlags(), getErrorCallback(), false);
        }
    }

    private void fillLastAccount() {
        // The first history entry is taken as the last account, which relies on the order
        // getHistories returns.
        List<AccountHistory> accounts = AccountHistoryDb.getInstance().getHistories();
        if (accounts.isEmpty()) {
            return;
        }
        this.accountInput.setText(accounts.get(0).getAccount());
        this.pwdInput.setText(ByteCodec.decode(accounts.get(0).getPassword()));

        // Moves the cursor to the end of the filled account text.
        this.accountInput.setSelection(this.accountInput.getText().length());
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_login");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        this.accountInput = ((EditText) root.findViewById(ResourceIds.getId("q1login_account")));
        this.pwdInput = ((Q1PasswordInput) root.findViewById(ResourceIds.getId("q1login_pwd")));
        this.dropdownButton = root.findViewById(ResourceIds.getId("q1login_dropdown"));
        this.loginButton = root.findViewById(ResourceIds.getId("q1login_login"));
        this.forgotButton = root.findViewById(ResourceIds.getId("q1login_findpwd"));
        this.registerLink = ((TextView) root.findViewById(ResourceIds.getId("q1login_register")));

        this.loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });
        this.forgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Whatever is in the account field, even an empty string, is passed on to the
                // find-password flow.
                DialogManager.showFindPassword(accountInput.getText().toString());
            }
        });
        this.dropdownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleHistory();
            }
        });
        this.registerLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogManager.showRegister();
            }
        });
        fillLastAccount();
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_login_short");
    }

    @Override
    protected void onBack() {
        // Back opens the entry page instead of the base behavior.
        DialogManager.showEntryPage();
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
