/*
 * Static entry point for runtime permissions. with starts an option chain, and the checks compare
 * each permission against the calling process's grants.
 */
package com.q1.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限入口
 */
public class AndPermission {
    private AndPermission() {
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    /**
     * Also true for an empty list of permissions.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    /**
     * 被拒绝且勾选了不再询问（系统不再弹出申请框）的权限
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        // Granted permissions are skipped. Below Android M any ungranted one counts as always
        // denied, since those versions grant only at install. From M on, a false rationale flag is
        // read as "don't ask again".
        for (String permission : deniedPermissions) {
            if (hasPermissions(activity, permission)) {
                continue;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
