/*
 * Permission outcome for the game: granted, denied, or denied permanently.
 */
package com.q1.sdk.callback;

public interface IQ1PermissionCallback {
    void onGranted();

    void onDenied();

    void onAlwaysDenied();
}
