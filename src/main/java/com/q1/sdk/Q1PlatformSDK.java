/*
 * Gives the game a static API that forwards almost every call to the SdkManager singleton or to
 * the static SdkSettings. Login, payment, permission, ID-auth, reporting and debug calls go to
 * SdkManager, and the id and key getters read SdkSettings. A few methods add small logic before
 * forwarding: openUrl drops empty URLs, loginInfo reorders its arguments, and the string-amount
 * pay parses the amount first. Several pay overloads take an extra argument that they do not
 * forward.
 */
package com.q1.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;

/**
 * "空壳" sdk, 主要负责提供接口给游戏
 */
public class Q1PlatformSDK {

    public static String appId() {
        return SdkSettings.getAppId();
    }

    public static String appKey() {
        return SdkSettings.getAppKey();
    }

    public static void guestLogin(IQ1SdkLoginCallback listener) {
    }

    /*********************************** public start **************************************/
    public static boolean hasPermission(String permission) {
        // Each permission call is passed straight to SdkManager; requestPermissionForce takes no
        // callback, so the caller gets no result from it.
        return SdkManager.getInstance().checkPermission(permission);
    }

    public static void requestPermission(String permission, IQ1PermissionCallback cb) {
        SdkManager.getInstance().requestPermission(permission, cb);
    }

    public static void requestPermissionForce(String permission) {
        SdkManager.getInstance().requestPermissionForce(permission);
    }

    public static void setQ1AuthListener(IQ1IDAuthCallback cb) {
        SdkManager.getInstance().setIdAuthCallback(cb);
    }

    public static boolean isIdAuth() {
        return SdkManager.getInstance().isIdAuth();
    }

    /**
     * getIdAuth returns the int state, while isIdAuth returns a boolean for the same auth area.
     */
    public static int getIdAuth() {
        return SdkManager.getInstance().getIdAuth();
    }

    public static void idAuth(boolean isSuc) {
        // The game reports the ID-auth outcome here, and SdkManager.handleAuthState processes it.
        SdkManager.getInstance().handleAuthState(isSuc);
    }

    public static boolean isDebug() {
        return SdkManager.getInstance().isDebug();
    }

    public static boolean isEmulator() {
        return SdkManager.getInstance().isEmulator();
    }

    public static String radid() {
        return SdkSettings.getRadid();
    }

    public static String rsid() {
        return SdkSettings.getRsid();
    }

    public static int getSDKChange() {
        return SdkManager.getInstance().getSdkChangeCode();
    }

    public static void setQ1SDKListener(Q1SDKListener listener) {
        SdkManager.getInstance().setSdkListener(listener);
    }

    public static void openUrl(String url) {
        // A null or empty URL returns early, so showNotice only ever receives a non-empty string.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SdkManager.getInstance().showNotice(url);
    }

    public static void setRadidAndRsid(String radid, String rsid) {
        SdkSettings.setRadRsid(radid, rsid);
    }

    /**************** sdk 统计信息上报接口 start *****************/
    public static void loginInfo(int serverId, int actorId, String actorName, int actorLevel, String user, String action) {
        // The arguments are reordered: user moves from fifth place to second when passed to
        // reportLogin.
        SdkManager.getInstance().reportLogin(serverId, user, actorId, actorName, actorLevel, action);
    }

    public static void roleCreate(int serverId, int actorId, String actorName, int actorLevel, String user) {
        SdkManager.getInstance().reportCreateRole(serverId, actorId, actorName, actorLevel, user);
    }

    public static void roleLogin(int serverId, int actorId, String actorName, int actorLevel, String user) {
        SdkManager.getInstance().reportLoginRole(serverId, actorId, actorName, actorLevel, user);
    }

    public static void levelUp(int serverId, int actorId, String actorName, int actorLevel, String user) {
        SdkManager.getInstance().reportRoleUpdate(serverId, actorId, actorName, actorLevel, user);
    }

    public static void userEvent(int serverId, int actorId, String actorName, int actorLevel, String user, String eventName, String eventContent) {
        SdkManager.getInstance().reportEventDetailed(serverId, actorId, actorName, actorLevel, user, eventName, eventContent);
    }

    public static void setDebug(boolean debug) {
        SdkManager.getInstance().setDebug(debug);
    }

