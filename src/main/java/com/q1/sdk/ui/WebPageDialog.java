/*
 * Full-screen dialog holding a DefaultWebView. loadPage starts loading the URL and then shows the
 * dialog. The overridden doClose, marked @JavascriptInterface, dismisses the dialog. onCreate sets
 * full-screen window flags and a system UI visibility value chosen by whether the API level is at
 * least KITKAT.
 */
package com.q1.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.q1.sdk.internal.SdkManager;

class WebPageDialog extends BaseDialog {
    private String title = null;
    private WebView webView;

    public WebPageDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        webView = createWebView(context, getWindow().getDecorView());
        setContentView(webView);
        setCancelable(true);
        SdkManager.getInstance().getActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(final Context context, View view) {
        return new DefaultWebView(context) {
            @Override
            @JavascriptInterface
            protected void doClose() {
                dismiss();
            }
        };
    }

    /**
     * Loading starts before the dialog appears, so the request is already underway when show()
     * runs.
     */
    void loadPage(String url) {
        webView.loadUrl(url);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int systemUiVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0x1B06 : 0x0B07;
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }
}
