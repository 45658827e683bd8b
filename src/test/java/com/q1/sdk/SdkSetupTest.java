/*
 * Covers SDK setup: where the PID, Radid, Rsid and device id come from, and how init reacts to the
 * manifest and server config. Several tests edit the manifest meta-data that SdkSettings caches,
 * through metaData(), before calling init, so init reads the edited values. Other tests check the
 * sdkChange callback, emulator detection, debug toasts and ShowWebByURL.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.SdkSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class SdkSetupTest extends SdkTestCase {

    /** The manifest's meta-data as SdkSettings caches it. */
    private static Bundle metaData() throws Exception {
        // The cache is filled on first use, so getDebugValue runs before the static field is read;
        // the Bundle returned is the cached object itself, so edits reach later init calls.
        SdkSettings.getDebugValue();
        Field field = SdkSettings.class.getDeclaredField("metaData");
        field.setAccessible(true);
        return (Bundle) field.get(null);
    }

    @Test
    public void idsFromTheManifestUntilSetRadidAndRsid() {
        initQ1();
        Q1SDK q1 = Q1SDK.getInstance();
        // 3, 100 and 200 are the values from the manifest.
        assertEquals("3 100 200", q1.Q1PID() + " " + q1.Q1Radid() + " " + q1.Q1Rsid());
        // Thirty-six hex digits and dashes is the length of a UUID's text form; the next line
        // checks that it stays the same across calls.
        assertTrue(Q1PlatformSDK.uuid().matches("[0-9a-f-]{36}"));
        assertEquals(Q1PlatformSDK.uuid(), Q1PlatformSDK.uuid());
        // An explicit pair overrides the manifest values.
        Q1PlatformSDK.setRadidAndRsid("7", "8");
        assertEquals("7 8", q1.Q1Radid() + " " + q1.Q1Rsid());
    }

    @Test
    public void clipboardTagGivesRadidAndRsidOnTheFirstStart() throws Exception {
        metaData().remove("Q1_Radid");
        metaData().remove("Q1_Rsid");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // With the manifest ids removed, init takes the pair from this clip text, which holds two
        // numbers between dollar signs.
        clipboard.setPrimaryClip(ClipData.newPlainText("ad", "$55:66$"));
        initQ1();
        assertEquals("55 66", Q1SDK.getInstance().Q1Radid() + " " + Q1SDK.getInstance().Q1Rsid());
        // The clip is consumed: the clipboard is left empty after reading.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEmptyDeviceIdFileGivesANewId() throws Exception {
        // The storage permission lets the SDK read the id file; the file is created empty, and
        // init must still produce a well-formed id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File idFile = new File(Environment.getExternalStorageDirectory(), ".q1devid.conf");
        idFile.getParentFile().mkdirs();
        idFile.createNewFile();
        try {
            initQ1();
            assertTrue(Q1PlatformSDK.uuid().matches("[0-9a-f-]{36}"));
        } finally {
            // Deleted in finally so a failing check does not leave the file behind.
            idFile.delete();
        }
    }

    @Test
    public void sdkChangeIsTwoUntilTheConfigAnswers() {
        // Server config for this key; it is set back to -1 at the end.
        server.config("qcode_1.0", "1");
        final List<Integer> changes = new ArrayList<Integer>();
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            public void onAuthFail() {
            }

            public void onAuthSuccess(int state) {
            }

            public void sdkChange(int code) {
                changes.add(code);
            }
        });
        assertTrue(Q1PlatformSDK.init(Console.front));
        // 2 holds until the config request is answered.
        assertEquals(2, Q1PlatformSDK.getSDKChange());
        Console.settle();
        // Once the answer arrives, the listener hears 1 twice and the state reads 1.
        assertEquals(Arrays.asList(1, 1), changes);
        assertEquals(1, Q1PlatformSDK.getSDKChange());
        server.config("qcode_1.0", "-1");
    }

    @Test
    public void anEmulatorBuildIsReported() {
        // A generic x86 fingerprint marks the build as an emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11");
        initQ1();
        assertTrue(Q1PlatformSDK.isEmulator());
    }

    @Test
    public void initRefusesWithoutAppIdOrKey() throws Exception {
        Object appId = metaData().get("Q1_APPID");
        metaData().remove("Q1_APPID");
        // A missing Q1_APPID fails init; the id is then put back so the second call fails on
        // Q1_APPKEY alone.
        assertFalse(Q1PlatformSDK.init(Console.front));
        metaData().putInt("Q1_APPID", (Integer) appId);
        metaData().remove("Q1_APPKEY");
        assertFalse(Q1PlatformSDK.init(Console.front));
        Console.settle();
        assertEquals(Arrays.asList("初始化失败：未配置 Q1_APPID", "初始化失败：未配置 Q1_APPKEY"), toasts());
        // Neither refused init sends any request.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void debugToastsFollowEnableAndDisableDebug() {
        Q1SDK.getInstance().enableDebug();
        initQ1();
        Q1SDK.getInstance().disableDebug();
        Q1SDK.getInstance().Q1Init(true);
        Console.settle();
        // Only the toast from this last Q1Init call is expected.
        assertEquals(Arrays.asList("Q1Init:false"), toasts());
    }

    @Test
    public void showWebByUrlOpensThePageAndIgnoresAnEmptyUrl() {
        initQ1();
        // An empty URL opens no dialog at all.
        Q1SDK.getInstance().ShowWebByURL("");
        Console.settle();
        assertNull(ShadowDialog.getLatestDialog());
        Q1SDK.getInstance().ShowWebByURL("http://notice.example/news");
        Console.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("WebPageDialog", dialog.getClass().getSimpleName());
        assertTrue(dialog.isShowing());
        // The WebView is the first child of the dialog's content frame.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://notice.example/news", shadowOf(page).getLastLoadedUrl());
    }
}
