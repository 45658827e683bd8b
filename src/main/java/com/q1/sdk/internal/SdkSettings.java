/*
 * Reads SDK settings from the app's manifest meta-data and from the private "rs" preferences. For
 * the Radid and Rsid ids, preferences take priority over the manifest. Meta-data is loaded once
 * into a shared Bundle, and Radid and Rsid are cached in static strings that setRadRsid empties to
 * force a reload. checkClipboardRadRsid counts app starts and, on the first one, may take both ids
 * from the clipboard.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class SdkSettings {
    private static SharedPreferences prefs = SdkManager.getInstance().getContext()
            .getSharedPreferences("rs", Context.MODE_PRIVATE);

    /**
     * "" means not loaded yet, so an empty result is looked up again on every call.
     */
    private static String cachedRadid = "";
    private static String cachedRsid = "";
    private static volatile Bundle metaData = null;
    private static int startCount = 0;

    public static String getDebugValue() {
        return getMetaData().getString("Q1_DEBUG");
    }

    public static void setAppSdkCode(int code) {
        prefs.edit().putInt("Q1_AppSdkCode", code).commit();
    }

    /**
     * In debug mode the key comes from Q1_DEBUG instead of Q1_APPKEY; either can be null when the
     * entry is absent.
     */
    public static String getAppKey() {
        return SdkManager.getInstance().isDebug() ? getDebugValue() :
                getMetaData().getString("Q1_APPKEY");
    }

    public static void setAppSdkFlag(int flag) {
        prefs.edit().putInt("Q1_AppSdkFlag", flag).commit();
    }

    public static String getAppId() {
        // A missing Q1_APPID gives "" (not "0"), so init can refuse it
        Object appId = getMetaData().get("Q1_APPID");
        return appId == null ? "" : String.valueOf(appId);
    }

    public static String getStartCount() {
        return String.valueOf(startCount);
    }

    public static int getRecommendUserId() {
        return getMetaData().getInt("Q1_RecommendUserId");
    }

    /**
     * The saved NPID overrides manifest Q1_Pid only when the stored app SDK code is 1 and NPID is
     * set: code 1 with NPID 77 gives 77, and code -1 gives Q1_Pid (0 if absent).
     */
    public static int getPid() {
        return getAppSdkCode() == 1 ? (ConfigStore.getNpid() == -1 ? getMetaData().getInt("Q1_Pid") :
                ConfigStore.getNpid()) : getMetaData().getInt("Q1_Pid");
    }

    public static int getPuid() {
        return getMetaData().getInt("Q1_Puid");
    }

    public static String getRadid() {
        if (TextUtils.isEmpty(cachedRadid)) {
            cachedRadid = prefs.getString("Q1_Radid", "");
            if (TextUtils.isEmpty(cachedRadid)) {
                // Numeric manifest values are stored as Integer, so getString returns null for
                // them and the int form is read instead; a missing key leaves "".
                String radid = getMetaData().getString("Q1_Radid");
                if (radid == null && getMetaData().containsKey("Q1_Radid")) {
                    radid = String.valueOf(getMetaData().getInt("Q1_Radid"));
                }
                cachedRadid = radid == null ? "" : radid;
            }
        }
        return cachedRadid;
    }

    public static String getRsid() {
        if (TextUtils.isEmpty(cachedRsid)) {
            cachedRsid = prefs.getString("Q1_Rsid", "");
            if (TextUtils.isEmpty(cachedRsid)) {
                String rsid = getMetaData().getString("Q1_Rsid");
                if (rsid == null && getMetaData().containsKey("Q1_Rsid")) {
                    rsid = String.valueOf(getMetaData().getInt("Q1_Rsid"));
                }
                cachedRsid = rsid == null ? "" : rsid;
            }
        }
        return cachedRsid;
    }

    /**
     * Empty arguments are ignored; each saved value empties its cache, so the next getter reloads
     * it from preferences.
     */
    public static void setRadRsid(String radid, String rsid) {
        if (!TextUtils.isEmpty(radid)) {
            prefs.edit().putString("Q1_Radid", radid).commit();
            cachedRadid = "";
        }

        if (!TextUtils.isEmpty(rsid)) {
            prefs.edit().putString("Q1_Rsid", rsid).commit();
            cachedRsid = "";
        }
    }

    public static int getAppSdkCode() {
        return prefs.getInt("Q1_AppSdkCode", -1);
    }

    public static int getAppSdkFlag() {
        return prefs.getInt("Q1_AppSdkFlag", -1);
    }

    public static boolean isHideMobile() {
        return getMetaData().getBoolean("Q1_HideMobile", false);
    }

    private static boolean isHideTrial() {
        return getMetaData().getBoolean("Q1_HideTrial", false);
    }

    /**
     * 2 enables trial users regardless of Q1_HideTrial, 0 disables them, and any other value
     * enables them unless Q1_HideTrial is true; for example, 1 with Q1_HideTrial true gives false.
     */
    public static boolean isTryUserEnabled() {
        int ret = ConfigStore.getTryUserEnable();
        return ret == 2 || (ret != 0 && !isHideTrial());
    }

    public static void checkClipboardRadRsid() {
        // The persistent STARTNUM count is raised before anything else, so the clipboard is read
        // only when it reaches 1.
        startCount = prefs.getInt("STARTNUM", 0);
        startCount++;
        prefs.edit().putInt("STARTNUM", startCount).commit();

        // Any exception, such as a null activity or a clip item without text, is logged and
        // startup carries on.
        try {
            if (startCount == 1) {
                Activity activity = SdkManager.getInstance().getActivity();
                final ClipboardManager clipboardManager =
                        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                if (!clipboardManager.hasPrimaryClip()) {
                    return;
                }

                ClipData clipData = clipboardManager.getPrimaryClip();
                ClipData.Item item = clipData.getItemAt(0);
                String str = item.getText().toString();
                // For a tag accepted by SdkUtils.isValidTag, the first and last characters are
                // dropped and the rest must split into exactly two parts; inner text "12:34" gives
                // radid "12" and rsid "34".
                if (SdkUtils.isValidTag(str)) {
                    final String text = str.substring(1, str.length() - 1);
                    String tmp[] = text.split(":");
                    if (tmp.length == 2) {
                        // The clipboard wins when no radid is known, or when it carries the same
                        // radid and no rsid is known yet; it never replaces a different existing
                        // radid.
                        if ((getRadid().equals(tmp[0]) && TextUtils.isEmpty(getRsid())) ||
                                TextUtils.isEmpty(getRadid())) {
                            cachedRadid = tmp[0];
                            prefs.edit().putString("Q1_Radid", cachedRadid).commit();
                            cachedRsid = tmp[1];
                            prefs.edit().putString("Q1_Rsid", cachedRsid).commit();
                        }

                        // The clipboard is emptied whenever a two-part tag was read, even if the
                        // ids were not taken.
                        ClipData mClipData = ClipData.newPlainText("clear text copy", "");
                        clipboardManager.setPrimaryClip(mClipData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().apply();
    }

    /**
     * Double-checked on the volatile field; a missing package or null meta-data becomes an empty
     * Bundle, so callers never get null.
     */
    private static Bundle getMetaData() {
        if (metaData == null) {
            synchronized (SdkSettings.class) {
                if (metaData == null) {
                    Context context = SdkManager.getInstance().getContext();
                    try {
                        ApplicationInfo ai = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(),
                                        PackageManager.GET_META_DATA);
                        metaData = ai.metaData;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        metaData = new Bundle();
                    }
                }

                if (metaData == null) {
                    metaData = new Bundle();
                }
            }
        }

        return metaData;
    }
}
