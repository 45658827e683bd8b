package com.q1.sdk.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the SDK's dialogs.
 */
public class BaseDialog extends Dialog {

    /**
     * theme is a style resource id. The SDK's dialogs pass their Q1MainDialog style.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
