/*
 * Wraps AndPermission runtime permission requests behind a lazily created singleton.
 * requestPermission passes the outcome to a caller callback: granted, denied, or permanently
 * denied. requestPermissionOrSettings has no callback. It asks again after each ordinary denial,
 * and once the denial is permanent it shows a blocking dialog that either opens app settings or
 * ends SdkManager's activity. Both flows attach PermissionRationale and only report results after
 * start(), through the library's asynchronous actions.
 */
package com.q1.sdk.internal.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.permission.Action;
import com.q1.sdk.permission.AndPermission;
import com.q1.sdk.permission.Permission;
import com.q1.sdk.permission.Setting;

import java.util.List;

public class PermissionManager {
    private PermissionManager() {
    }

    /**
     * The holder is loaded, and the instance built, only on the first getInstance call, and class
     * initialisation makes that thread-safe without locking.
     */
    private static class SingletonHolder {
        private static PermissionManager instance = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The callback may be null, in which case the outcome is only logged. Exactly one callback
     * method fires per result.
     */
    public void requestPermission(final Activity activity, String permission, final IQ1PermissionCallback callback) {
        AndPermission.with(activity)
                .runtime().permission(permission)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        SdkLog.logInfo("requestPermission onAction:" + data);
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> data) {
                // A permanent denial is reported as onAlwaysDenied instead of onDenied, so the
                // caller can send the user to settings rather than ask again.
                if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                    SdkLog.logInfo("requestPermission hasAlwaysDeniedPermission onDenied:" + data);
                    if (callback != null) {
                        callback.onAlwaysDenied();
                    }
                } else {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
                SdkLog.logInfo("requestPermission onDenied:" + data);
            }
        }).start();
    }

    public void openAppSettings(final Context context) {
        // The comeback action is empty, so returning from the settings screen triggers nothing
        // here.
        AndPermission.with(context).runtime().setting().onComeback(new Setting.Action() {
            @Override
            public void onAction() {
                //返回应用触发事件
            }
        }).start();
    }

    public void showSettingDialog(final Context context, List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        // The message is the localised hint, a blank line, then one readable permission name per
        // line, as produced by Permission.transformText.
        String message = context.getResources().getString(ResourceIds.getStringId("q1_permission_setting_hint")) +
                String.format("\n\n%1$s", TextUtils.join("\n", permissionNames));

        // The dialog is not cancelable, so the user must press one of the two buttons.
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(ResourceIds.getStringId("q1_permission_setting_title"))
                .setMessage(message)
                .setPositiveButton(ResourceIds.getStringId("q1_permission_setting_dialog"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                        // Both buttons finish SdkManager's current activity, which need not be the
                        // context passed in; the positive button opens settings first.
                        SdkManager.getInstance().getActivity().finish();
                    }
                }).setNegativeButton(ResourceIds.getStringId("q1_permission_setting_exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdkManager.getInstance().getActivity().finish();
            }
        }).create().show();
    }

    public boolean hasPermission(Activity activity, String permission) {
        // A direct check that shows no prompt, usable before deciding whether to request.
        return AndPermission.hasPermissions(activity, permission);
    }

    /**
     * Takes no callback; a grant is only logged, and callers learn the state by calling
     * hasPermission later.
     */
    public void requestPermissionOrSettings(final Activity activity, final String permission) {
        AndPermission.with(activity)
                .runtime().permission(permission)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        SdkLog.logInfo("requestPermission onAction:" + data);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(@NonNull List<String> data) {
                if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                    showSettingDialog(activity, data);
                    SdkLog.logInfo("requestPermission hasAlwaysDeniedPermission onDenied:" + data);
                } else {
                    // Recursing re-asks the same permission after every ordinary denial, so the
                    // prompt repeats until the user grants it or denies it permanently.
                    requestPermissionOrSettings(activity, permission);
                }
                SdkLog.logInfo("requestPermission onDenied:" + data);
            }
        }).start();
    }
}
