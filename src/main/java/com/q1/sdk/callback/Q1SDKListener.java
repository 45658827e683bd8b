package com.q1.sdk.callback;

/**
 * Real-name results and the SDK change code. sdkChange is optional for the game.
 */
public abstract class Q1SDKListener {
    public abstract void onAuthFail();

    public abstract void onAuthSuccess(int state);

    /**
     * Not abstract, so a game may leave it out and the code is then ignored.
     */
    public void sdkChange(int code) {
    }
}
