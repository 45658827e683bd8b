/*
 * Singleton bridge between Unity-side calls and Q1PlatformSDK. initQ1Listener must run first: it
 * stores the activity, initialises the SDK, registers the Unity receiver for SDK_TYPE_Q1, and
 * builds the auth, login and pay listeners that later login and pay calls hand to the SDK. Those
 * listeners turn SDK results into text messages sent through UnityMessageSender. Every Q1-prefixed
 * wrapper swallows SDK exceptions, so failures reach Unity only through callbacks or empty return
 * values. Registration and purchase events go to EventUtils instead.
 */
package com.q1.lyqx;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.callback.Q1UserInfo;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

public class Q1SDK {
    private static Q1SDK instance;
    public static Activity maininst;
    public static String Tag = "Q1SDK Debug";
    /**
     * Static and shared by all callers; when true, OtherLogin and Q1Init also show a Toast on
     * myContext.
     */
    public static boolean DEBUG_ENABLE = false;
    /**
     * Set by initQ1Listener, which assigns it before calling Q1Init so that the debug Toast there
     * has a context.
     */
    private Context myContext = null;
    private Q1SDKListener authenticationListener;
    /**
     * The listener fields stay null until initQ1Listener builds them, so login, OtherLogin and pay
     * calls made earlier pass null to the SDK.
     */
    private IQ1SdkLoginCallback loginlistener;
    private IQ1SdkPayCallback payListener;

    private void OtherLogin(int userType, String appId, String token, String openId, String ext, IQ1SdkLoginCallback listener) {
        Q1PlatformSDK.otherLogin(userType, appId, token, openId, ext, listener);
    }

    public static Q1SDK getInstance() {
        if (instance == null) instance = new Q1SDK();
        return instance;
    }

    public int GetIdAuth() {
        return Q1PlatformSDK.getIdAuth();
    }

    public void OpenIdAuth() {
        Q1PlatformSDK.idAuth(true);
    }

    public void OtherLogin(int userType, String appId, String token, String openId, String ext) {
        Log.d(Tag, "======OtherLogin:");
        if (DEBUG_ENABLE) Toast.makeText(myContext, "OtherLogin", Toast.LENGTH_LONG).show();
        // Goes through the private overload so that the stored loginlistener, not a
        // caller-supplied one, receives the result.
        OtherLogin(userType, appId, token, openId, ext, loginlistener);
    }

    public void Q1Init(boolean q1Debug) {
        Log.d(Tag, "======Q1Init:" + q1Debug);
        if (DEBUG_ENABLE)
            Toast.makeText(myContext, "Q1Init:" + q1Debug, Toast.LENGTH_LONG).show();
        try {
            Q1PlatformSDK.setLogcat(q1Debug);
            Q1PlatformSDK.setDebug(q1Debug);
        } catch (Exception ex) {
        }
    }

    public void Q1LogOut() {
        try {
            Q1PlatformSDK.logout();
        } catch (Exception ex) {
        }
    }

    public void Q1Login() {
        try {
            Q1PlatformSDK.login(loginlistener);
        } catch (Exception ex) {
        }
    }

    public String Q1PID() {
        String res = "";
        try {
            // Concatenating onto the empty string turns whatever pid() returns into text; if the
            // call throws, the empty string is returned.
            res += Q1PlatformSDK.pid();
        } catch (Exception ex) {
        }
        return res;
    }

    public void Q1Pay(int productPrice, int CanllendId, String ServerNum, int PayMoney, String derole_id, String out_trade_no, String ext) {
        try {
            // Exceptions are dropped here; the outcome reaches Unity only through payListener.
            Q1PlatformSDK.pay(CanllendId, ServerNum, PayMoney, derole_id, out_trade_no, ext, payListener);
        } catch (Exception ex) {
        }
    }

    public String Q1Radid() {
        String res = "";
        try {
            // If the call throws, res keeps its empty-string start value and that is what the
            // caller receives; Q1Rsid works the same way.
            res = Q1PlatformSDK.radid();
        } catch (Exception ex) {
        }
        return res;
    }

