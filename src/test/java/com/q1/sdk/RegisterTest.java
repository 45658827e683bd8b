/*
 * Tests registration reached from the entry page's register link. The phone path asks for a code,
 * confirms the code the test server recorded, then sets a password. The account path switches the
 * same page to a name field before the same password step. Bad input at each step must only toast
 * and send no registration request. A successful registration must log in and leave one window.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import java.util.Arrays;

import org.junit.Test;

/** Registration from the entry page's register link: by phone, or by account name. */
public class RegisterTest extends SdkTestCase {

    /**
     * Leaves the phone registration page in front; account registration is a switch from there.
     */
    private void openPhonePage() {
        initQ1();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_register");
    }

    /**
     * Types a number and asks for a code; a number that fails the page's checks only toasts, so
     * callers can chain several attempts.
     */
    private static void requestCode(String phone) {
        Console.type("q1register_mobile", phone);
        Console.click("q1register_request_captcha");
    }

    /**
     * Fills both password fields and confirms; the page compares the two before anything is sent.
     */
    private static void setPassword(String password, String again) {
        Console.type("q1register_pwd", password);
        Console.type("q1register_pwd1", again);
        Console.click("q1register_confirm");
    }

    @Test
    public void phoneRegistrationLogsInTheNewAccount() throws Exception {
        openPhonePage();
        requestCode("13800000001");
        // The code comes from the test server, which records what it sent to this number.
        Console.type("q1phoneconfirm_captcha", server.lastCode("13800000001"));
        Console.click("q1phoneconfirm_confirm");
        setPassword("secret12", "secret12");
        assertEquals(1, requests("MRegisterByPWD").size());
        assertLoggedIn();
        assertEquals(1, Console.windows().size());
    }

    @Test
    public void resendSendsANewCodeAfterTheCountdown() {
        openPhonePage();
        requestCode("13800000002");
        // Right after a code is sent, resend is disabled by its countdown.
        assertFalse(Console.find("q1phoneconfirm_resend").isEnabled());
        // Sixty-one seconds takes the clock past the countdown, so resend can be clicked.
        Console.waitSeconds(61);
        Console.click("q1phoneconfirm_resend");
        Console.click("q1_text_resend");
        // Two code requests in all: the first from requestCode, the second after the resend
        // clicks.
        assertEquals(2, requests("MRegisterVerifyCodeV2").size());
        Console.type("q1phoneconfirm_captcha", server.lastCode("13800000002"));
        Console.click("q1phoneconfirm_confirm");
        // The find succeeding is the check: the new code led to the password step.
        Console.find("q1register_pwd");
    }

    @Test
    public void phoneStepsCheckTheirInput() {
        openPhonePage();
        // Empty, seven digits, then a leading 2. Each must toast and stay on the page, in the
        // order the toast list below expects.
        requestCode("");
        requestCode("1380000");
        requestCode("23800000000");
        requestCode("13800000003");
        // Confirming first with no code and then with a wrong one both fail before the recorded
        // code is typed.
        Console.click("q1phoneconfirm_confirm");
        Console.type("q1phoneconfirm_captcha", "abc");
        Console.click("q1phoneconfirm_confirm");
        Console.type("q1phoneconfirm_captcha", server.lastCode("13800000003"));
        Console.click("q1phoneconfirm_confirm");
        setPassword("secret12", "secret13");
        assertEquals(Arrays.asList("请输入手机号", "请输入11位手机号", "手机号码格式不正确", "请输入短信验证码",
                "验证码错误", "两次输入的密码不一致"), toasts());
        // None of the failures may reach registration.
        assertEquals(0, requests("MRegisterByPWD").size());
    }

    @Test
    public void accountRegistrationLogsInTheNewAccount() throws Exception {
        openPhonePage();
        // Switches the same page to account-name registration.
        Console.click("q1register_register_account");
        Console.type("q1register_account", "carol01");
        Console.click("q1register_confirm");
        setPassword("secret12", "secret12");
        assertEquals(1, requests("MUserRegisterV2").size());
        assertLoggedIn();
        assertEquals(1, Console.windows().size());
    }

    @Test
    public void realNameAfterRegisterFollowsTheRegisterSetting() {
        server.config("RealNameAuthentAfterRegister1", "1");
        openPhonePage();
        // Turned off after the page has opened; the checks below show the value in force when the
        // page opened is the one used.
        server.config("RealNameAuthentAfterRegister1", "0");
        Console.click("q1register_register_account");
        Console.type("q1register_account", "erin001");
        Console.click("q1register_confirm");
        setPassword("secret12", "secret12");
        // the register setting 1: the real-name page may be closed
        Console.find("q1idauth_id");
        assertEquals(View.VISIBLE, Console.find("q1toolbar_close").getVisibility());
    }

    @Test
    public void accountRegistrationRefusesATakenNameAndAShortPassword() {
        // Pre-registers the name so the server refuses it.
        server.addAccount("taken01", "secret12", null);
        openPhonePage();
        Console.click("q1register_register_account");
        // Two characters is below the 4-to-30 range the first toast names.
        Console.type("q1register_account", "ab");
        Console.click("q1register_confirm");
        Console.type("q1register_account", "taken01");
        Console.click("q1register_confirm");
        Console.type("q1register_account", "dave001");
        Console.click("q1register_confirm");
        // Five characters is under the 6-to-16 range the password toast names.
        setPassword("12345", "12345");
        assertEquals(Arrays.asList("请输入4到30位的账号", "该账号已被注册", "密码长度为6-16位"), toasts());
        assertEquals(0, requests("MUserRegisterV2").size());
    }
}
