/*
 * Returns true when the device looks like an emulator, matching Build fingerprint, model,
 * manufacturer, brand, device and product against known emulator patterns.
 */
package com.q1.sdk.internal;

import android.os.Build;

/**
 * Whether the game runs on an emulator, from the build's fields.
 */
public final class LoginState {
    public static boolean isValid() {
        // Any single match is enough to return true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