    public void Q1ReportPayment(int num, String ServerNum, int CanllendId, String out_trade_no, String caidId, String derole_id) {
        try {
            Q1PlatformSDK.reportPayment(num, ServerNum, CanllendId, out_trade_no, caidId, derole_id);
        } catch (Exception ex) {
        }
    }

    public String Q1Rsid() {
        String res = "";
        try {
            res = Q1PlatformSDK.rsid();
        } catch (Exception ex) {
        }
        return res;
    }

    public void Q1SDKUpLevelInfo(int serverId, int roleId, String roleName, int roleLevel, String user) {
        try {
            Q1PlatformSDK.levelUp(serverId, roleId, roleName, roleLevel, user);
        } catch (Exception ex) {
        }
    }

    public void Q1StartEventReported(String action, String loginAccount) {
        try {
            Q1PlatformSDK.startEvent(action, loginAccount);
        } catch (Exception ex) {
        }
    }

    public void Q1UserEventReported(int serverId, int roleId, String roleName, int roleLevel, String user, String action, String name) {
        try {
            Q1PlatformSDK.userEvent(serverId, roleId, roleName, roleLevel, user, action, name);
        } catch (Exception ex) {
        }
    }

    /**
     * 安卓上报APP事件
     */
    public void ReportAppEvent(String action, String loginAccount) {
        Log.d(Tag, "【安卓上报APP事件】 action:" + action + ",msg:" + loginAccount);
        // Makes the same SDK call as Q1StartEventReported, but exceptions are not caught here and
        // propagate to the caller.
        Q1PlatformSDK.startEvent(action, loginAccount);
    }

    /**
     * 安卓上报用户事件
     */
    public void ReportUserEvent(int serverId, int roleId, String roleName, int roleLevel, String user, String action, String name) {
        Log.d(Tag, "【安卓上报User事件】"
                + " serverId:" + serverId
                + ",roleId:" + roleId
                + ",roleName:" + roleName
                + ",roleLevel" + roleLevel
                + ",user:" + user
                + ",action:" + action
                + ",msg:" + name
        );
        // Same SDK call as Q1UserEventReported, but logged in full and without exception handling.
        Q1PlatformSDK.userEvent(serverId, roleId, roleName, roleLevel, user, action, name);
    }

    public void ShowWebByURL(String url) {
        try {
            // openUrl is posted to the UI thread of maininst, so initQ1Listener must already have
            // run. The catch covers only the posting, not exceptions raised inside run().
            maininst.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Q1PlatformSDK.openUrl(url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭调试
    public void disableDebug() {
        DEBUG_ENABLE = false;
        Log.d(Tag, "关闭调试！");
    }

    //开启调试
    public void enableDebug() {
        DEBUG_ENABLE = true;
        Log.d(Tag, "开启调试！");
    }

    public void initQ1Listener(Activity act, String gameObjectName, String callbackMethod, boolean q1Debug) {
        Q1SDK.maininst = act;
        this.myContext = act;
        int targetSDKVersion = Q1SDK.maininst.getApplicationInfo().targetSdkVersion;
        Q1Init(q1Debug);
        // Runs after Q1Init, so the logcat and debug flags are already applied; its result is only
        // logged.
        boolean boolInit = Q1PlatformSDK.init(act);
        Log.d(Tag, "【【Q1初始化】】 InitFinished " + boolInit);
        // Registers the Unity object and method that every Q1 message below is delivered to; it
        // returns false only for an out-of-range type.
        boolean suc = UnityMessageSender.registerUnity(UnityMessage.SDK_TYPE_Q1, gameObjectName, callbackMethod);
        if (suc) WeChatSDK.debugLog("注册Unity回调成功！");


        // Identity-auth results reach Unity as "Q1_IdAuth#<state>", with "0" sent on failure; for
        // example, onAuthSuccess(2) delivers "Q1_IdAuth#2".
        authenticationListener = new Q1SDKListener() {
            @Override
            public void onAuthFail() {
                Log.d(Tag, "onAuthFail=====>>");
                UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1, UnityMessage.Q1_IdAuth, "0");
            }

            @Override
            public void onAuthSuccess(int state) {
                Log.d(Tag, "===onAuthSuccess:" + state);
                UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1, UnityMessage.Q1_IdAuth, state + "");
            }
        };
        Q1PlatformSDK.setQ1SDKListener(authenticationListener);

        loginlistener = new IQ1SdkLoginCallback() {

            @Override
            public void onError(int errorCode, String message) {
                Log.d(Tag, "Login--onError:" + message + ",errorCode:" + errorCode);
                // A failure keeps the same pipe-separated shape as a successful login; for
                // example, errorCode 7 reaches Unity as "Q1_LoginInfo#cancel|0|errorCode:7".
                UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1, UnityMessage.Q1_LoginInfo, "cancel|" + "0" + "|" + "errorCode:" + errorCode);
            }

            @Override
            public void onLogin(Q1UserInfo userinfo) {
                // On success, the SDKLogin user event is reported first, then Unity gets
                // "session|userId", and finally the user id becomes TeaAgent's unique user ID.
                String session = userinfo.getSession();
                String client_id = userinfo.getUserId() + "";
                Q1UserEventReported(0, 0, "", 0, client_id, "SDKLogin", "");
                UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1, UnityMessage.Q1_LoginInfo, session + "|" + client_id);
                TeaAgent.setUserUniqueID(client_id);
            }

        };

