/*
 * Opens the app's settings details through PermissionActivity and runs the comeback action when
 * that activity reports back.
 */
package com.q1.sdk.permission;

import android.content.Context;

/**
 * 打开本应用的设置详情页，用户返回游戏后回调
 */
public class Setting {
    public interface Action {
        void onAction();
    }

    private Context mContext;
    private Action mComeback;

    Setting(Context context) {
        mContext = context;
    }

    public Setting onComeback(Action comeback) {
        mComeback = comeback;
        return this;
    }

    public void start() {
        PermissionActivity.permissionSetting(mContext, new PermissionActivity.RequestListener() {
            @Override
            public void onRequestCallback() {
                // The field is read when the callback fires, so the last action set by then runs;
                // with none set, the return is ignored.
                if (mComeback != null) {
                    mComeback.onAction();
                }
            }
        });
    }
}
