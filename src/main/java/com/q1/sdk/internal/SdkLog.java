package com.q1.sdk.internal;

import android.util.Log;

/**
 * Logcat-gated logging. Every call except logTransition checks SdkManager's logcat flag, so the
 * singleton gets created on first use.
 */
public class SdkLog {

    private static String logTag = "Q1SDK";

    public static void logInfo(String message) {
        if (SdkManager.getInstance().isLogcatEnabled()) {
            Log.i(logTag, message);
        }
    }

    public static void logInfoWithTag(String tag, String message) {
        if (SdkManager.getInstance().isLogcatEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String message) {
        if (SdkManager.getInstance().isLogcatEnabled()) {
            Log.d(logTag, message);
        }
    }


    /**
     * Logs without checking the logcat flag.
     */
    public static void logTransition(String from, String to) {
        Log.i(logTag, from + " --> " + to);
    }
}
