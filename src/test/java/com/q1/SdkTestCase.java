/*
 * Base of the Robolectric tests: before each test the SDK's static state is reset by reflection, a
 * server started once per JVM is reused with its request log cleared, and the console launches the
 * app against it. Helpers read back what the test caused: Unity messages from the log, shown
 * toasts, requests by leaf name, and the last login answer checked against what Unity got.
 */
package com.q1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.q1.host.Console;
import com.q1.host.PlatformServer;
import com.q1.lyqx.MainActivity;
import com.q1.lyqx.Q1SDK;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.ui.DialogManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A fresh SDK for each test: the singletons that outlive Robolectric's per-test application are
 * reset, the server stand-in (one per JVM) forgets its requests, and MainActivity is launched as
 * the console does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Static so it outlives each test instance; started on first use and never stopped here.
     */
    protected static PlatformServer server;

    @Before
    public void launch() throws Exception {
        // Resets before launch so the console starts against fresh singletons.
        resetSdk();
        if (server == null) {
            server = PlatformServer.start();
        }
        Console.start(server);
        // Cleared after Console.start, so requests sent during launch are not counted by the
        // test's checks.
        server.clearRequests();
    }

    /** Q1SDK's init as a Unity script calls it; its answers go to GameRoot.OnSdkMessage. */
    protected void initQ1() {
        Q1SDK.getInstance().initQ1Listener(Console.front, "GameRoot", "OnSdkMessage", false);
        Console.settle();
    }

    /** The messages that reached Unity in this test, as "GameRoot.OnSdkMessage: id#text". */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        // Each message logged under UnityPlayer.TAG is taken as one message delivered to Unity, in
        // log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static void assertUnity(String message) {
        // The failure message lists every Unity message of the test.
        assertTrue(unity().toString(), unity().contains("GameRoot.OnSdkMessage: " + message));
    }

    /** Unity got the session token and user id of the server's last login answer. */
    protected static void assertLoggedIn() throws Exception {
        JSONObject answer = new JSONObject(server.lastAnswer("MUserLogOnV2"));
        // With a Token of "abc" and a UserID of 7 the expected text is "GameRoot.OnSdkMessage:
        // Q1_LoginInfo#abc|7".
        assertUnity("Q1_LoginInfo#" + answer.getString("Token") + "|" + answer.getInt("UserID"));
    }

    /** The texts of the toasts shown in this test. */
    protected static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(Console.toastText(toast));
        }
        return texts;
    }

    /** The requests the server got, by leaf name. */
    protected static List<String> requests(String leaf) {
        List<String> found = new ArrayList<String>();
        for (String request : server.requests()) {
            // The trailing space keeps a leaf from matching a longer name that starts with it, so
            // "Pay" does not pick up "PayNotify ...".
            if (request.startsWith(leaf + " ")) {
                found.add(request);
            }
        }
        return found;
    }

    private static void resetSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before the getInstance call below, whose instance then gets the current
        // application.
        setStatic("com.q1.sdk.internal.SdkManager", "instance", null);
        setStatic("com.q1.sdk.internal.SdkManager", "initialized", new AtomicBoolean(false));
        setStatic("com.q1.sdk.internal.SdkManager", "actorId", 0);
        // the stores below read their preferences through the manager's application
        Field application = SdkManager.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(SdkManager.getInstance(), app);
        setStatic("com.q1.sdk.internal.LoginCache", "instance", null);
        setStatic("com.q1.sdk.internal.CallbackDispatcher", "instance", null);
        setStatic("com.q1.sdk.internal.database.DatabaseHelper", "instance", null);
        setStatic("com.q1.sdk.internal.SdkSettings", "metaData", null);
        setStatic("com.q1.sdk.internal.SdkSettings", "cachedRadid", "");
        setStatic("com.q1.sdk.internal.SdkSettings", "cachedRsid", "");
        setStatic("com.q1.sdk.internal.SdkSettings", "startCount", 0);
        // Each store gets preference files of this test's application rather than an earlier
        // one's.
        setStatic("com.q1.sdk.internal.SdkSettings", "prefs", app.getSharedPreferences("rs", Context.MODE_PRIVATE));
        setStatic("com.q1.sdk.internal.ConfigStore", "prefs", app.getSharedPreferences("ci", Context.MODE_PRIVATE));
        setStatic("com.q1.sdk.internal.IdentityStore", "prefs", null);
        setStatic("com.q1.sdk.internal.api.DeviceInfo", "baseInfo", null);
        setStatic("com.q1.sdk.internal.DeviceId", "deviceUuid", null);
        setStatic("com.q1.lyqx.Q1SDK", "instance", null);
        Q1SDK.DEBUG_ENABLE = false;
        setStatic("com.q1.lyqx.U8_SDK", "instance", null);
        setStatic("com.q1.lyqx.WeChatSDK", "instance", null);
        Field unityInfos = com.q1.lyqx.UnityMessageSender.class.getDeclaredField("unityInfos");
        unityInfos.setAccessible(true);
        // The array is emptied in place, element by element, rather than the field being replaced.
        Arrays.fill((Object[]) unityInfos.get(null), null);
        MainActivity.mActivity = null;
        // Pages left from an earlier test would otherwise stay on the shared stack.
        DialogManager.dialogStack.clear();
        DialogManager.currentDialog = null;
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        // getDeclaredField finds private fields of that class only, not inherited ones; null as
        // receiver works because the field is static.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
