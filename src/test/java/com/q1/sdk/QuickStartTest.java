/*
 * Drives the SDK's login entry page from a fresh init. The quick-start button must send exactly
 * one logon request, give the game one answer and leave a single window. The back key must answer
 * with a cancel.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import org.junit.Test;

public class QuickStartTest extends SdkTestCase {

    @Test
    public void quickStartLogsInATrialAccount() throws Exception {
        initQ1();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_quickstart");
        assertEquals(1, requests("MUserLogOnV2").size());
        // One answer only: a quick start must not send a second login message to the game.
        assertEquals(1, unity().size());
        assertLoggedIn();
        assertEquals(1, Console.windows().size());
    }

    @Test
    public void backKeyOnTheEntryPageCancelsTheLogin() {
        initQ1();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.back();
        assertUnity("Q1_LoginInfo#cancel|0|errorCode:5");
    }
}
