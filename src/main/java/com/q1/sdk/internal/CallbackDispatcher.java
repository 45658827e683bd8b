/*
 * Holds the game's login and pay callbacks and fans SDK results out to them through one lazily
 * created, process-wide instance. Each setter replaces whatever was registered before. The notify
 * methods call every registered callback synchronously on the caller's thread. Copy-on-write sets
 * let a notify loop run while another thread replaces or clears the callbacks, without a
 * ConcurrentModificationException.
 */
package com.q1.sdk.internal;

import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1UserInfo;

import java.util.concurrent.CopyOnWriteArraySet;

public final class CallbackDispatcher {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile CallbackDispatcher instance;
    private Object loginLock = new Object();
    private Object payLock = new Object();
    private CopyOnWriteArraySet<IQ1SdkLoginCallback> loginCallbacks =
            new CopyOnWriteArraySet<IQ1SdkLoginCallback>();
    private CopyOnWriteArraySet<IQ1SdkPayCallback> payCallbacks =
            new CopyOnWriteArraySet<IQ1SdkPayCallback>();

    private CallbackDispatcher() {

    }

    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized (CallbackDispatcher.class) {
                if (instance == null) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves msgId as a string resource through SdkManager's context before passing the text on,
     * so msgId must be a valid string id.
     */
    public void notifyLoginError(int errorCode, int msgId) {
        for (IQ1SdkLoginCallback cb : loginCallbacks) {
            cb.onError(errorCode, SdkManager.getInstance().getContext().getString(msgId));
        }
    }

    public void notifyPayResponse(int code, String data) {
        for (IQ1SdkPayCallback cb : payCallbacks) {
            cb.onResponse(code, data);
        }
    }

    /**
     * Clears first, so at most one login callback is held at a time; passing null just unregisters
     * the current one.
     */
    void setLoginCallback(IQ1SdkLoginCallback callback) {
        synchronized (loginLock) {
            loginCallbacks.clear();
            if (null != callback && !loginCallbacks.contains(callback)) {
                loginCallbacks.add(callback);
            }
        }
    }

    /**
     * Same replace-then-add rule as setLoginCallback, under its own lock.
     */
    void setPayCallback(IQ1SdkPayCallback callback) {
        synchronized (payLock) {
            payCallbacks.clear();
            if (null != callback && !payCallbacks.contains(callback)) {
                payCallbacks.add(callback);
            }
        }
    }

    public void notifyLoginSuccess(Q1UserInfo userInfo) {
        for (IQ1SdkLoginCallback cb : loginCallbacks) {
            cb.onLogin(userInfo);
        }
    }

    public void clearCallbacks() {
        loginCallbacks.clear();
        payCallbacks.clear();
    }

    public void notifyLoginError(int errorCode, String error) {
        for (IQ1SdkLoginCallback cb : loginCallbacks) {
            cb.onError(errorCode, error);
        }
    }
}
