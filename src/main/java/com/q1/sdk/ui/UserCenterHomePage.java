package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.internal.ResourceIds;

/**
 * Hint shown after a trial login: the player may register the trial account now or play on.
 */
class UserCenterHomePage extends BasePage {

    /**
     * Keeps the BasePage defaults: a toolbar with back and close buttons, and the page can be
     * cancelled.
     */
    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId("q1_layout_visitor_hint");
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        findView(root, "q1visitorhint_confirm").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same register pages as from the user center: the trial account is bound.
                DialogManager.showAccountDialog(false);
            }
        });
        findView(root, "q1visitorhint_cancel").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playing on closes every page on the stack, not just this hint.
                onClose();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return ResourceIds.getStringId("q1_visitor_hint");
    }
}
