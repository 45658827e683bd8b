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

    /**
     * Does nothing; the listener is never invoked.
     */
    public static void guestLogin(IQ1SdkLoginCallback listener) {
    }

    /*********************************** public start **************************************/
    public static boolean hasPermission(String permission) {
        return SdkManager.getInstance().checkPermission(permission);
    }

    public static void requestPermission(String permission, IQ1PermissionCallback cb) {
        SdkManager.getInstance().requestPermission(permission, cb);
    }

    /**
     * Despite the name, this forwards to rejectPermission, not requestPermission.
     */
    public static void requestPermissionForce(String permission) {
        SdkManager.getInstance().rejectPermission(permission);
    }

    public static void setQ1AuthListener(IQ1IDAuthCallback cb) {
        SdkManager.getInstance().setIdAuthCallback(cb);
    }

    /**
     * Reports hasActor, so it is true once an actor is present, whatever the name suggests.
     */
    public static boolean isIdAuth() {
        return SdkManager.getInstance().hasActor();
    }

    public static int getIdAuth() {
        return SdkManager.getInstance().getActorId();
    }

    public static void idAuth(boolean isSuc) {
        SdkManager.getInstance().handleAuthState(isSuc);
    }

    /**
     * Returns the login-flow flag set by setDebug, not a build or runtime debug state.
     */
    public static boolean isDebug() {
        return SdkManager.getInstance().getInLoginFlow();
    }

    /**
     * Returns getLoginValid; no emulator check is performed here.
     */
    public static boolean isEmulator() {
        return SdkManager.getInstance().getLoginValid();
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
        // Null or empty URLs are ignored without any callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SdkManager.getInstance().showNotice(url);
    }

    public static void setRadidAndRsid(String radid, String rsid) {
        SdkSettings.setRadRsid(radid, rsid);
    }

    /**************** sdk 统计信息上报接口 start *****************/
    public static void loginInfo(int gameId, int actorId, String actorName, int itemId, String accountName, String accountId) {
        SdkManager.getInstance().reportOrder(gameId, accountName, actorId, actorName, itemId, accountId);
    }

    public static void roleCreate(int userId, int actorId, String actorName, int gameId, String accountName) {
        SdkManager.getInstance().reportEvent(userId, actorId, actorName, gameId, accountName);
    }

    /**
     * Forwards to reportRecharge, and levelUp forwards to reportRoleUpdate; the public names do not
     * match the reported events.
     */
    public static void roleLogin(int userId, int actorId, String actorName, int gameId, String accountName) {
        SdkManager.getInstance().reportRecharge(userId, actorId, actorName, gameId, accountName);
    }

    public static void levelUp(int userId, int actorId, String actorName, int gameId, String accountName) {
        SdkManager.getInstance().reportRoleUpdate(userId, actorId, actorName, gameId, accountName);
    }

    public static void userEvent(int userId, int actorId, String actorName, int gameId, String accountName, String eventName, String eventContent) {
        SdkManager.getInstance().reportEventDetailed(userId, actorId, actorName, gameId, accountName, eventName, eventContent);
    }

    /**
     * Sets the same flag isDebug reads; setLogcat controls logging separately.
     */
    public static void setDebug(boolean debug) {
        SdkManager.getInstance().setInLoginFlow(debug);
    }

    public static void setLogcat(boolean debug) {
        SdkManager.getInstance().setDebugEnabled(debug);
    }

    public static void startEvent(String eventId, String eventContent) {
        SdkManager.getInstance().recordEvent(eventId, eventContent);
    }

    public static void reportPayment(int tId, String uId, int aId, String cId, String sBalacnce, String sPay) {
        SdkManager.getInstance().reportLoginEvent(tId, uId, aId, cId, sBalacnce, sPay);
    }

    /**
     * Differs from the six-argument overload only by puId and routes to reportPayEvent instead of
     * reportPayment.
     */
    public static void reportPayment(int tId, String uId, int aId, String cId, String puId, String sBalacnce, String sPay) {
        SdkManager.getInstance().reportPayEvent(tId, uId, aId, cId, puId, sBalacnce, sPay);
    }

    public static void setExtraData(int tId, String extra) {
        SdkManager.getInstance().setActorInfo(tId, extra);
    }
    /*********************************** public end **************************************/

    /*********************************** sdk start **************************************/
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean init(Activity activity) {
        return SdkManager.getInstance().init(activity);
    }

    public static void login(IQ1SdkLoginCallback listener) {
        SdkManager.getInstance().login(listener);
    }

    public static void otherLogin(int tId, String uId, String aId, String token, String other, IQ1SdkLoginCallback listener) {
        SdkManager.getInstance().loginOther(tId, uId, aId, token, other, listener);
    }

    /**
     * Does nothing; the listener is never invoked.
     */
    public static void otherLoginPay(int tId, String uId, int aId, String cId, String sBalacnce, String sPay, IQ1SdkPayCallback listener) {
    }

    public static void logout() {
        SdkManager.getInstance().resetSession();
    }

    public static void showUserCenter() {
        SdkManager.getInstance().showMainMenu();
    }

    public static void pay(int tId, int uId, String name, int level, String sBalance, String gId, String sPay, IQ1SdkPayCallback listener) {
        SdkManager.getInstance().startPay(tId, uId, name, level, sBalance, gId, sPay, listener);
    }

    /**
     * txdId is accepted but not passed on, so this behaves exactly like the overload without it.
     */
    public static void pay(int tId, int uId, String name, int level, String sBalance, String gId, String sPay, String txdId, IQ1SdkPayCallback listener) {
        SdkManager.getInstance().startPay(tId, uId, name, level, sBalance, gId, sPay, listener);
    }

    public static void pay(int tId, String uId, int aId, String cId, String sBalacnce, String sPay, IQ1SdkPayCallback listener) {
        SdkManager.getInstance().payWithActor(tId, uId, aId, cId, sBalacnce, sPay, listener);
    }

    /**
     * txdId is ignored here too; the call matches the overload without it.
     */
    public static void pay(int tId, String uId, int aId, String cId, String sBalacnce, String sPay, String txdId, IQ1SdkPayCallback listener) {
        SdkManager.getInstance().payWithActor(tId, uId, aId, cId, sBalacnce, sPay, listener);
    }

    /**
     * cNum is not used. The aId string must parse as an int, e.g. "1024"; otherwise the method
     * returns without notifying the listener.
     */
    public static void pay(int tId, String uId, String aId, String cId, String sBalacnce, String sPay, String cNum, IQ1SdkPayCallback listener) {
        int actorId = 0;
        try {
            actorId = Integer.parseInt(aId);
        } catch (Exception ex) {
            return;
        }
        SdkManager.getInstance().payWithActor(tId, uId, actorId, cId, sBalacnce, sPay, listener);
    }
/*********************************** sdk end **************************************/

    public static int pid() {
        return SdkSettings.getPid();
    }

    public static int puid() {
        return SdkSettings.getPuid();
    }

    public static String uuid() {
        return SdkManager.getInstance().getDeviceInfo();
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
