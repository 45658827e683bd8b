/*
 * Built with a context and permission names, then given an optional rationale and granted and
 * denied actions before start. start narrows the request to the denied permissions, may show the
 * rationale, and drives PermissionActivity through a RequestExecutor. The direct path, execute's
 * activity callback and cancel all end in dispatchResult, which rechecks the permissions and calls
 * the matching action if it is set.
 */
package com.q1.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次运行时权限申请：已全部授权直接回调成功，否则（必要时先解释）由PermissionActivity向系统申请
 */
public class PermissionRequest {
    private Context mContext;
    private String[] mPermissions;
    private Rationale<List<String>> mRationale;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    PermissionRequest(Context context, String[] permissions) {
        mContext = context;
        mPermissions = permissions;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        final List<String> deniedList = AndPermission.getDeniedPermissions(mContext, mPermissions);
        // Below M, a denied permission goes straight to onDenied.
        if (deniedList.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下安装时即已授权，无法再申请
            dispatchResult();
            return;
        }

        RequestExecutor executor = new RequestExecutor() {
            @Override
            public void execute() {
                // Only the still-denied permissions go to the system dialog.
                PermissionActivity.requestPermission(mContext, deniedList.toArray(new String[deniedList.size()]),
                        new PermissionActivity.RequestListener() {
                            @Override
                            public void onRequestCallback() {
                                dispatchResult();
                            }
                        });
            }

            @Override
            public void cancel() {
                // Cancel asks the system nothing, so a still-missing permission ends in onDenied.
                dispatchResult();
            }
        };

        List<String> rationaleList = getRationalePermissions(deniedList);
        // The rationale shows only when one is set and some denied permission was refused before;
        // otherwise the system is asked at once.
        if (mRationale != null && !rationaleList.isEmpty()) {
            mRationale.showRationale(mContext, rationaleList, executor);
        } else {
            executor.execute();
        }
    }

    //用户之前拒绝过（未勾选不再询问）的权限
    private List<String> getRationalePermissions(List<String> deniedList) {
        List<String> rationaleList = new ArrayList<>();
        // shouldShowRequestPermissionRationale needs an Activity; with any other context the list
        // stays empty and no rationale shows.
        if (mContext instanceof Activity) {
            for (String permission : deniedList) {
                if (((Activity) mContext).shouldShowRequestPermissionRationale(permission)) {
                    rationaleList.add(permission);
                }
            }
        }
        return rationaleList;
    }

    private void dispatchResult() {
        // Rechecks every requested permission rather than reading the system dialog's result.
        // Example: CAMERA granted and RECORD_AUDIO refused gives onDenied([RECORD_AUDIO]), while
        // both granted gives onGranted with the full request list.
        List<String> deniedList = AndPermission.getDeniedPermissions(mContext, mPermissions);
        if (deniedList.isEmpty()) {
            if (mGranted != null) {
                mGranted.onAction(Arrays.asList(mPermissions));
            }
        } else {
            if (mDenied != null) {
                mDenied.onAction(deniedList);
            }
        }
    }
}
