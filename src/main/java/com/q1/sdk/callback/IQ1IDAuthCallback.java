package com.q1.sdk.callback;

/**
 * Kept by SdkManager.setIdAuthCallback; the real-name results reach the game through Q1SDKListener.
 */
public interface IQ1IDAuthCallback {
}
