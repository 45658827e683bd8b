/*
 * Drives the U8 platform through U8_SDK and checks what reaches Unity: init success, login and
 * account-switch results as JSON after the OnLoginSuc# prefix, and logout. It also checks how
 * platform result codes set the Q1 radid and rsid or start the capturer. Each step that posts work
 * is followed by Console.settle(), so that work has run before the asserts.
 */
package com.q1.lyqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

public class U8SDKTest extends SdkTestCase {

    private static final String LOGIN = "GameRoot.OnSdkMessage: OnLoginSuc#";

    private static void initU8() {
        U8_SDK.getInstance().Init(Console.front, "GameRoot", "OnSdkMessage");
        Console.settle();
    }

    /**
     * Takes the newest Unity message, fails with that message if it is not a login, and parses the
     * JSON after the prefix.
     */
    private static JSONObject lastLogin() throws Exception {
        String last = unity().get(unity().size() - 1);
        assertTrue(last, last.startsWith(LOGIN));
        return new JSONObject(last.substring(LOGIN.length()));
    }

    @Test
    public void platformLoginSwitchAndLogoutReachUnity() throws Exception {
        initQ1();
        initU8();
        assertUnity("OnInitSuc#");

        U8Platform.getInstance().login(Console.front);
        Console.settle();
        JSONObject user = lastLogin();
        assertTrue(user.getBoolean("isSuc"));
        assertFalse(user.getBoolean("isSwitchAccount"));
        assertEquals(10001, user.getInt("userID"));
        assertEquals("u8user10001", user.getString("username"));
        assertFalse(user.getString("token").isEmpty());
        // A platform login also sends the U8 user name in the AddAppLoginLog request.
        assertTrue(requests("AppLog/AddAppLoginLog").get(0).contains("\"User\":\"u8user10001\""));

        // Switching yields the next user, 10002, with isSwitchAccount set.
        U8Platform.getInstance().switchLogin();
        Console.settle();
        user = lastLogin();
        assertTrue(user.getBoolean("isSwitchAccount"));
        assertEquals(10002, user.getInt("userID"));

        U8Platform.getInstance().logout();
        Console.settle();
        assertUnity("OnLogout#");
    }

    @Test
    public void platformResultsSetRadidRsidAndStartTheCapturer() throws Exception {
        initU8();
        // The platform's private listener is read by reflection, so results can be fed to it
        // directly.
        Field listener = U8Platform.class.getDeclaredField("listener");
        listener.setAccessible(true);
        U8InitListener platform = (U8InitListener) listener.get(U8Platform.getInstance());

        // Code 1000 carries JSON whose radid and rsid become Q1SDK's; code 55 hands its text to
        // Unity after StartPlatformCapturer#.
        platform.onResult(1000, "{\"radid\":\"7001\",\"rsid\":\"8002\"}");
        assertEquals("7001", Q1SDK.getInstance().Q1Radid());
        assertEquals("8002", Q1SDK.getInstance().Q1Rsid());
        platform.onResult(55, "shot");
        assertUnity("StartPlatformCapturer#shot");
    }
}
