/*
 * Rationale that lists the readable group names of the permissions in a non-cancelable dialog. OK
 * resumes the system request through the executor, and the cancel button ends the request.
 */
package com.q1.sdk.internal.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.permission.Permission;
import com.q1.sdk.permission.Rationale;
import com.q1.sdk.permission.RequestExecutor;

import java.util.List;

/**
 * 用户拒绝过权限后再次申请前，说明权限用途：继续申请或取消
 */
public class PermissionRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // transformText drops unknown permissions and repeats of a group, so two calendar
        // permissions show as one line.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = TextUtils.join("\n", permissionNames);

        // Non-cancelable, so back or an outside tap cannot close it without calling execute or
        // cancel, which would leave the request with no result.
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(ResourceIds.getStringId("q1_permission_setting_title"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                }).setNegativeButton(ResourceIds.getStringId("q1_permission_setting_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.cancel();
            }
        }).create().show();
    }
}