        payListener = new IQ1SdkPayCallback() {
            @Override
            public void onErrorResponse(int code, String message) {
                Log.d(Tag, "Pay--onErrorResponse:--arg0:" + code + ",arg1:" + message);
                // Errors are sent as "-1_" followed by the SDK message, which keeps them apart
                // from the "0" and "1" states that onResponse sends.
                UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1, UnityMessage.Q1_PayInfo, "-1_" + message);
            }

            @Override
            public void onResponse(int code, String data) {
                try {
                    String state = "0";
                    // Only code 3 yields "1"; code 4 and every other code yield "0", so Unity
                    // receives either "Q1_PayInfo#1" or "Q1_PayInfo#0".
                    if (code == 3) {
                        state = "1";
                    } else if (code == 4) {
                        state = "0";
                    } else {
                        state = "0";
                    }
                    Log.d(Tag, "Pay--onResponse:--arg1:" + data + ",state:" + state);
                    UnityMessageSender.send(UnityMessage.SDK_TYPE_Q1, UnityMessage.Q1_PayInfo, state);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

    }

    //事件上报注册方式
    public void setRegister(String member, String isSuccess) {
        Log.d(Tag, "【安卓注册事件】 method:" + member);
        boolean isSucc = true;
        //度量平台提供的API使用方法
        EventUtils.setRegister(member, isSucc);
    }

    //事件上报充值方式
    public void setPurchase(String content_type, String content_name, String content_id, String content_num, String payment_channel,
                            String currency, String is_success, String currency_amount) {
        //调用SDK上传充值行为,度量平台SDK请参考官方开发指南
        int contnum = Integer.parseInt(content_num);
        // Any value other than exactly "0" counts as success, including "" and null; for example,
        // "1" gives true and "0" gives false.
        boolean _is_success = !"0".equals(is_success);
        // Integer.parseInt throws NumberFormatException for non-integer text such as "9.99" or "",
        // and content_num above is parsed the same way. The exception propagates to the caller
        // before anything is logged or reported.
        int _currency_amount = Integer.parseInt(currency_amount);
        Log.d(Tag, "【安卓上报充值事件】 content_type:" + content_type + ",content_name:" + content_name + ",content_id:" + content_id + ",content_num" + content_num
                + ",payment_channel:" + payment_channel + ",currency:" + currency + ",is_success:" + is_success + ",currency_amount:" + currency_amount);
        EventUtils.setPurchase(content_type, content_name, content_id, contnum, payment_channel, currency,
                _is_success, _currency_amount);

    }

    public void onResume() {

    }

    public void onPause() {

    }

}
