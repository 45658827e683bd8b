package com.q1.sdk.ui;

import android.webkit.WebViewClient;

/**
 * Client of the SDK's web pages; the pages override what they need.
 */
public class WebViewHandler extends WebViewClient {
}
