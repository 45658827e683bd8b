/*
 * Checks the WeChat flow as Unity sees it when the WeChat app is not installed: init reports the
 * install state, and a login still passes through WXEntryActivity and closes. Answers handed to
 * the entry activity's onResp become WX_LoginCode and WX_Notice messages. Every message is read
 * back through unity() with the GameRoot.OnSdkMessage prefix.
 */
package com.q1.lyqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Real image decoding, as in the console. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatSDKTest extends SdkTestCase {

    private static final String PREFIX = "GameRoot.OnSdkMessage: ";

    /**
     * Inits with the front activity and the Unity target, then settles so the install-state
     * message has been sent.
     */
    private static WeChatSDK initWeChat() {
        WeChatSDK.getInstance().initSDK(Console.front, "wx0001", "secret", "GameRoot", "OnSdkMessage");
        Console.settle();
        return WeChatSDK.getInstance();
    }

    /**
     * Sets the error code on a response and returns it, so each answer fits on one line.
     */
    private static BaseResp answer(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void withoutWeChatARequestTakesTheNotInstalledPath() {
        WeChatSDK weChat = initWeChat();
        assertEquals(Arrays.asList(PREFIX + "WX_InstallState#false"), unity());

        weChat.login();
        Console.settle();
        // With WeChat missing, the login starts the entry activity, which finishes at once.
        assertTrue(Console.front instanceof WXEntryActivity && Console.front.isFinishing());
        int notInstalled = 0;
        // Counts the debug lines that report WeChat as not installed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeChatSDK Debug")) {
            notInstalled += item.msg.startsWith("操作失败，没有安装微信！") ? 1 : 0;
        }
        // the install-state check of init, and the login
        assertEquals(2, notInstalled);

        // an image that does not decode starts nothing
        Activity front = Console.front;
        weChat.shareImage(new byte[0], 0);
        Console.settle();
        assertSame(front, Console.front);
        // Unity still holds only the install-state message from init.
        assertEquals(1, unity().size());
    }

    @Test
    public void answersOfWeChatReachUnity() {
        initWeChat().login();
        Console.settle();
        WXEntryActivity entry = (WXEntryActivity) Console.front;
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "code01";
        // A successful login passes its code on; a cancel or a denial each sends a notice and then
        // code -1 or -2.
        entry.onResp(answer(login, BaseResp.ErrCode.ERR_OK));
        entry.onResp(answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        entry.onResp(answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        // Share answers send a notice only, for success, cancel or failure.
        entry.onResp(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        entry.onResp(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        entry.onResp(answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        // The install-state message from init comes first, then one or two messages per answer in
        // the order given.
        assertEquals(Arrays.asList(PREFIX + "WX_InstallState#false",
                PREFIX + "WX_LoginCode#code01",
                PREFIX + "WX_Notice#您取消了微信登陆！", PREFIX + "WX_LoginCode#-1",
                PREFIX + "WX_Notice#登录微信失败！", PREFIX + "WX_LoginCode#-2",
                PREFIX + "WX_Notice#分享成功！", PREFIX + "WX_Notice#取消分享！", PREFIX + "WX_Notice#分享失败！"), unity());
    }
}