    public static void setLogcat(boolean debug) {
        SdkManager.getInstance().setLogcatEnabled(debug);
    }

    public static void startEvent(String eventId, String eventContent) {
        SdkManager.getInstance().recordEvent(eventId, eventContent);
    }

    public static void reportPayment(int serverId, String user, int amount, String actorName, String orderId, String eventName) {
        SdkManager.getInstance().reportPayment(serverId, user, amount, actorName, orderId, eventName);
    }

    public static void reportPayment(int serverId, String user, int amount, String actorName, String orderId, String eventName, String currencyType) {
        // Same as the overload above plus a currency type; both go to SdkManager.reportPayment.
        SdkManager.getInstance().reportPayment(serverId, user, amount, actorName, orderId, eventName, currencyType);
    }

    public static void setExtraData(int tId, String extra) {
        SdkManager.getInstance().setActorInfo(tId, extra);
    }
    /*********************************** public end **************************************/

    /*********************************** sdk start **************************************/
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean init(Activity activity) {
        // Returns SdkManager's init result unchanged.
        return SdkManager.getInstance().init(activity);
    }

    public static void login(IQ1SdkLoginCallback listener) {
        SdkManager.getInstance().login(listener);
    }

    public static void otherLogin(int userType, String appId, String token, String openId, String ext, IQ1SdkLoginCallback listener) {
        // Forwards the third-party login details and listener to loginOther.
        SdkManager.getInstance().loginOther(userType, appId, token, openId, ext, listener);
    }

    public static void otherLoginPay(int tId, String uId, int aId, String cId, String sBalacnce, String sPay, IQ1SdkPayCallback listener) {
    }

    public static void logout() {
        // Logging out resets the session held by SdkManager.
        SdkManager.getInstance().resetSession();
    }

    public static void showUserCenter() {
        SdkManager.getInstance().showMainMenu();
    }

    public static void pay(int serverId, int actorId, String user, int amount, String orderItem, String orderNo, String orderSign, IQ1SdkPayCallback listener) {
        // The overloads that take actorId go to startPay.
        SdkManager.getInstance().startPay(serverId, actorId, user, amount, orderItem, orderNo, orderSign, listener);
    }

    public static void pay(int serverId, int actorId, String user, int amount, String orderItem, String orderNo, String orderSign, String txdId, IQ1SdkPayCallback listener) {
        // Forwards the same arguments as the overload without txdId.
        SdkManager.getInstance().startPay(serverId, actorId, user, amount, orderItem, orderNo, orderSign, listener);
    }

    public static void pay(int serverId, String user, int amount, String orderItem, String orderNo, String orderSign, IQ1SdkPayCallback listener) {
        // The overloads without actorId go to payWithActor.
        SdkManager.getInstance().payWithActor(serverId, user, amount, orderItem, orderNo, orderSign, listener);
    }

    public static void pay(int serverId, String user, int amount, String orderItem, String orderNo, String orderSign, String txdId, IQ1SdkPayCallback listener) {
        SdkManager.getInstance().payWithActor(serverId, user, amount, orderItem, orderNo, orderSign, listener);
    }

    /**
     * cNum is not used. The amount string must parse as an int, e.g. "1024"; otherwise the method
     * returns without notifying the listener.
     */
    public static void pay(int serverId, String user, String amountText, String orderItem, String orderNo, String orderSign, String cNum, IQ1SdkPayCallback listener) {
        int amount = 0;
        try {
            // parseInt also rejects surrounding spaces, so " 1024" returns early with no callback,
            // while "0" passes through as amount 0.
            amount = Integer.parseInt(amountText);
        } catch (Exception ex) {
            return;
        }
        SdkManager.getInstance().payWithActor(serverId, user, amount, orderItem, orderNo, orderSign, listener);
    }
/*********************************** sdk end **************************************/

    public static int pid() {
        // pid, puid and recommender read ints from SdkSettings; uuid comes from SdkManager
        // instead.
        return SdkSettings.getPid();
    }

    public static int puid() {
        return SdkSettings.getPuid();
    }

    public static String uuid() {
        return SdkManager.getInstance().getUuid();
    }

    /**
     * 直接点推荐人的id
     *
     * @return 推荐人用户id
     */
    public static int recommender() {
        return SdkSettings.getRecommendUserId();
    }
}
