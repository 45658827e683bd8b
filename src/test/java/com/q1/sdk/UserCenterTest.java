/*
 * Exercises the user center's bind-phone and change-password pages after a login. The code request
 * and the bind share one button; the second click, after a code is typed, sends the bind. Wrong
 * input must only toast, and the page in use stays open.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;

import org.junit.Test;

public class UserCenterTest extends AccountTestCase {

    @Test
    public void bindPhoneSendsACodeAndBindsWithIt() {
        loginAs("binder", "123456");
        Q1PlatformSDK.showUserCenter();
        Console.settle();
        Console.click("btn_user_center_bind_phone");
        Console.type("q1bind_mobile", "13800000001");
        Console.click("q1bind_phone_request_captcha");
        assertEquals(1, requests("MBindPhoneVerifyCode").size());
        Console.type("q1phoneconfirm_code", server.lastCode("13800000001"));
        // The same button, pressed with a code typed, sends the bind carrying that code.
        Console.click("q1bind_phone_request_captcha");
        assertTrue(requests("MBindPhone").get(0).contains("verifyCode=" + server.lastCode("13800000001")));
        assertTrue(shown("q1bind_mobile"));
    }

    @Test
    public void changedPasswordLogsIn() {
        loginAs("changer", "123456");
        Q1PlatformSDK.showUserCenter();
        Console.settle();
        Console.click("btn_user_center_set_pwd");
        Console.type("q1Change_old_pwd", "123456");
        Console.type("q1Change_new_pwd", "654321");
        Console.type("q1Change_new_pwd1", "654321");
        Console.click("q1Change_confirm");
        assertEquals("密码修改成功", lastToast());
        // After the page closes and the user logs out, only the new password is tried.
        Console.click("q1toolbar_close");
        Q1SDK.getInstance().Q1LogOut();
        login("changer", "654321");
        // Entry 0 is the first login's answer, entry 1 the login with the new password.
        assertEquals(2, unity().size());
        assertTrue(unity().get(1).matches(".*Q1_LoginInfo#[0-9a-f]{32}\\|\\d+"));
    }

    @Test
    public void wrongInputIsToldAndNothingChanges() throws Exception {
        initQ1();
        // from the game's own thread, as Unity calls
        Thread game = new Thread(Q1PlatformSDK::showUserCenter);
        game.start();
        // Waiting for the thread ends before settle, so its work is in place first.
        game.join();
        Console.settle();
        // With no login, the user center only toasts.
        assertEquals("请先登录.....", lastToast());
        server.addAccount("refused", "123456", null);
        login("refused", "123456");
        Q1PlatformSDK.showUserCenter();
        Console.settle();
        Console.click("btn_user_center_set_pwd");
        Console.type("q1Change_old_pwd", "000000");
        Console.type("q1Change_new_pwd", "654321");
        Console.type("q1Change_new_pwd1", "654320");
        Console.click("q1Change_confirm");
        // The two new passwords are compared first, before the old one is checked.
        assertEquals("两次输入的密码不一致", lastToast());
        Console.type("q1Change_new_pwd1", "654321");
        Console.click("q1Change_confirm");
        // Only after the new passwords match is the wrong old password refused.
        assertEquals("原密码错误", lastToast());
        Q1PlatformSDK.showUserCenter();
        Console.settle();
        Console.click("btn_user_center_bind_phone");
        Console.type("q1bind_mobile", "1380000");
        Console.click("q1bind_phone_request_captcha");
        assertEquals("请输入11位手机号", lastToast());
        Console.type("q1bind_mobile", "13800000002");
        Console.click("q1bind_phone_request_captcha");
        Console.type("q1phoneconfirm_code", "000000");
        Console.click("q1bind_phone_request_captcha");
        assertEquals("验证码错误", lastToast());
        // A wrong code keeps the code field on screen.
        assertTrue(shown("q1phoneconfirm_code"));
    }
}
