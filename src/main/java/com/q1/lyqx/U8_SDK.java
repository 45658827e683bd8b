/*
 * Singleton bridge to U8Platform. Init must be called with the game activity: it stores maininst,
 * registers the Unity receiver for SDK_TYPE_U8, and starts the platform with one listener that
 * handles all later platform events. That listener forwards init, login, account-switch, logout
 * and capture events to Unity, shows failure Toasts through tip, and passes a radid/rsid pair to
 * Q1PlatformSDK. Successful logins are also reported to Q1SDK.
 */
package com.q1.lyqx;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.q1.sdk.Q1PlatformSDK;
import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;

import java.util.List;

import org.json.JSONObject;

public class U8_SDK {
    public static String Tag = "U8SDK Debug";
    private static U8_SDK instance;
    public static Activity maininst;
    public static boolean DEBUG_ENABLE = false;

    public static U8_SDK getInstance() {
        if (instance == null) instance = new U8_SDK();
        return instance;
    }

    /**
     * Runs the Toast through U8SDK's main-thread runner, so callers need not be on the UI thread.
     * It uses maininst, so Init must have run.
     */
    private void tip(final String message) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(maininst, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void Init(Activity act, final String gameObjectName, final String callbackMethod) {
        maininst = act;
        Toast.makeText(maininst, "u8Init", Toast.LENGTH_LONG).show();

        // Registered before the platform is started, so a receiver for SDK_TYPE_U8 exists by the
        // time the listener sends its first message.
        boolean suc = UnityMessageSender.registerUnity(UnityMessage.SDK_TYPE_U8, gameObjectName, callbackMethod);
        if (suc) WeChatSDK.debugLog("注册Unity回调成功！");

        U8Platform.getInstance().init(maininst, new U8InitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.d("U8SDK", "init result.code:" + code + ";msg:" + msg);
                // Only codes 1 and 2 act: code 1 sends "OnInitSuc#" with an empty payload, and any
                // other code is only logged.
                switch (code) {
                    case 1:// 初始化成功
                        UnityMessageSender.send(UnityMessage.SDK_TYPE_U8, UnityMessage.U8_CALLBACK_INIT, "");
                        break;
                    case 2:// 初始化失败
                        tip("初始化失败");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, UToken token) {
                switch (code) {
                    case 4:// 登陆成功
                        Log.d("U8_LOG_UNITY", "CODE_LOGIN_SUCCESS");
                        // sendLoginResult dereferences token, so this branch expects a non-null
                        // token.
                        sendLoginResult(token, false);
                        break;
                    case 5:// 登陆失败
                        tip("登录失败");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d("U8SDK", "pay result. code:" + code + ";msg:" + msg);
            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> result) {
            }

            @Override
            public void onResult(int code, String msg) {
                // For code 1000, msg is parsed as JSON; for code 55, msg is forwarded untouched as
                // "StartPlatformCapturer#<msg>". Other codes are ignored.
                if (code == 1000) {
                    try {
                        JSONObject retJson = new JSONObject(msg);
                        String radidstr = retJson.optString("radid", "");
                        String rsidstr = retJson.optString("rsid", "");
                        Log.d("YZTag", radidstr + ":oppo:" + rsidstr);
                        // The pair is applied only when both values are present and radid is not
                        // "1". For example, {"radid":"12","rsid":"34"} calls
                        // setRadidAndRsid("12","34"), while {"radid":"12"} leaves rsid as "" and
                        // returns. Malformed JSON is caught and printed.
                        if (radidstr.equals("") || radidstr.equals("1") || rsidstr.equals("")) {
                            return;
                        }
                        Log.d("YZTag", radidstr + ":开始设置oppo:" + rsidstr);
                        Q1PlatformSDK.setRadidAndRsid(radidstr, rsidstr);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (code == 55) {
                    UnityMessageSender.send(UnityMessage.SDK_TYPE_U8, UnityMessage.StartPlatformCapturer, msg);
                    Log.d("YZTag", "开始截屏");
                }
            }

            @Override
            public void onSwitchAccount(UToken token) {
                // A null token only shows a Toast; otherwise the result goes through
                // sendLoginResult with isSwitchAccount set to true.
                if (token == null) {
                    tip("切换帐号失败，请重试");
                } else {
                    sendLoginResult(token, true);
                }
            }

            @Override
            public void onLogout() {
                UnityMessageSender.send(UnityMessage.SDK_TYPE_U8, UnityMessage.U8_CALLBACK_LOGOUT, "");
            }

            @Override
            public void onDestroy() {
            }
        });
    }

    public void disableDebug() {
        DEBUG_ENABLE = false;
        Log.d(Tag, "关闭调试！");
    }

    //开启调试
    public void enableDebug() {
        DEBUG_ENABLE = true;
        Log.d(Tag, "开启调试！");
    }

    public void sendLoginResult(UToken token, boolean isSwitchAccount) {
        // Builds the OnLoginSuc payload. isSuc and isSwitchAccount are always present, and the
        // user, token, channel and timestamp fields are added only on success. For example, a
        // failed switch sends an object holding only isSuc false and isSwitchAccount true.
        JSONObject json = new JSONObject();
        try {
            json.put("isSuc", token.isSuc());
            json.put("isSwitchAccount", isSwitchAccount);
            if (token.isSuc()) {
                json.put("userID", token.getUserID());
                json.put("sdkUserID", token.getSdkUserID());
                json.put("username", token.getUsername());
                json.put("sdkUsername", token.getSdkUsername());
                json.put("token", token.getToken());
                json.put("channelID", token.getChannelID());
                json.put("timestamp", token.getTimestamp());
                // On success, the login is also reported to Q1SDK as an "SDKLogin" event carrying
                // the U8 username.
                Q1SDK.getInstance().Q1UserEventReported(0, 0, "", 0, token.getUsername(), "SDKLogin", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sent even if a put threw, so Unity may receive a partly filled object.
        UnityMessageSender.send(UnityMessage.SDK_TYPE_U8, UnityMessage.U8_CALLBACK_LOGIN, json.toString());
    }
}
