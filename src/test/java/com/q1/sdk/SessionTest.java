/*
 * Covers session calls on the SDK: log out, and login with a third-party token, each checked by
 * the answers the game receives.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import org.junit.Test;

public class SessionTest extends AccountTestCase {

    @Test
    public void logOutClearsTheSession() {
        quickStart();
        Q1SDK.getInstance().Q1LogOut();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        assertTrue(shown("q1entry_quickstart"));
        // Four seconds lets any automatic login run; the count staying at 1 shows that none did
        // after log out.
        Console.waitSeconds(4);
        assertEquals(1, unity().size());
    }

    @Test
    public void otherLoginLogsInWithAThirdPartyToken() {
        initQ1();
        Q1SDK.getInstance().OtherLogin(1, "wxapp", "token1", "openid1", "");
        Console.settle();
        assertTrue(requests("MOpenUserLogOn").get(0).contains("Token=token1"));
        assertEquals(1, unity().size());
        // A successful answer carries 32 hex digits and a number after a bar.
        assertTrue(unity().get(0).matches(".*Q1_LoginInfo#[0-9a-f]{32}\\|\\d+"));
        assertEquals(1, Console.windows().size());
    }

    @Test
    public void otherLoginWithoutATokenIsRefused() {
        initQ1();
        Q1SDK.getInstance().OtherLogin(1, "wxapp", "", "openid2", "");
        Console.settle();
        // An empty token is answered with a cancel with error code 4, and no page is left open.
        assertUnity("Q1_LoginInfo#cancel|0|errorCode:4");
        assertEquals(1, Console.windows().size());
    }
}
