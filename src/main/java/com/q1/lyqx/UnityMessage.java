/*
 * Shared constants. The SDK type numbers index UnityMessageSender's registry, bounded by
 * SDK_TYPE_MIN inclusive and SDK_TYPE_MAX exclusive. The strings are message ids that the sender
 * places before "#" in each payload.
 */
package com.q1.lyqx;

public interface UnityMessage {
    int SDK_TYPE_MIN = 0;
    int SDK_TYPE_WX = 0;
    String WX_LoginCode = "WX_LoginCode";
    String WX_Notice = "WX_Notice";
    String WX_InstallState = "WX_InstallState";

    int SDK_TYPE_WB = 1;
    String WB_TokenInfo = "WB_TokenInfo";

    //Q1:login,pay
    int SDK_TYPE_Q1 = 2;
    String Q1_IdAuth = "Q1_IdAuth";
    String Q1_LoginInfo = "Q1_LoginInfo";
    String Q1_PayInfo = "Q1_PayInfo";

    int SDK_TYPE_U8 = 3;
    String U8_CALLBACK_INIT = "OnInitSuc";
    String U8_CALLBACK_LOGIN = "OnLoginSuc";
    String U8_CALLBACK_LOGOUT = "OnLogout";
    String U8_CALLBACK_PAY = "OnPaySuc";
    String U8_CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    String StartPlatformCapturer = "StartPlatformCapturer";

    int SDK_TYPE_MAX = 4;


}
