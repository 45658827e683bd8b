package com.q1.sdk.ui;

import android.webkit.JavascriptInterface;

/**
 * Object handed to a page's script: the page calls close() when it is done.
 */
public interface JsBridge {
    /**
     * From API 17, script may call only annotated methods. Implementations repeat the annotation.
     */
    @JavascriptInterface
    void close();
}
