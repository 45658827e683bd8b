/*
 * Lets a user change the password of a given account. submitChange checks the old, new and confirm
 * fields in a fixed order and shows a toast for the first rule that fails. Only when every check
 * passes does it send the change request. On success it goes back, saves the account with the new
 * password to the login cache and shows a success toast.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;

import org.json.JSONObject;

public class ChangePasswordHandler extends BasePage {
    private String account;
    private Q1PasswordInput newPwdInput;
    private Q1PasswordInput oldPwdInput;
    private Q1PasswordInput confirmPwdInput;

    private boolean forced;

    /**
     * Each field must be non-empty and 6 to 16 characters long inclusive, checked old first, then
     * new, then confirm. A 5- or 17-character value fails with the same length toast. Equality of
     * new and confirm is checked only after all three pass.
     */
    private void submitChange() {
        final String account = this.account;
        final String oldPassword = this.oldPwdInput.getText().toString();
        final String newPassword = this.newPwdInput.getText().toString();
        final String confirm = this.confirmPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt"));
        } else if (oldPassword.length() < 6 || oldPassword.length() > 16) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt2"));
        } else if (TextUtils.isEmpty(newPassword)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt"));
        } else if (newPassword.length() < 6 || newPassword.length() > 16) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt2"));
        } else if (TextUtils.isEmpty(confirm)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt1"));
        } else if (confirm.length() < 6 || confirm.length() > 16) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Eidt2"));
        } else if (!newPassword.equals(confirm)) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Tips_PWInfo_Equals"));
        } else {
            // confirm is sent as the new password; it equals newPassword at this point because of
            // the check above.
            ApiRequests.changePassword(account, oldPassword, confirm, new BaseCallback() {


                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    onBack();
                    // The cache is updated only after the server accepts the change, so stored
                    // credentials follow the server.
                    LoginCache.getInstance().saveAccount(account, confirm, false);
                    Toast.makeText(SdkManager.getInstance().getActivity(), ResourceIds.getStringId("q1_Tips_change_pwd_success"), Toast.LENGTH_SHORT).show();
                }
            }, getErrorCallback());
        }
    }

    /**
     * account is used both in the request and in the cache update; forced is stored as given.
     */
    ChangePasswordHandler(String account, boolean forced) {
        this.account = account;
        this.forced = forced;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_change_password");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        this.oldPwdInput = (Q1PasswordInput) root.findViewById(ResourceIds.getId("q1Change_old_pwd"));
        this.newPwdInput = (Q1PasswordInput) root.findViewById(ResourceIds.getId("q1Change_new_pwd"));
        this.confirmPwdInput = (Q1PasswordInput) root.findViewById(ResourceIds.getId("q1Change_new_pwd1"));

        this.oldPwdInput.setHint(ResourceIds.getStringId("q1_change_hint_pwd_old"));
        this.newPwdInput.setHint(ResourceIds.getStringId("q1_change_hint_pwd_new"));
        this.confirmPwdInput.setHint(ResourceIds.getStringId("q1_change_hint_pwd_new_again"));

        root.findViewById(ResourceIds.getId("q1Change_confirm")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitChange();
            }
        });
    }


    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_action_changepwd");
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
