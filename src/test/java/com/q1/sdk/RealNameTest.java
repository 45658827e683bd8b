/*
 * Covers the real-name (id) check that can follow a login, and its answers to the game through
 * unity() and GetIdAuth. With RealNameAuthentAfterLogin1 on, the login answer is held while the id
 * page is open and goes out only when the page verifies or closes. The tests fix the order of
 * those messages and the state values 0, 1 and 2.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import java.time.Year;
import java.util.Arrays;

import org.junit.Test;

public class RealNameTest extends AccountTestCase {
    /**
     * An id whose birth year is fixed, so it always reads as an adult.
     */
    private static final String ADULT = "110101199001011234";
    // ten years old, whatever the year
    private static final String MINOR = "110101" + (Year.now().getValue() - 10) + "01011234";

    @Test
    public void realNameAfterLoginHoldsTheLoginUntilThePageCloses() {
        server.config("RealNameAuthentAfterLogin1", "1");
        quickStart();
        assertTrue(shown("q1idauth_id"));
        // The held login has not reached the game yet, so the answer list is still empty.
        assertTrue(unity().isEmpty());
        verify(MINOR);
        // The id result comes first and the held login second, so the two indexes below are fixed.
        assertEquals(2, unity().size());
        assertEquals(message("Q1_IdAuth#2"), unity().get(0));
        assertTrue(unity().get(1).startsWith(message("Q1_LoginInfo#")));
        // For the minor, GetIdAuth reports 2, matching the Q1_IdAuth#2 message.
        assertEquals(2, Q1SDK.getInstance().GetIdAuth());
        assertEquals(1, Console.windows().size());
    }

    @Test
    public void openIdAuthVerifiesAnAdult() {
        quickStart();
        Q1SDK.getInstance().OpenIdAuth();
        Console.settle();
        verify(ADULT);
        assertEquals(1, requests("MRealNameAuthent").size());
        // Index 1, because the quick-start login answer is entry 0.
        assertEquals(message("Q1_IdAuth#1"), unity().get(1));
        assertEquals(2, unity().size());
        assertEquals(1, Q1SDK.getInstance().GetIdAuth());
    }

    @Test
    public void noLoginAWrongIdOrClosingThePageAnswersZero() {
        server.config("RealNameAuthentAfterLogin1", "1");
        // Called before initQ1, so it must produce no answer; the list below expects only the
        // answer from the call after init.
        Q1SDK.getInstance().OpenIdAuth();
        initQ1();
        Q1SDK.getInstance().OpenIdAuth();
        Console.settle();
        assertEquals(Arrays.asList(message("Q1_IdAuth#0")), unity());
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_quickstart");
        // Ten digits cannot pass as an id, so the page refuses it with a toast and stays open.
        verify("1101011990");
        assertEquals("身份信息不正确", lastToast());
        assertEquals(2, unity().size());
        Console.click("q1toolbar_close");
        // the page closes (the held login goes out), then the refusal
        assertTrue(unity().get(2).startsWith(message("Q1_LoginInfo#")));
        assertEquals(message("Q1_IdAuth#0"), unity().get(3));
        // A refusal leaves the state at 0.
        assertEquals(0, Q1SDK.getInstance().GetIdAuth());
    }
}
