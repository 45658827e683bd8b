package com.q1.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;

/**
 * Dialog showing one BasePage: a toolbar (title, back and close buttons) over the page's layout.
 */
public class PageDialog extends BaseDialog {
    private BasePage page;
    /**
     * Makes onDestroyView run at most once, however often dismiss is called.
     */
    private boolean destroyed;

    public PageDialog(Context context) {
        super(context, ResourceIds.getStyleId("Q1MainDialog"));
        // The back key is handled in onBackPressed; touches outside do not close the page.
        setCancelable(false);
    }

    public void setPage(final BasePage page) {
        this.page = page;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent. setContentView gives it one.
        View root = inflater.inflate(ResourceIds.getLayoutId("q1_dialog_main"), null);
        View toolbar = root.findViewById(ResourceIds.getId("q1toolbar"));
        // A title of 0 hides the whole toolbar, back and close buttons included.
        if (page.getTitleResId() == 0) {
            toolbar.setVisibility(View.GONE);
        } else {
            TextView title = (TextView) root.findViewById(ResourceIds.getId("q1toolbar_title"));
            title.setText(page.getTitleResId());
            View back = root.findViewById(ResourceIds.getId("q1toolbar_back"));
            // INVISIBLE keeps the button's space in the toolbar, unlike GONE.
            back.setVisibility(page.isForced() ? View.VISIBLE : View.INVISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.onBack();
                }
            });
            View close = root.findViewById(ResourceIds.getId("q1toolbar_close"));
            close.setVisibility(page.isCancelable() ? View.VISIBLE : View.INVISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.onCancel();
                }
            });
        }
        ViewGroup container = (ViewGroup) root.findViewById(ResourceIds.getId("q1dialog_container"));
        // Inflated with the container so it gets the container's layout params, then attached by
        // hand.
        View pageRoot = inflater.inflate(page.getLayoutId(), container, false);
        container.addView(pageRoot);
        setContentView(root);
        // A floating window is sized to its content; pageStyle 0 fills the screen's width.
        if (page.pageStyle == 0) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Runs last, once the page's views are inside the dialog.
        page.initView(pageRoot);
    }

    @Override
    public void onBackPressed() {
        // Before setPage, the back key is ignored.
        if (page == null) {
            return;
        }
        // Same rule as the toolbar: back goes back only where the back button is shown. A page
        // without a toolbar falls through to cancel. With neither, the key is ignored.
        if (page.getTitleResId() != 0 && page.isForced()) {
            page.onBack();
        } else if (page.isCancelable()) {
            page.onCancel();
        }
    }

    /**
     * A page hidden under a newer one stays on the stack; once it is off the stack it is done.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // A dismiss while still on the stack, for a page hidden under a newer one, keeps the page
        // alive.
        if (page != null && !destroyed && !DialogManager.dialogStack.contains(this)) {
            destroyed = true;
            page.onDestroyView();
        }
    }
}
