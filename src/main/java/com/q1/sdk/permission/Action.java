/*
 * Callback that receives the data of a permission request's result.
 */
package com.q1.sdk.permission;

/**
 * 权限请求结果回调
 */
public interface Action<T> {
    void onAction(T data);
}
