/*
 * Hands the stored context to each new PermissionRequest or Setting builder; every call makes a
 * fresh object.
 */
package com.q1.sdk.permission;

import android.content.Context;

public class RuntimeOption {
    private Context mContext;

    RuntimeOption(Context context) {
        mContext = context;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mContext, permissions);
    }

    public Setting setting() {
        return new Setting(mContext);
    }
}
