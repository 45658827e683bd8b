/*
 * Checks Q1PlatformSDK's permission helpers for the phone-state permission. hasPermission follows
 * the grant; requestPermission goes through PermissionActivity and reports granted, denied or
 * always denied to its callback; requestPermissionForce offers the app's settings page once the
 * player always denies. Console.permit plays the player's answer to the system prompt, and dialog
 * buttons are clicked on the latest AlertDialog.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.provider.Settings;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionTest extends SdkTestCase {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String HINT = "电话：读取设备标识，保障账号安全";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback outcomes in the order they arrive.
     */
    private final List<String> results = new ArrayList<String>();

    private final IQ1PermissionCallback callback = new IQ1PermissionCallback() {
        public void onGranted() {
            results.add("granted");
        }

        public void onDenied() {
            results.add("denied");
        }

        public void onAlwaysDenied() {
            results.add("always denied");
        }
    };

    /** The player answers the system's request that PermissionActivity made. */
    private static void answer(boolean grant, boolean always) {
        // The front activity must be the PermissionActivity that asked, and it closes once
        // answered.
        PermissionActivity asking = (PermissionActivity) Console.front;
        Console.permit(grant, always);
        assertTrue(asking.isFinishing());
    }

    private static void clickPositive() {
        // Presses the latest dialog's positive button, then settles so what it starts has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Console.settle();
    }

    @Test
    public void hasPermissionFollowsTheGrant() {
        initQ1();
        shadowOf(app).grantPermissions(PHONE);
        assertTrue(Q1PlatformSDK.hasPermission(PHONE));
        shadowOf(app).denyPermissions(PHONE);
        assertFalse(Q1PlatformSDK.hasPermission(PHONE));
    }

    @Test
    public void requestPermissionAnswersGrantedDeniedOrAlwaysDenied() {
        initQ1();
        shadowOf(app).denyPermissions(PHONE);
        Q1PlatformSDK.requestPermission(PHONE, callback);
        Console.settle();
        answer(true, false);

        // The grant is withdrawn so that the second request has to ask again; this time the player
        // denies.
        shadowOf(app).denyPermissions(PHONE);
        Q1PlatformSDK.requestPermission(PHONE, callback);
        Console.settle();
        answer(false, false);

        // denied once: the request explains itself first
        Q1PlatformSDK.requestPermission(PHONE, callback);
        Console.settle();
        // After one denial, a dialog showing the hint comes before the system prompt; its positive
        // button leads on to the prompt, where the player denies for good.
        assertEquals(HINT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickPositive();
        answer(false, true);
        assertEquals(Arrays.asList("granted", "denied", "always denied"), results);
    }

    @Test
    public void requestPermissionForceOffersTheSettingsWhenAlwaysDenied() {
        initQ1();
        shadowOf(app).denyPermissions(PHONE);
        Q1PlatformSDK.requestPermissionForce(PHONE);
        Console.settle();
        answer(false, true);
        // When always denied, a dialog titled 权限申请 offers settings, and its message ends with a
        // blank line and the same hint.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n\n" + HINT));
        clickPositive();
        // The positive button makes PermissionActivity open the app's details settings for a
        // result.
        PermissionActivity settings = (PermissionActivity) Console.front;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
    }
}
