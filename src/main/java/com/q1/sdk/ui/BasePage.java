package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.error.ErrorCallback;

/**
 * One page of the SDK's dialog flow. DialogManager shows each page in its own PageDialog, which
 * builds the toolbar from getTitleResId, isForced (back button) and isCancelable (close button).
 */
public abstract class BasePage {
    /** Read by PageDialog: 0 lets the page fill the dialog's width. */
    int pageStyle = 1;
    /**
     * Null until setDialog is called. dismiss does nothing while it is null.
     */
    private PageDialog dialog;
    private ErrorCallback errorCallback;

    public abstract int getLayoutId();

    /** The toolbar's title, or 0 for a page without a toolbar. */
    public int getTitleResId() {
        return 0;
    }

    public void initView(View root) {
    }

    /** Whether the close button is shown and the back key may close the page. */
    public boolean isCancelable() {
        return true;
    }

    /** Whether the toolbar shows the back button; the back key then goes back instead of closing. */
    public boolean isForced() {
        return true;
    }

    protected void onBack() {
        DialogManager.popDialog();
    }

    /** The player closed the page with the close button or the back key. */
    protected void onCancel() {
        onClose();
    }

    /** Ends the flow: every page on the stack is closed. */
    protected void onClose() {
        DialogManager.dismissAll();
    }

    /** Closes this page alone. */
    protected void dismiss() {
        if (dialog != null) {
            // The dialog leaves the stack before it is dismissed, so PageDialog.dismiss sees it as
            // gone and calls onDestroyView.
            DialogManager.dialogStack.remove(dialog);
            dialog.dismiss();
        }
    }

    /** Called once, when the page leaves the stack for good: late answers are dropped. */
    public void onDestroyView() {
        // Creates the callback if no request was ever made, then cancels it.
        getErrorCallback().cancel();
    }

    protected View findView(View root, String name) {
        return root.findViewById(ResourceIds.getId(name));
    }

    protected ErrorCallback getErrorCallback() {
        // Created once and reused. Every request of a page shares this callback, so one cancel
        // reaches them all.
        if (errorCallback == null) {
            errorCallback = new ErrorCallback();
        }
        return errorCallback;
    }

    void setDialog(PageDialog dialog) {
        this.dialog = dialog;
    }
}
