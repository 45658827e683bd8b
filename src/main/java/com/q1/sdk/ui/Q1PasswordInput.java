/*
 * A horizontal row inflated from its own layout, holding an edit field and a toggle label; tapping
 * the label flips between masked and plain text, and the text and hint calls pass straight to the
 * inner field.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;

/**
 * Password field with a toggle that shows or hides the typed password.
 */
public class Q1PasswordInput extends LinearLayout {
    private EditText input;
    private TextView toggle;
    /**
     * Mirrors the current mode so each tap can flip it.
     */
    private boolean visible;

    public Q1PasswordInput(Context context) {
        this(context, null);
    }

    public Q1PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the layout's views become children of this row and findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(ResourceIds.getLayoutId("q1_view_pwd"), this, true);
        input = (EditText) findViewById(ResourceIds.getId("q1view_pwd_input"));
        toggle = (TextView) findViewById(ResourceIds.getId("q1view_pwd_toggle"));
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!visible);
            }
        });
        // Starts masked, and sets the toggle's first label.
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The label names what the next tap does: hide while shown, show while hidden.
            toggle.setText("隐藏");
        } else {
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            toggle.setText("显示");
        }
        // Keeps the cursor at the end of the text after the mode change.
        input.setSelection(input.getText().length());
    }

    public Editable getText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setHint(int resId) {
        input.setHint(resId);
    }
}
