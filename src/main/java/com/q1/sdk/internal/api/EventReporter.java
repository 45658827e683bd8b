/*
 * Public entry points that turn lifecycle, payment, role and login events into signed parameter
 * maps, then queue each map for posting under a command number. The numbers are 9 for generic and
 * lifecycle events, 10 for login and role logs, 11 for role reports and 14 for payments.
 * Lifecycle, event, pay-error and some role reports reuse DeviceInfo builders. Payment, role and
 * login reports assemble their maps inline, each with its own signature text. Every report ends in
 * submit, which passes an HttpSender.post task to Dispatcher.callOn together with one shared
 * single-thread executor.
 */
package com.q1.sdk.internal.api;

import com.q1.sdk.internal.IdentityStore;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.error.Dispatcher;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * One worker thread shared by every report. Tasks run on it execute one after another, so a
     * slow post and its retries delay the tasks queued behind it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void reportStart() {
        sendEvent(DeviceInfo.getStartInfo());
    }


    public static void reportCreate() {
        sendEvent(DeviceInfo.getCreateInfo());
    }

    public static void reportResume() {
        sendEvent(DeviceInfo.getResumeInfo());
    }

    public static void reportPause() {
        sendEvent(DeviceInfo.getPauseInfo());
    }

    /**
     * Uses "CNY" as the currency.
     */
    public static void reportPayment(int serverId, String user, int amount, String actorName, String orderID, String eventName) {
        reportPayment(serverId, user, amount, actorName, orderID, eventName, "CNY");
    }

    /**
     * Amount is multiplied by 100 in int arithmetic before sending, so 6 becomes 600. Values above
     * 21,474,836 wrap around.
     */
    public static void reportPayment(int serverId, String user, int amount, String actorName, String orderID, String eventName, String currencyType) {
        String appId = SdkSettings.getAppId();
        String OS = "android";
        String ip = DeviceInfo.getIpAddress(true);
        String uuid = SdkUtils.getUuid();

        HashMap<String, Object> lst = new HashMap<>();
        lst.put("APPID", appId);
        lst.put("OS", OS);
        lst.put("PID", SdkSettings.getPid());
        lst.put("OrderID", orderID);
        lst.put("UUID", uuid);
        lst.put("ServerID", serverId);
        lst.put("User", user);
        // Actor name, ID and level come from IdentityStore.
        lst.put("ActorName", IdentityStore.getName());
        lst.put("ActorID", IdentityStore.getId());
        lst.put("ActorLevel", IdentityStore.getLevel());
        lst.put("IP", ip);
        lst.put("CurrencyType", currencyType);
        lst.put("Amount", amount * 100); //amount单位为分

        JSONObject ext = new JSONObject();
        try {
            ext.put("_imei", SdkUtils.getImei());
            ext.put("_androidid", SdkUtils.getAndroidId());
            ext.put("_deviceid", SdkUtils.getDeviceId());
            ext.put("_tz", SdkUtils.getTimeZoneOffset());
            if (SdkManager.getInstance().isEmulator()) {
                ext.put("simulator", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lst.put("ExtInfo", ext.toString());
        // The payment signature is APPID, order ID and sign key concatenated with no separator.
        // For example, APPID "A", order "O1" and key "K" give md5("AO1K").
        String text = SdkSettings.getAppId() + orderID + SdkUtils.getSignKey();
        String sign = SdkUtils.md5(text);
        lst.put("Sign", sign);
        submit(14, lst);
    }

    public static void reportPayError(String extInfo) {
        sendEvent(DeviceInfo.getPayErrorInfo(extInfo));
    }


    /**
     * The signature text joins APPID, server, user, actor name and level with "_" and then the
     * key, for example "A_3_u1_Hero_10_K". ActorID and PID are sent but not signed. PID is sent as
     * a String here.
     */
    public static void reportRole(final int serverId, final int actorId, String actorName, final int actorLevel, final String user) {
        String pid = String.valueOf(SdkSettings.getPid());
        String appId = SdkSettings.getAppId();
        String text = appId + "_" + serverId + "_" + user + "_" + actorName + "_" + actorLevel + "_" + SdkUtils.getSignKey();
        String sign = SdkUtils.md5(text);
        HashMap<String, Object> lst = new HashMap<>();
        lst.put("APPID", appId);
        lst.put("ServerID", serverId);
        lst.put("User", user);
        lst.put("ActorName", actorName);
        lst.put("ActorLevel", actorLevel);
        lst.put("ActorID", actorId);
        lst.put("PID", pid);
        lst.put("Sign", sign);

        sendRole(lst);
    }

    /**
     * The signature uses the same field order and "_" separator as DeviceInfo.sign. Action, User,
     * the actor fields and IP are sent but not signed.
     */
    public static void reportLogin(int serverId, String user, int actorId, String actorName, int actorLevel, String action) {
        String appId = SdkSettings.getAppId();
        String pid = String.valueOf(SdkSettings.getPid());
        String mac = DeviceInfo.getMacAddress();
        String ip = DeviceInfo.getIpAddress(true);
        String uuid = SdkUtils.getUuid();
        String radid = SdkSettings.getRadid();
        String rsid = SdkSettings.getRsid();
        // Each value is read once into a local, so the signed text and the sent map carry the same
        // MAC and time.
        String loginTime = SdkUtils.getTimestamp();
        String text = appId + "_" + mac + "_" + uuid + "_" + radid + "_" + rsid + "_" + loginTime + "_" + serverId + "_" + SdkUtils.getSignKey();
        String sign = SdkUtils.md5(text);
        HashMap<String, Object> lst = new HashMap<>();
        lst.put("APPID", appId);
        lst.put("ServerID", serverId);
        lst.put("User", user);
        lst.put("Action", action);
        lst.put("ActorName", actorName);
        lst.put("MAC", mac);
        lst.put("UUID", uuid);
        lst.put("RADID", radid);
        lst.put("RSID", rsid);
        lst.put("LoginTime", loginTime);
        lst.put("ActorLevel", actorLevel);
        lst.put("ActorID", actorId);
        lst.put("PID", pid);
        lst.put("Sign", sign);
        lst.put("IP", ip);

        sendLoginLog(lst);
    }

    public static void reportCreateRole(int serverId, int actorId, String actorName, int actorLevel, String user) {
        HashMap<String, Object> lst = DeviceInfo.buildInfo("create",
                serverId,
                actorId,
                actorName,
                actorLevel,
                user, null);
        sendLoginLog(lst);
    }

    public static void reportLoginRole(int serverId, int actorId, String actorName, int actorLevel, String user) {
        HashMap<String, Object> lst = DeviceInfo.buildInfo("login",
                serverId,
                actorId,
                actorName,
                actorLevel,
                user, null);
        sendLoginLog(lst);
    }

    public static void reportEvent(String action, String extInfo) {
        sendEvent(DeviceInfo.getInfo(action, extInfo));
    }

    /**
     * action and extInfo pass straight to buildInfo, where extInfo is parsed as "k=v;k=v" pairs.
     */
    public static void reportRoleAction(int serverId, int actorId, String actorName, int actorLevel, String user, String action, String extInfo) {
        HashMap<String, Object> lst = DeviceInfo.buildInfo(action,
                serverId,
                actorId,
                actorName,
                actorLevel,
                user, extInfo);
        sendLoginLog(lst);
    }

    private static void sendEvent(final HashMap<String, Object> lst) {
        submit(9, lst);
    }

    private static void sendLoginLog(final HashMap<String, Object> lst) {
        submit(10, lst);
    }

    private static void sendRole(final HashMap<String, Object> lst) {
        submit(11, lst);
    }


    /**
     * The same map object reaches HttpSender.post, which adds sdk_version to it in place. Any
     * exception from post is thrown inside the Callable, not in the caller.
     */
    private static void submit(final int cmd, final HashMap<String, Object> params) {
        Dispatcher.callOn(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                HttpSender.post(cmd, params);
                return null;
            }
        }, executor);
    }


}
