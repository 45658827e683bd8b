/*
 * Checks the visitor hint that follows a trial login when TryUserRegTip is on: its confirm button
 * leads to registration, and its cancel button closes it until the next automatic login.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import org.junit.Test;

public class VisitorHintTest extends AccountTestCase {

    @Test
    public void trialLoginShowsTheVisitorHintThatLeadsToRegister() {
        server.config("TryUserRegTip", "1");
        quickStart();
        // The hint does not hold back the login answer.
        assertEquals(1, unity().size());
        Console.click("q1visitorhint_confirm");
        assertTrue(shown("q1register_mobile"));
    }

    @Test
    public void playingOnClosesTheHintAndTheAutoLoginShowsItAgain() {
        server.config("TryUserRegTip", "1");
        quickStart();
        Console.click("q1visitorhint_cancel");
        assertEquals(1, Console.windows().size());
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        // Right after Q1Login no hint shows; it comes back after the automatic login's wait,
        // together with the second answer.
        assertFalse(shown("q1visitorhint_confirm"));
        Console.waitSeconds(4);
        assertEquals(2, unity().size());
        assertTrue(shown("q1visitorhint_confirm"));
    }
}
