/*
 * Checks the auto-login that follows an earlier login: a countdown screen that logs in again from
 * the kept session, its switch button, the trial-account and expired-session cases, and a single
 * real-name prompt for an unverified account. Time passes only through Console.waitSeconds, and
 * results are counted as Unity messages.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AutoLoginTest extends AccountTestCase {

    @Test
    public void loginWithinADayLogsInAgainAfterTheCountdown() {
        loginAs("auto", "123456");
        String login = unity().get(0);
        // Cleared so the check below sees only requests made by the auto-login.
        server.clearRequests();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        assertTrue(shown("q1auto_account"));
        // Two seconds in, the countdown is still running and there is only the first login
        // message.
        Console.waitSeconds(2);
        assertEquals(1, unity().size());
        // After four seconds the same login message is sent again, with no new MUserLogOnV2
        // request, and the countdown screen is gone.
        Console.waitSeconds(2);
        assertEquals(Arrays.asList(login, login), unity());
        assertTrue(requests("MUserLogOnV2").isEmpty());
        assertFalse(shown("q1auto_account"));
    }

    @Test
    public void switchAccountLeadsBackToTheLoginPage() {
        loginAs("switcher", "123456");
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        // Switching during the countdown shows the login page, and no second login follows even
        // after four seconds.
        Console.click("q1auto_switch");
        assertTrue(shown("q1login_account"));
        Console.waitSeconds(4);
        assertEquals(1, unity().size());
    }

    @Test
    public void aTrialAccountSwitchesToRegisterAndAnOldSessionToTheEntryPage() {
        quickStart();
        // No visitor hint appears, since defaultConfig sets TryUserRegTip to 0.
        assertFalse(shown("q1visitorhint_confirm"));
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1auto_switch");
        // For a trial account, switch opens the register page, and its quick start logs in again.
        assertTrue(shown("q1register_mobile"));
        Console.click("q1register_quickstart");
        // a day later the session is no longer good for an auto-login
        RuntimeEnvironment.getApplication().getSharedPreferences("ui", 0).edit()
                .putLong("e", System.currentTimeMillis() / 1000 - 24 * 60 * 60).commit();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        // The stored time, a day old, sends Q1Login back to the entry page; two logins have
        // reached Unity.
        assertTrue(shown("q1entry_quickstart"));
        assertEquals(2, unity().size());
    }

    @Test
    public void autoLoginOfAnUnverifiedAccountAsksForTheRealNameOnce() {
        // With a real-name check after login turned on, the first login leaves the real-name page
        // open, and it is closed here.
        server.config("RealNameAuthentAfterLogin1", "1");
        loginAs("unverified", "123456");
        Console.click("q1toolbar_close");
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.waitSeconds(4);
        // Three messages once the countdown ends; closing the real-name page again adds
        // Q1_IdAuth#0 as the fourth and last.
        assertEquals(3, unity().size());
        Console.click("q1toolbar_close");
        assertEquals(message("Q1_IdAuth#0"), unity().get(3));
        assertEquals(4, unity().size());
    }
}
