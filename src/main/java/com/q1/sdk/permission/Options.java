/*
 * Holds the context given to AndPermission.with and passes it to runtime().
 */
package com.q1.sdk.permission;

import android.content.Context;

public class Options {
    private Context mContext;

    Options(Context context) {
        mContext = context;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(mContext);
    }
}
