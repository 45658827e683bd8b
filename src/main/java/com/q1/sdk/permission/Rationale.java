/*
 * Explains permissions before asking again; the executor then continues or cancels.
 */
package com.q1.sdk.permission;

import android.content.Context;

/**
 * 用户曾拒绝过权限时，再次申请前的解释说明
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
