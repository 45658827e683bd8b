/*
 * Checks the log reports the SDK posts to the server and the calls it hands to the analytics
 * agent. report() polls the recorded requests for one log leaf until a field matches. startLog and
 * loginLog then recompute the MD5 signature from the report's own fields plus KEY and compare it
 * with Sign. Because posting runs on another thread, every check goes through this polling rather
 * than reading requests once.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.q1.SdkTestCase;
import com.q1.lyqx.MainActivity;
import com.q1.lyqx.Q1SDK;
import com.q1.sdk.internal.SdkSettings;
import com.ss.android.common.applog.TeaAgent;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class ReportTest extends SdkTestCase {
    private static final String KEY = "YOUR_SIGN_KEY";

    /** The report of this log with field = value, waited for: EventReporter posts on its own thread. */
    private static JSONObject report(String leaf, String field, Object value) throws Exception {
        // Polls every 50 ms for up to 10 seconds, rereading all requests each round; the first
        // request whose field matches wins.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (String request : requests(leaf)) {
                // Skips the leaf and the one character after it; the rest is parsed as the JSON
                // body.
                JSONObject json = new JSONObject(request.substring(leaf.length() + 1));
                // Compares as strings, so a value of 30 matches the field text "30".
                if (String.valueOf(value).equals(json.optString(field))) {
                    return json;
                }
            }
        }
        throw new AssertionError("no " + leaf + " with " + field + "=" + value + " in " + server.requests());
    }

    private static String md5(Object... parts) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            // Joins the parts with underscores, so ("1001", 1, "x") hashes the text "1001_1_x".
            text.append(text.length() == 0 ? "" : "_").append(part);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so the result is
        // always 32 lower-case hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A start-log report, signed over the device fields (DeviceInfo.signBaseInfo). */
    private static JSONObject startLog(String action) throws Exception {
        JSONObject r = report("AppLog/AddAppStartLog", "action", action);
        // Recomputes the sign from the report's fields in this fixed order; any other order or
        // field set gives a different hash.
        assertEquals(md5(r.get("PID"), r.get("APPID"), r.get("OS"), r.get("MOD"), r.get("VER"), r.get("MAC"),
                r.get("UUID"), r.get("RADID"), r.get("RSID"), r.get("StartTime"), KEY), r.getString("Sign"));
        return r;
    }

    /** A login-log report, signed as DeviceInfo.sign and EventReporter.reportLogin sign it. */
    private static JSONObject loginLog(String action) throws Exception {
        JSONObject r = report("AppLog/AddAppLoginLog", "Action", action);
        // Login logs are signed over fewer fields than start logs, ending with LoginTime and
        // ServerID before the key.
        assertEquals(md5(r.get("APPID"), r.get("MAC"), r.get("UUID"), r.get("RADID"), r.get("RSID"),
                r.get("LoginTime"), r.get("ServerID"), KEY), r.getString("Sign"));
        return r;
    }

    @Test
    public void startCreatePauseAndResumeReports() throws Exception {
        // Loads the settings cache first so the static metaData bundle is filled; the Q1_DEBUG
        // entry is then removed from it so init runs without it.
        SdkSettings.getDebugValue();
        Field metaData = SdkSettings.class.getDeclaredField("metaData");
        metaData.setAccessible(true);
        ((Bundle) metaData.get(null)).remove("Q1_DEBUG");
        initQ1();
        assertEquals("1001", startLog("onStart").getString("APPID"));
        // The onCreate report counts starts, and in this run it is the first.
        assertTrue(startLog("onCreate").getString("ExtInfo").contains("\"startNum\":\"1\""));
        // A real activity lifecycle produces the pause and resume reports.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        startLog("onPause");
        startLog("onResume");
    }

    @Test
    public void paymentAndLevelReports() throws Exception {
        initQ1();
        Q1SDK.getInstance().Q1SDKUpLevelInfo(1, 2, "勇者", 30, "player1");
        JSONObject level = report("AppLog/AddAppUserLevelLog", "User", "player1");
        // The level sign covers app id, the first argument, user, actor name, level and key, in
        // that order.
        assertEquals(md5("1001", 1, "player1", "勇者", 30, KEY), level.getString("Sign"));

        Q1SDK.getInstance().Q1ReportPayment(1, "player1", 6, "note", "T1001", "role");
        JSONObject pay = report("AddAppPayLog", "OrderID", "T1001");
        // An amount of 6 is reported as 600, a hundred times the value passed.
        assertEquals(600, pay.getInt("Amount"));
        assertEquals("勇者", pay.getString("ActorName"));
        // The pay sign joins app id, order id and key with no separator, so it is hashed as a
        // single part.
        assertEquals(md5("1001T1001" + KEY), pay.getString("Sign"));
    }

    @Test
    public void appAndUserEventReports() throws Exception {
        initQ1();
        Q1SDK.getInstance().Q1StartEventReported("openShop", "shop=1");
        // The "shop=1" pairs come back as JSON inside ExtInfo.
        assertEquals("1", new JSONObject(startLog("openShop").getString("ExtInfo")).getString("shop"));

        Q1SDK.getInstance().Q1UserEventReported(1, 2, "勇者", 30, "player1", "enterScene", "scene=3");
        // Four login-log actions go out together; loginLog finds each by its action, so their
        // arrival order does not matter.
        Q1PlatformSDK.loginInfo(1, 2, "勇者", 30, "player1", "enterGame");
        Q1PlatformSDK.roleCreate(1, 2, "勇者", 30, "player1");
        Q1PlatformSDK.roleLogin(1, 2, "勇者", 30, "player1");
        assertEquals("3", new JSONObject(loginLog("enterScene").getString("ExtInfo")).getString("scene"));
        for (String action : Arrays.asList("enterGame", "create", "login")) {
            JSONObject r = loginLog(action);
            assertEquals("player1 2 勇者 30", r.get("User") + " " + r.get("ActorID") + " " + r.get("ActorName") + " " + r.get("ActorLevel"));
        }
    }

    @Test
    public void registerAndPurchaseReachTheAnalyticsAgent() {
        // No initQ1 here: the calls need only reach the agent, whose messages are read back from
        // its log tag.
        Q1SDK.getInstance().setRegister("phone", "0");
        Q1SDK.getInstance().setPurchase("gift", "礼包", "g1", "2", "alipay", "CNY", "0", "6");
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TeaAgent.TAG)) {
            calls.add(item.msg);
        }
        // The logged calls are the failure message, so a miss shows everything the agent received.
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList(
                "setRegister phone true", "setPurchase gift 礼包 g1 2 alipay CNY false 6")));
    }
}
