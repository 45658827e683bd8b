package com.q1.sdk.ui;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the SDK's web pages; the pages override what they need.
 */
public class WebChromeHandler extends WebChromeClient {
}
