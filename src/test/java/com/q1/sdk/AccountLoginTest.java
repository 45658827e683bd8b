/*
 * Drives the account login screens through the console by view id: typing, clicking, and reading
 * toasts, Unity messages and the requests the fake server received. Each test opens the login page
 * from the entry page after initQ1 and Q1Login. The tests then check input checks made before any
 * request, a refusal from the server, the saved-account history, and the find-password flow that
 * ends in a fresh login.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;
import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.database.account.AccountHistoryDb;

import java.util.Arrays;

import org.junit.Test;

/** Account login from the entry page's login button, its saved accounts, and finding a password. */
public class AccountLoginTest extends SdkTestCase {

    private void openLoginPage() {
        initQ1();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_login");
    }

    /**
     * Fills account and password, then presses login; whatever the login leads to runs within the
     * click.
     */
    private static void logIn(String account, String password) {
        Console.type("q1login_account", account);
        Console.type("q1login_pwd", password);
        Console.click("q1login_login");
    }

    /**
     * The password field may be a Q1PasswordInput rather than a TextView, so both kinds are read.
     */
    private static String text(String id) {
        return Console.find(id) instanceof TextView ? ((TextView) Console.find(id)).getText().toString()
                : ((com.q1.sdk.ui.Q1PasswordInput) Console.find(id)).getText().toString();
    }

    @Test
    public void accountLoginLogsIn() throws Exception {
        server.addAccount("alice01", "secret12", null);
        // the password goes over TLS: the plain-HTTP way to the server is gone
        System.clearProperty("http.proxyHost");
        openLoginPage();
        logIn("alice01", "secret12");
        assertLoggedIn();
        // Only one window is left after the login.
        assertEquals(1, Console.windows().size());
        // the login page keeps the account, not the password
        Q1SDK.getInstance().Q1LogOut();
        openLoginPage();
        assertEquals("alice01", text("q1login_account"));
        assertEquals("", text("q1login_pwd"));
    }

    @Test
    public void loginChecksItsInputBeforeAsking() {
        openLoginPage();
        // Each bad input gets its own toast and goes no further: an empty account, "abc" under
        // four characters, a name with a space and "!", an empty password, and a five-character
        // password under six.
        logIn("", "secret12");
        logIn("abc", "secret12");
        logIn("bad name!", "secret12");
        logIn("alice01", "");
        logIn("alice01", "12345");
        assertEquals(Arrays.asList("请输入账号", "请输入4到30位的账号", "账号只能由字母、数字、下划线、横线、点和@组成",
                "请输入密码", "请输入6-16位密码"), toasts());
        // None of them reaches the MUserLogOnV2 request.
        assertEquals(0, requests("MUserLogOnV2").size());
    }

    @Test
    public void aRefusedLoginShowsTheReasonAndReachesUnityAsCancel() {
        server.addAccount("alice01", "secret12", null);
        openLoginPage();
        logIn("alice01", "wrongpw1");
        assertEquals(Arrays.asList("密码错误"), toasts());
        // A refused login shows the server's reason and reaches Unity as a cancel that carries
        // errorCode:5.
        assertEquals(Arrays.asList("GameRoot.OnSdkMessage: Q1_LoginInfo#cancel|0|errorCode:5"), unity());
    }

    @Test
    public void savedAccountsFillTheFormAndCanBeDeleted() throws Exception {
        server.addAccount("bob0001", "bobpass1", null);
        LoginCache.getInstance().saveAccount("bob0001", "bobpass1", false);
        // The pause makes alice01 the newer entry, and the newer entry fills the form.
        Thread.sleep(5);
        LoginCache.getInstance().saveAccount("alice01", "secret12", false);
        openLoginPage();
        assertEquals("alice01", text("q1login_account"));
        Console.click("q1login_dropdown");
        // Deleting from the dropdown removes alice01, leaving one history entry.
        Console.click("q1_account_delete");
        assertEquals(1, AccountHistoryDb.getInstance().getHistories().size());
        Console.click("q1login_dropdown");
        // Choosing the remaining entry fills both the account and its saved password.
        Console.click("q1_account_label");
        assertEquals("bob0001", text("q1login_account"));
        assertEquals("bobpass1", text("q1login_pwd"));
        Console.click("q1login_login");
        assertLoggedIn();
    }

    @Test
    public void findPasswordSetsANewPasswordToLogInWith() throws Exception {
        server.addAccount("alice01", "oldpass1", "13800000009");
        openLoginPage();
        Console.type("q1login_account", "alice01");
        Console.click("q1login_findpwd");
        Console.click("q1findpwd_confirm");
        // The code the fake server issued for alice01 is typed back in.
        Console.type("q1findpwdconfirm_captcha", server.lastCode("alice01"));
        Console.click("q1findpwdconfirm_confirm");
        // The new password is entered twice before it is confirmed.
        Console.type("q1register_pwd", "newpass1");
        Console.type("q1register_pwd1", "newpass1");
        Console.click("q1setpwd_confirm");
        assertEquals(Arrays.asList("密码已重置，请重新登录"), toasts());
        logIn("alice01", "newpass1");
        assertLoggedIn();
    }

    @Test
    public void findPasswordRefusesAnUnknownAccountAndAWrongCode() {
        server.addAccount("alice01", "oldpass1", "13800000009");
        openLoginPage();
        Console.click("q1login_findpwd");
        // An unknown account stops at the first step with a toast; a wrong code stops at the
        // second.
        Console.type("q1_input_account_edit", "nobody1");
        Console.click("q1findpwd_confirm");
        Console.type("q1_input_account_edit", "alice01");
        Console.click("q1findpwd_confirm");
        Console.type("q1findpwdconfirm_captcha", "abc");
        Console.click("q1findpwdconfirm_confirm");
        assertEquals(Arrays.asList("账号不存在", "验证码错误"), toasts());
        // Neither case reaches MSetPasswordAI.
        assertEquals(0, requests("MSetPasswordAI").size());
    }
}
