/*
 * Builds the parameter maps for device, lifecycle and role reports, and signs each one with
 * SdkUtils.md5 over a fixed set of its fields followed by the key from SdkUtils.getSignKey.
 * Lifecycle and generic events go through buildBaseInfo, which keeps one shared map. That map's
 * device fields are filled on first use, and its time, network, location, extra-info and signature
 * fields are rewritten on each call before a copy is returned. Role events go through buildInfo,
 * which starts a new map every time. Both builders parse the same "key=value;key=value" extra-info
 * text into a JSON object and store it as a string under ExtInfo.
 */
package com.q1.sdk.internal.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.q1.sdk.internal.IdentityStore;
import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {

    /**
     * Shared by every buildBaseInfo call. It stays null until the first call; after that its
     * first-use fields keep the values read then.
     */
    private static volatile HashMap<String, Object> baseInfo = null;

    static HashMap<String, Object> getStartInfo() {
        return buildBaseInfo("onStart", null);
    }

    /**
     * Role fields come from IdentityStore, and the server ID is always 0 here. The stored user ID
     * is sent as the User field.
     */
    static HashMap<String, Object> getPayErrorInfo(String extinfo) {
        return buildInfo("payError", 0, IdentityStore.getId(), IdentityStore.getName(), IdentityStore.getLevel(), LoginCache.getInstance().getUserId(), extinfo);
    }

    /**
     * The action name passes straight through, so an action of "onCreate" sent here also gets the
     * startNum entry that buildBaseInfo adds.
     */
    static HashMap<String, Object> getInfo(String action, String extinfo) {
        return buildBaseInfo(action, extinfo);
    }

    static HashMap<String, Object> getCreateInfo() {
        return buildBaseInfo("onCreate", null);
    }

    /**
     * Every call builds a fresh map. sign() reads APPID, MAC, UUID, RADID, RSID, LoginTime and
     * ServerID back out of it, so those puts must come before the Sign step.
     */
    static HashMap<String, Object> buildInfo(String eventName, int serverId, int actorId, String actorName, int actorLevel, String account, String extInfoContent) {
        HashMap<String, Object> lst = new HashMap<String, Object>();
        lst.put("APPID", SdkSettings.getAppId());
        lst.put("ServerID", serverId);
        lst.put("ActorID", actorId);
        lst.put("ActorName", actorName);
        lst.put("ActorLevel", actorLevel);
        lst.put("User", account);
        lst.put("PID", SdkSettings.getPid());
        lst.put("IP", getIpAddress(true));
        lst.put("MAC", getMacAddress());
        lst.put("UUID", SdkUtils.getUuid());
        lst.put("RADID", SdkSettings.getRadid());
        lst.put("RSID", SdkSettings.getRsid());
        lst.put("LoginTime", SdkUtils.getTimestamp());
        lst.put("Action", eventName);

        JSONObject ext = new JSONObject();
        try {
            if (extInfoContent != null) {
                // Pairs are separated by ";" and each must split into exactly two parts on "=".
                // For example "a=1;b=;c=2=3" yields only {"a":"1"}: "b=" splits to one part
                // because trailing empty strings are dropped, and "c=2=3" splits to three.
                String[] list = extInfoContent.split(";");
                for (String kv : list) {
                    if (kv == null) {
                        continue;
                    }
                    String[] value = kv.split("=");
                    if (value.length == 2) {
                        String k = value[0];
                        String v = value[1];
                        if (k != null && v != null) {
                            ext.put(k, v);
                        }
                    }
                }
            }
            // The fixed keys are put after the parsed pairs, so a caller-supplied sdkver or
            // _androidid entry is overwritten.
            ext.put("sdkver", "1.1.2");
            ext.put("_androidid", SdkUtils.getAndroidId());
            // The "simulator" key is added only when isEmulator() is true; otherwise it is
            // absent rather than 0.
            if (SdkManager.getInstance().isEmulator()) {
                ext.put("simulator", 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ExtInfo holds JSON text rather than a nested object, so it is sent as a single string
        // value.
        lst.put("ExtInfo", ext.toString());
        // The signature covers APPID, MAC, UUID, RADID, RSID, LoginTime and ServerID. It does not
        // cover the actor fields, User, IP, PID or ExtInfo.
        String sign = sign(lst);
        lst.put("Sign", sign);
        return lst;
    }

    private static String sign(HashMap<String, Object> lst) {
        String signKey = SdkUtils.getSignKey();
        // Values are joined with "_" in this fixed order, with the sign key last. For server 0
        // this gives text shaped like APPID_MAC_UUID_RADID_RSID_TIME_0_KEY.
        String md5Text = TextUtils.join("_", new Object[]{lst.get("APPID"),
                lst.get("MAC"),
                lst.get("UUID"),
                lst.get("RADID"),
                lst.get("RSID"),
                lst.get("LoginTime"),
                lst.get("ServerID"),
                signKey
        });
        return SdkUtils.md5(md5Text);
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. For IPv6 a zone suffix is cut and the text upper-cased, so "fe80::1%wlan0" becomes
     * "FE80::1". If nothing matches, or the enumeration throws, the result is "".
     */
    @SuppressLint("DefaultLocale")
    static String getIpAddress(boolean useIPv4) {
        String result = "";
        try {
            List<NetworkInterface> nets = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : nets) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static HashMap<String, Object> getResumeInfo() {
        return buildBaseInfo("onResume", null);
    }


    static HashMap<String, Object> getPauseInfo() {
        return buildBaseInfo("onPause", null);
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info. Returns "" only when that info object
     * is null; otherwise it passes on whatever WifiInfo reports.
     */
    static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) SdkManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            return wifiInfo.getMacAddress();
        }
        return "";
    }


    /**
     * The static fields are filled once into the shared map. The per-call fields below are
     * overwritten on every call, under the class lock so that two reports do not mix, and a copy
     * is returned so that later calls do not change maps already handed out.
     */
    private static synchronized HashMap<String, Object> buildBaseInfo(String action, String extinfo) {
        // APPID, UUID, RADID, RSID, PID and the OS, model and release fields are read only on this
        // first call. Later changes in SdkSettings therefore do not reach these reports.
        if (baseInfo == null) {
            synchronized (DeviceInfo.class) {
                baseInfo = new HashMap<String, Object>();
                baseInfo.put("APPID", SdkSettings.getAppId());
                baseInfo.put("OS", "Android");
                baseInfo.put("MOD", android.os.Build.MODEL);
                baseInfo.put("VER", android.os.Build.VERSION.RELEASE);
                baseInfo.put("UUID", SdkUtils.getUuid());
                baseInfo.put("RADID", SdkSettings.getRadid());
                baseInfo.put("RSID", SdkSettings.getRsid());
                baseInfo.put("PID", SdkSettings.getPid());
            }
        }
        JSONObject ext = new JSONObject();
        try {
            if (extinfo != null) {
                String[] list = extinfo.split(";");
                for (String kv : list) {
                    if (kv == null) {
                        continue;
                    }
                    String[] value = kv.split("=");
                    if (value.length == 2) {
                        String k = value[0];
                        String v = value[1];
                        if (k != null && v != null) {
                            ext.put(k, v);
                        }
                    }
                }
            }
            ext.put("sdkver", "1.1.2");
            ext.put("_androidid", SdkUtils.getAndroidId());
            // startNum goes only into onCreate reports. Because ExtInfo is replaced whole on every
            // call, it does not carry over into later reports from the shared map.
            if (action.equals("onCreate")) {
                ext.put("startNum", SdkSettings.getStartCount());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These five keys are rewritten on every call. signBaseInfo reads StartTime and MAC from
        // baseInfo, so it must run after they are set.
        baseInfo.put("ExtInfo", ext.toString());
        baseInfo.put("StartTime", SdkUtils.getTimestamp());
        baseInfo.put("MAC", getMacAddress());
        baseInfo.put("Location", getLocation());
        baseInfo.put("ConnType", getConnType());
        String sign = signBaseInfo();
        baseInfo.put("Sign", sign);
        // action, imei1 and imei2 are put after signing, so the signature does not cover them.
        baseInfo.put("action", action);
        baseInfo.put("imei1", SdkUtils.getImei());
        baseInfo.put("imei2", SdkUtils.getEmptyString());

        return new HashMap<String, Object>(baseInfo);
    }


    /**
     * Reads directly from baseInfo, so it gives a correct result only inside buildBaseInfo, after
     * the per-call fields are set. The signed text is PID, APPID, OS, MOD, VER, MAC, UUID, RADID,
     * RSID and StartTime joined by "_", then the key.
     */
    private static String signBaseInfo() {
        String signKey = SdkUtils.getSignKey();
        String md5Text = TextUtils.join("_", new Object[]{baseInfo.get("PID"),
                baseInfo.get("APPID"),
                baseInfo.get("OS"),
                baseInfo.get("MOD"),
                baseInfo.get("VER"),
                baseInfo.get("MAC"),
                baseInfo.get("UUID"),
                baseInfo.get("RADID"),
                baseInfo.get("RSID"),
                baseInfo.get("StartTime"),
                signKey
        });
        return SdkUtils.md5(md5Text);
    }


    /**
     * Every available network that is not Wi-Fi, such as mobile or Ethernet, is reported as "4G".
     * Returns "" when there is no active network or it is not available.
     */
    private static String getConnType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SdkManager.getInstance().getContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String conn_type = "";
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                conn_type = "WIFI";
            } else {
                conn_type = "4G";
            }
        }
        return conn_type;
    }

    private static String getLocation() {
        // "0,0" is returned both when the coarse-location permission is missing and when no last
        // known location exists.
        String latitudeAndLongitude = "0,0";
        // Formats with exactly four decimals and at least one integer digit. For example,
        // 31.230416 becomes "31.2304" and 0.5 becomes "0.5000".
        DecimalFormat df = new DecimalFormat("#####0.0000");
        //如果未获得定位权限，直接返回
        if (!SdkUtils.hasPermission(SdkManager.getInstance().getActivity(), SdkUtils.Permission.ACCESS_COARSE_LOCATION)) {
            SdkLog.logDebug("permission.ACCESS_COARSE_LOCATION is not permission");
            return latitudeAndLongitude;
        }
        //创建一个位置标准
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_COARSE);//设置精度
        c.setAltitudeRequired(false);//是否需要海拔信息
        c.setBearingRequired(false);//是否需要方向信息
        c.setCostAllowed(true);//是否允许付费
        c.setPowerRequirement(Criteria.POWER_LOW);//设置低耗电
        try {
            LocationManager locationManager = (LocationManager) SdkManager.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are considered. Any exception thrown during the lookup is
            // caught, and the default "0,0" is kept.
            String provider = locationManager.getBestProvider(c, true);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                latitudeAndLongitude = df.format(location.getLatitude()) + "," + df.format(location.getLongitude());
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SdkLog.logInfoWithTag("Q1SDK", "Q1SDKLocation: " + latitudeAndLongitude);
        return latitudeAndLongitude;
    }

}
