/*
 * Static helpers built around the Application and Activity held by SdkManager: device identifiers,
 * MD5 hashing, input validation, toasts, network and permission checks, and locale, time-zone,
 * timestamp and version strings. Most read the context through SdkManager.getInstance(), so they
 * depend on init having stored it. The app version name is cached in a static field after the
 * first successful lookup.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SdkUtils {

    /**
     * Cache used by getAppVersionName. A non-empty value, whether set there or by other code, is
     * returned without a package lookup.
     */
    public static String appVersionName;

    /**
     * Returns null before init, when there is no application context.
     */
    public static String getUuid() {
        Context context = SdkManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        DeviceId deviceId = new DeviceId(context);
        deviceId.getDeviceUuid();
        return deviceId.getDeviceUuid().toString();
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. Any exception, including one
     * from a null input, is printed and "" is returned.
     */
    public static String md5(String original) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(original.getBytes("utf-8"));
            return toHex(bytes).toLowerCase(Locale.getDefault());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Maps signed bytes to 0–255: -1 becomes 255, giving "ff", and 10 gives "a", padded to "0a". A
     * 16-byte digest yields 32 characters; they are uppercased here and lowercased again by md5.
     */
    private static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Takes a string resource id. It uses the application context, so it needs init to have set
     * it.
     */
    public static void showToast(int toastId) {
        Context context = SdkManager.getInstance().getContext();
        Toast.makeText(context, toastId, Toast.LENGTH_SHORT).show();
    }

    public static void appendUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent = userAgent + "; Q1SDK/1.1.2";
        webView.getSettings().setUserAgentString(userAgent);
    }

    public static boolean isValidAccount(String text) {
        String pattern = "^([a-zA-Z0-9_\\-\\.]{2,20}[@]?[a-zA-Z0-9_\\-\\.]{0,20})$";
        Pattern p = Pattern.compile(pattern);
        return p.matcher(text).matches();
    }

    /**
     * Matches "$key:value$" with a key of 1–32 characters and a value of 0–64 that may also
     * contain CJK ideographs. For example "$lvl:10$" matches and "$:x$" fails because the key is
     * empty.
     */
    public static boolean isValidTag(String text) {
        String pattern = "^\\$[a-zA-Z0-9-_\\.]{1,32}:[a-zA-Z0-9-_\\.\\u4e00-\\u9fa5]{0,64}\\$$";
        return Pattern.compile(pattern).matcher(text).matches();
    }

    /**
     * null, "", "12a" and values outside the int range all return 0, the same result as "0", so
     * callers cannot tell them apart.
     */
    public static int parseIntSafe(String value) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            intValue = 0;
        }
        return intValue;
    }

    public static boolean isVisitor() {
        return hasUserToken() && LoginCache.getInstance().isTryUser();
    }

    public static boolean hasUserToken() {
        String token = LoginCache.getInstance().getToken();
        return !TextUtils.isEmpty(token);
    }

    /**
     * Needs the application context from init, since the service lookup goes through
     * getSystemServiceByName.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                SdkManager.getInstance().getSystemServiceByName(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * hasPermission appends each constant's name to "android.permission.", so every name must
     * equal the platform permission suffix exactly.
     */
    public enum Permission {
        READ_PHONE_STATE,
        ACCESS_NETWORK_STATE,
        INTERNET,
        WRITE_EXTERNAL_STORAGE,
        ACCESS_WIFI_STATE,
        CHANGE_CONFIGURATION,
        ACCESS_COARSE_LOCATION
        ;
    }

    /**
     * The debug flag picks between two fixed keys.
     */
    public static String  getSignKey(){
        return SdkManager.getInstance().isDebug()?"12345678":"YOUR_SIGN_KEY";
    }

    public static boolean hasPermission(
            Context context, Permission permission) {
        int result = context.checkCallingOrSelfPermission("android.permission." + permission.toString());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns "" unless READ_PHONE_STATE is granted; a SecurityException is swallowed.
     */
    public static String getPhoneNumber() {
        String phoneNumber = "";

        Context context = SdkManager.getInstance().getContext();

        try {
            if (hasPermission(context, Permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = tm.getLine1Number();
            }
        } catch (SecurityException ex) {
            // do noting
        }

        return phoneNumber;
    }

    /**
     * Uses the telephony device id when READ_PHONE_STATE allows it. A null or empty result falls
     * back to ANDROID_ID, which can itself leave null.
     */
    public static String getDeviceId() {
        String deviceId = null;

        try {
            if (hasPermission(SdkManager.getInstance().getContext(), Permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) SdkManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = Settings.Secure.getString(SdkManager.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }
        return deviceId;
    }

    public static String getImei() {
        Context context = SdkManager.getInstance().getContext();
        DeviceId deviceId = new DeviceId(context);
        deviceId.getDeviceUuid();
        return deviceId.getImei();
    }
    public static String getEmptyString() {
        return "";
    }
    /**
     * Normalises a null ANDROID_ID to "".
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(SdkManager.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null == androidId) {
            return "";
        }
        return androidId;
    }

    /**
     * The raw offset excludes daylight saving, and integer division truncates. For example +8h
     * (28,800,000 ms) gives "+8", -5h gives "-5", 0 gives "0", and +5:30 gives "+5".
     */
    public static String getTimeZoneOffset() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        int timeZoneOffset = tz.getRawOffset() / 1000 / 3600;
        if (timeZoneOffset > 0) {
            return "+" + timeZoneOffset;
        }
        return String.valueOf(timeZoneOffset);
    }

    /**
     * Returns "" when no activity is held. Otherwise it returns language_country URL-encoded;
     * "zh_CN" stays "zh_CN" because letters and underscores are not escaped.
     */
    public static String getUrlEncodedLocale() {
        Locale locale = Locale.getDefault();
        if (null == SdkManager.getInstance().getActivity()) {
            return "";
        }

        String localeText = locale.getLanguage() + "_" + locale.getCountry();
        SdkLog.logInfoWithTag("Q1SDK", "locale language: " + localeText);
        if (locale != null) {
            try {
                return URLEncoder.encode(localeText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Seconds since the epoch, as a decimal string.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 获取app 版本名称
     * @return 版本名称
     */
    public static String getAppVersionName() {

        // The first call reads the version from the current activity's package info and caches it.
        // If that fails, for example with no activity yet, the exception is printed and the
        // still-null cache is returned, so the next call tries again.
        String versionName = "";
        if(!TextUtils.isEmpty(appVersionName)){
            SdkLog.logInfo("getAppVersionName1:"+appVersionName);
            versionName = appVersionName;
            return versionName;
        }
        else{
            try{
                Activity activity = SdkManager.getInstance().getActivity();
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                versionName = pi.versionName;
                appVersionName = versionName;
                SdkLog.logInfo("getAppVersionName:"+appVersionName);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return appVersionName;

    }

}
