/*
 * Central singleton of the SDK. init binds it to an Activity and its Application, checks the app
 * id and key, registers lifecycle tracking, sends startup events, runs the init task, fetches the
 * remote config and starts analytics, then sets a static initialized flag. Login, payment and menu
 * entry points check that flag, store the caller's callback in CallbackDispatcher and post dialog
 * work to the main thread through mainHandler. requestConfig works out an integer "sdk change"
 * code from the server config, keeps it in SdkSettings and pushes it to the registered
 * Q1SDKListener. Role and login reports forward to EventReporter and save the actor identity that
 * payWithActor falls back to.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.api.ApiRequests;
import com.q1.sdk.internal.api.BaseCallback;
import com.q1.sdk.internal.api.EventReporter;
import com.q1.sdk.internal.api.ResponseCallback;
import com.q1.sdk.internal.error.Dispatcher;
import com.q1.sdk.internal.error.ErrorCallback;
import com.q1.sdk.internal.permission.PermissionManager;
import com.q1.sdk.ui.DialogManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SdkManager {

    private static final String TAG = SdkManager.class.getSimpleName();
    /**
     * Set once by init through compareAndSet and never cleared in this class. While it is false,
     * startPay, payWithActor, loginOther, login and showMainMenu return without doing anything.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile SdkManager instance = null;

    /**
     * Both stay null until the first successful init; getContext, showToast and
     * getSystemServiceByName depend on application being set.
     */
    private Application application;
    private Activity currentActivity;

    private boolean debug = false;
    private boolean logcatEnabled = false;
    /**
     * Holds the value computed once during the first init.
     */
    private boolean emulator = false;

    private Q1SDKListener sdkListener;

    private IQ1IDAuthCallback idAuthCallback;

    /**
     * actorId, set by setActorInfo, is read by payWithActor, which has no actorId parameter.
     * Methods that take an actorId parameter shadow this field.
     */
    private static int actorId;
    private static String actorName;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                      instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread, where
     * the dialogs and toasts are created.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setSdkListener(Q1SDKListener listener) {
        this.sdkListener = listener;
    }

    public static void setActorInfo(int id, String name) {
        actorId = id;
        actorName = name;
    }

    /**
     * Fetches the app config and works out the sdk change code. A stored code of -1 in SdkSettings
     * means no code has been kept yet. The listener is told the chosen code on every path except
     * an empty config, an exception while parsing, or a report response whose code is not 1.
     */
    private void requestConfig() {
        ApiRequests.queryAppConfig(new BaseCallback() {
            @Override
            public void onError(int code, int msgId) {
                SdkLog.logInfoWithTag("requestConfig", "error" + code);
                // On request failure with nothing stored, 0 becomes the stored default and is
                // reported. Otherwise the previously stored code is reported again unchanged.
                if (SdkSettings.getAppSdkCode() == -1){
                    SdkSettings.setAppSdkCode(0);
                    if (getSdkListener() != null){
                        SdkManager.getInstance().getSdkListener().sdkChange(0);
                    }
                }else{
                    if (getSdkListener() != null) {
                        SdkManager.getInstance().getSdkListener().sdkChange(SdkSettings.getAppSdkCode());
                    }
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // The response is saved before parsing, so the ConfigStore getters below read
                // values from this same response.
                ConfigStore.saveConfig(response);
                SdkLog.logInfoWithTag("requestConfig", response.toString());
                try {
                    // A missing "data" key makes get throw a JSONException, caught at the end, so
                    // neither SdkSettings nor the listener is touched.
                    String list=response.get("data").toString();
                    if (!TextUtils.isEmpty(list)&&!"[]".equals(list)) {
                        SdkLog.logInfo("ConfigUtils.bankCode():"+ConfigStore.getCode());
                        // A Qcode of 0 or 1 always goes to the listener but is stored only when
                        // nothing was stored before. For example, with 3 stored and Qcode 1, the
                        // listener gets 1 while SdkSettings keeps 3.
                        if(ConfigStore.getQcode()==0 || ConfigStore.getQcode()==1 ){
                            if (getSdkListener() != null) {
                                SdkManager.getInstance().getSdkListener().sdkChange(ConfigStore.getQcode());
                            }
                            if (SdkSettings.getAppSdkCode() == -1){
                                SdkSettings.setAppSdkCode(ConfigStore.getQcode());
                            }
                        }else {
                            // The code is reported to the server only while AppSdkFlag is -1,
                            // meaning not yet confirmed, and only when the config carries a code.
                            // A successful report sets the flag to 1, so this branch is skipped on
                            // later runs.
                            if(SdkSettings.getAppSdkFlag() == -1 && ConfigStore.getCode()!=-1){
                                SdkLog.logInfo("AppSdkCodeSet start");
                                ApiRequests.reportAppCode(new ResponseCallback() {
                                    @Override
                                    public void onError(int code, int msgId) {
                                        SdkLog.logInfo("AppSdkCodeSet onError");
                                        // Re-reads the config code. If it is -1, this falls back
                                        // exactly as a config failure does. Otherwise that code is
                                        // stored and reported even though the server call failed.
                                        if (ConfigStore.getCode() == -1) {
                                            if (SdkSettings.getAppSdkCode() == -1){
                                                SdkSettings.setAppSdkCode(0);
                                                if (getSdkListener() != null){
                                                    SdkManager.getInstance().getSdkListener().sdkChange(0);
                                                }
                                            }else{
                                                if (getSdkListener() != null) {
                                                    SdkManager.getInstance().getSdkListener().sdkChange(SdkSettings.getAppSdkCode());
                                                }

                                            }

                                        } else {
                                            SdkSettings.setAppSdkCode(ConfigStore.getCode());
                                            if (getSdkListener() != null){
                                                SdkManager.getInstance().getSdkListener().sdkChange(ConfigStore.getCode());
                                            }

                                        }
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        SdkLog.logInfo("AppSdkCodeSet onResponse");
                                        try{
                                            // optInt yields 0 for a missing key, so only an
                                            // explicit code of 1 counts as success. The returned
                                            // code is stored and the flag is set, which stops
                                            // further reports.
                                            if(response.optInt("code") == 1){
                                                int code_set = response.optInt("returncode");
                                                SdkLog.logInfo("AppSdkCodeSet onResponse returncode" + code_set);
                                                SdkSettings.setAppSdkCode(code_set);
                                                SdkSettings.setAppSdkFlag(1);
                                                if (getSdkListener() != null){
                                                    SdkManager.getInstance().getSdkListener().sdkChange(code_set);
                                                }
                                            }else {
                                                String msg = response.optString("msg","");
                                                // For any other code, the server message is shown as
                                                // a toast on the current activity. The stored code,
                                                // the flag and the listener are left untouched.
                                                Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                }, new ErrorCallback());
                            }else {
                                // Runs when the code was already confirmed or the config has no
                                // code. It uses the same fallback as a request failure: 0 when
                                // nothing is stored, otherwise the stored code.
                                if (SdkSettings.getAppSdkCode() == -1) {
                                    SdkSettings.setAppSdkCode(0);
                                    if (getSdkListener() != null) {
                                        SdkManager.getInstance().getSdkListener().sdkChange(0);
                                    }
                                } else {
                                    if (getSdkListener() != null) {
                                        SdkManager.getInstance().getSdkListener().sdkChange(SdkSettings.getAppSdkCode());
                                    }
                                }
                            }}


                    }else{
                        SdkLog.logInfo("初始化配置为空，请检查服务器配置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorCallback());
    }

    /**
     * Checks the app id first, then the key. The first empty one shows its hint toast and fails.
     * init sets application beforehand because showToast takes its context from getContext.
     */
    private boolean checkInitParams() {
        if (TextUtils.isEmpty(SdkSettings.getAppId())) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Hint_InitAppIdNull"));
            return false;
        }
        if (TextUtils.isEmpty(SdkSettings.getAppKey())) {
            SdkUtils.showToast(ResourceIds.getStringId("Q1_Hint_InitAppKeyNull"));
            return false;
        }
        return true;
    }

    /**
     * The overload without a currency type. The seven-argument version below also passes
     * currencyType to EventReporter.
     */
    public void reportPayment(final int serverId,
                      final String user,
                      final int amount,
                      final String actorName,
                      final String orderId,
                      final String eventName) {
        EventReporter.reportPayment(serverId, user, amount, actorName, orderId, eventName);
    }

    public void reportCreateRole(final int serverId,
                      final int actorId,
                      final String actorName,
                      final int actorLevel,
                      final String user) {
        // The event is sent first and the identity saved afterwards, so IdentityStore holds the
        // latest actor for payWithActor's fallback. The other role reports follow the same order.
        EventReporter.reportCreateRole(serverId, actorId, actorName, actorLevel, user);
        IdentityStore.saveIdentity(actorId, actorName, actorLevel);
    }

    public void reportLoginRole(final int serverId,
                         final int actorId,
                         final String actorName,
                         final int actorLevel,
                         final String user) {
        EventReporter.reportLoginRole(serverId, actorId, actorName, actorLevel, user);
        IdentityStore.saveIdentity(actorId, actorName, actorLevel);
    }

    public void reportRoleUpdate(final int serverId,
                         final int actorId,
                         final String actorName,
                         final int actorLevel,
                         final String user) {
        EventReporter.reportRole(serverId, actorId, actorName, actorLevel, user);
        IdentityStore.saveIdentity(actorId, actorName, actorLevel);
    }

    public void reportPayment(final int serverId,
                      final String user,
                      final int amount,
                      final String actorName,
                      final String orderId,
                      final String eventName,
                      final String currencyType) {
        EventReporter.reportPayment(serverId, user, amount, actorName, orderId, eventName, currencyType);
    }


    public void reportEventDetailed(final int serverId,
                      final int actorId,
                      final String actorName,
                      final int actorLevel,
                      final String user,
                      final String action,
                      final String extInfo) {
        EventReporter.reportRoleAction(serverId, actorId, actorName, actorLevel, user, action, extInfo);
        IdentityStore.saveIdentity(actorId, actorName, actorLevel);
    }

    public void reportLogin(final int serverId,
                      final String user,
                      final int actorId,
                      final String actorName,
                      final int actorLevel,
                      final String action) {
        EventReporter.reportLogin(serverId, user, actorId, actorName, actorLevel, action);
        IdentityStore.saveIdentity(actorId, actorName, actorLevel);
    }



    /**
     * Before init the call returns without storing the callback or reporting anything. After init,
     * the payment event and the purchase analytics are sent and the callback is registered before
     * the payment dialog is posted to the main thread.
     */
    public void startPay(final int serverId,
                         final int actorId,
                         final String user,
                         final int amount,
                         final String orderItem,
                         final String orderNo,
                         final String orderSign,
                         final IQ1SdkPayCallback callback) {
        if (initialized.get()) {
            reportPayment(serverId, user, amount, orderItem, orderNo, orderSign);
            Analytics.getInstance().reportPurchase(amount);
            CallbackDispatcher.getInstance().setPayCallback(callback);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showPaymentDialog(serverId, actorId, user, amount, orderItem, orderNo, orderSign);
                }
            });
        }
    }

    /**
     * Differs from startPay only in how the actor id is chosen. That choice is made inside the
     * posted runnable, so it uses the static id and IdentityStore value current when the runnable
     * runs.
     */
    public void payWithActor(final int serverId,
                      final String user,
                      final int amount,
                      final String orderItem,
                      final String orderNo,
                      final String orderSign,
                      final IQ1SdkPayCallback callback) {
        if (initialized.get()) {
            reportPayment(serverId, user, amount, orderItem, orderNo, orderSign);
            Analytics.getInstance().reportPurchase(amount);
            CallbackDispatcher.getInstance().setPayCallback(callback);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The static actor id set by setActorInfo wins when it is positive; otherwise
                    // the id from IdentityStore is used.
                    if (actorId>0) {
                        DialogManager.showPaymentDialog(serverId, actorId, user, amount, orderItem, orderNo, orderSign);
                        SdkLog.logInfo("actorId > 0");
                    }else {
                        DialogManager.showPaymentDialog(serverId, IdentityStore.getId(), user, amount, orderItem, orderNo, orderSign);
                        SdkLog.logInfo("actorId <= 0");
                    }
                }
            });
        }
    }

    /**
     * Stores the login callback, then calls the token login API. Both outcomes here only log and
     * dismiss the loading dialog; this method never invokes the callback itself.
     */
    public void loginOther(final int userType,
                           final String appId,
                           final String token,
                           final String openId,
                           final String ext,
                           final IQ1SdkLoginCallback callback) {
        if (initialized.get()) {
            CallbackDispatcher.getInstance().setLoginCallback(callback);

            ApiRequests.loginByToken(userType, appId, token, openId, ext, new ResponseCallback() {
                @Override
                public void onError(int code, int msgId) {
                    SdkLog.logInfo("otherLoginon Error:"+code);
                    DialogManager.dismissLoading();
                }

                @Override
                public void onResponse(JSONObject response) {
                    SdkLog.logInfo("otherLogin onResponse:"+response.toString());
                    DialogManager.dismissLoading();
                }
            }, new ErrorCallback());

        }
    }




    public void setIdAuthCallback(IQ1IDAuthCallback callback) {
        this.idAuthCallback = callback;
    }

    /**
     * On the main thread, a session that is still valid (token present and under 24 hours old)
     * goes to auto-login; anything else goes to the entry page.
     */
    public void login(final IQ1SdkLoginCallback callback) {
        if (initialized.get()) {
            CallbackDispatcher.getInstance().setLoginCallback(callback);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSessionValid()) {
                        DialogManager.showAutoLogin();
                    } else {
                        DialogManager.showEntryPage();
                    }
                }
            });
        }
    }

    public void showMainMenu() {
        if (initialized.get()) {
            // Without a stored token only a toast is shown (on the main thread), and only if
            // an activity is known.
            if (!SdkUtils.hasUserToken()) {
                if (currentActivity != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(currentActivity, "请先登录.....", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // With a token stored but a session older than 24 hours, the entry page is shown
                // instead of the user center.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSessionValid()) {
                            DialogManager.showUserCenter();
                        } else {
                            DialogManager.showEntryPage();
                        }
                    }
                });
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or blank URL is ignored silently.
     */
    public void showNotice(final String noticeUrl) {
        if (!TextUtils.isEmpty(noticeUrl)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showWebPage(noticeUrl);
                }
            });
        }
    }

    /**
     * Reports failure through the listener when not initialized or no token is stored. Otherwise
     * it shows the ID card page for the given state on the main thread.
     */
    public void handleAuthState(final boolean authState) {
        if (!initialized.get() || !SdkUtils.hasUserToken()) {
            // Before a listener is set there is nobody to tell.
            if (sdkListener != null) {
                sdkListener.onAuthFail();
            }
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogManager.showIdCardPage(authState);
            }
        });
    }

    /**
     * Returns false only when the first-time parameter check fails. In that case the fields are
     * cleared, so the next call retries the full setup. After a success every call returns true. A
     * different activity drops open dialogs and callbacks and replaces the stored activity and
     * application, but the startup work is not repeated.
     */
    public boolean init(Activity activity) {
        SdkLog.logInfo("sdk init is begin");
        if (initialized.get()) {
            // getActivity logs the current activity as a side effect. Passing the same activity
            // again changes nothing.
            if (!activity.equals(getActivity())) {
                resetCallbacks();
                this.currentActivity = activity;
                this.application = activity.getApplication();
            }
        } else {
            this.application = activity.getApplication();
            this.currentActivity = activity;
            // application was set just above because the hint toast needs a context; it is nulled
            // again on failure.
            if (!checkInitParams()) {
                this.application = null;
                this.currentActivity = null;
                return false;
            }

            SdkSettings.checkClipboardRadRsid();
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
            // The flag is set before the start events, init task and config request, so code they
            // trigger already sees the SDK as initialized.
            initialized.compareAndSet(false, true);
            EventReporter.reportCreate();
            // The start event is sent only when no debug value is configured; the create event
            // above is always sent.
            if(TextUtils.isEmpty(SdkSettings.getDebugValue())){
                EventReporter.reportStart();
            }

            Dispatcher.runNow(new InitTask());
            requestConfig();
            // The emulator check runs once here and is not refreshed afterwards.
            emulator = LoginState.isValid();

            // Reached only from this first-init branch, so analytics setup happens at most once
            // per process.
            Analytics.getInstance().initAnalytics(activity);
        }
        return true;
    }

    /**
     * 请求权限
     * @param permission
     * @param callback
     */
    public void requestPermission(String permission, IQ1PermissionCallback callback) {
        PermissionManager.getInstance().requestPermission(getActivity(), permission, callback);
    }

    public void requestPermissionForce(String permission) {
        PermissionManager.getInstance().requestPermissionOrSettings(getActivity(), permission);
    }


    /**
     * 检查权限
     * @param permission Manifest.permission.xxx
     * @return true 已经授权，false 没有授权
     */
    public boolean checkPermission(String permission) {
        return PermissionManager.getInstance().hasPermission(getActivity(), permission);
    }

    /**
     * 记录事件
     */
    public void recordEvent(String key, String value) {
        EventReporter.reportEvent(key, value);
    }

    public boolean isIdAuth() {
        // A real-name state of 0 means not verified; getIdAuth returns the state itself.
        return LoginCache.getInstance().getRealNameState() != 0;
    }

    public int getIdAuth() {
        return LoginCache.getInstance().getRealNameState();
    }

    /**
     * 获取用户的SDK变化Code
     */
    public int getSdkChangeCode() {
        // While no code is stored, this returns 2 and starts a fresh config request. The real code
        // reaches the listener later through sdkChange. For example, on a fresh install the first
        // call returns 2 and the listener then receives 0 or the server's code.
        int sdkCode;
        if (SdkSettings.getAppSdkCode() == -1){
            SdkLog.logInfo("getSDKChange getAppSdkCode 2");
            requestConfig();
            sdkCode = 2;
        }else {
            SdkLog.logInfo("getSDKChange getAppSdkCode 2");
            sdkCode = SdkSettings.getAppSdkCode();
        }
        return sdkCode;
    }


    public String getUuid() {
        return SdkUtils.getUuid();
    }

    /**
     * Resolved through the application context, which is null before init.
     */
    Object getSystemServiceByName(String name) {
        return getContext().getSystemService(name);
    }

    public Context getContext() {
        return application;
    }

    /**
     * Logs the activity on each call when one is set. Returns null before init or after a failed
     * first init.
     */
    public Activity getActivity() {
        if (currentActivity != null) {
            SdkLog.logInfoWithTag(TAG, currentActivity.toString());
        }
        return currentActivity;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Q1SDKListener getSdkListener() {
        return sdkListener;
    }

    public void setLogcatEnabled(boolean logcatEnabled) {
        this.logcatEnabled = logcatEnabled;
    }


    public void resetSession() {
        // After clearing, hasUserToken and isSessionValid see no token, so login and showMainMenu
        // fall back to their logged-out paths.
        LoginCache.getInstance().clear();
        IdentityStore.clear();
    }

    public void resetCallbacks() {
        // Called by init when a new activity arrives. It dismisses dialogs before clearing
        // callbacks.
        DialogManager.dismissAll();
        CallbackDispatcher.getInstance().clearCallbacks();
    }

    /**
     * Both times are in seconds, since now is milliseconds divided by 1000. For example, loginTime
     * 1,000,000 and now 1,086,399 give 86,399, under 86,400, so the session is valid; one second
     * later it is not. A token with loginTime 0 gives a huge difference and is treated as expired.
     */
    public boolean isSessionValid() {
        String token = LoginCache.getInstance().getToken();
        long loginTime = LoginCache.getInstance().getLastLoginTime();
        long now = System.currentTimeMillis() / 1000;
        return !TextUtils.isEmpty(token) && (now - loginTime) < 24 * 60 * 60;
    }



}
