package com.q1.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * WebView with JavaScript on and a JsBridge named "android" (as the recharge page names its
 * own), whose close() reaches doClose on the UI thread.
 */
public class DefaultWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public DefaultWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Page script reaches this object as window.android.
        addJavascriptInterface(new JsBridge() {
            @JavascriptInterface
            @Override
            public void close() {
                // The script calls in on the bridge's own thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        doClose();
                    }
                });
            }
        }, "android");
    }

    /** The page asked to be closed; the owner of the view closes it here. */
    protected void doClose() {
    }
}
