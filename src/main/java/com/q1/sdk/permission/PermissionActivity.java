/*
 * Static entry points store the single waiting listener and launch the activity with a type extra.
 * onCreate either asks the system for the permissions or opens this app's details screen in
 * Settings. Whichever result callback fires finishes the activity and calls the listener once. The
 * listener gets no grant results, so it must check the permissions itself.
 */
package com.q1.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 透明Activity：向系统申请权限或打开应用设置页，结果交回等待中的请求后关闭
 */
public final class PermissionActivity extends Activity {
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static final int TYPE_PERMISSION = 1;
    private static final int TYPE_SETTING = 2;
    private static final int REQUEST_CODE = 10;

    interface RequestListener {
        void onRequestCallback();
    }

    //等待结果的请求，同一时间只有一个
    private static RequestListener sRequestListener;

    static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        // Set before launch. A call while another request is waiting replaces the earlier
        // listener, which then never hears back.
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_PERMISSION);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        start(context, intent);
    }

    static void permissionSetting(Context context, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_SETTING);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            //重建时请求仍在进行，等待结果即可
            return;
        }
        Intent intent = getIntent();
        if (intent.getIntExtra(KEY_TYPE, TYPE_PERMISSION) == TYPE_SETTING) {
            Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            // Returning from Settings arrives through onActivityResult, whatever the user changed
            // there.
            startActivityForResult(settingIntent, REQUEST_CODE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M nothing is requested here; PermissionRequest.start never launches
            // this activity on those versions.
            requestPermissions(intent.getStringArrayExtra(KEY_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchResult();
    }

    private void dispatchResult() {
        finish();
        // The static is cleared before the call, so a listener that starts a new request inside
        // the callback keeps its new listener.
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        if (listener != null) {
            listener.onRequestCallback();
        }
    }
}
