/*
 * A TextView with only the two standard constructors, the second being the one layout inflation
 * calls; it adds no behavior of its own.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button of the user center page.
 */
public class AccountDialogTextView extends TextView {

    public AccountDialogTextView(Context context) {
        super(context);
    }

    public AccountDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
