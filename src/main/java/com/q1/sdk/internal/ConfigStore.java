/*
 * Saves server-sent configuration into the private "ci" preferences file and reads it back with
 * defaults. saveConfig turns a JSON "data" array of Key/Value pairs into string or int entries,
 * and each getter returns the stored value or a fixed default. The prefs field is set when the
 * class first loads, so SdkManager must already have a context by then.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {
    private static SharedPreferences prefs = SdkManager.getInstance().getContext()
            .getSharedPreferences("ci", Context.MODE_PRIVATE);

    public static int getRealNameAfterRegister() {
        return prefs.getInt("RealNameAuthentAfterRegister1", 1);
    }

    /**
     * A missing "data" array saves nothing, and each entry is handled on its own, so one bad entry
     * does not stop the rest.
     */
    public static void saveConfig(JSONObject jsonObject) {
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray array = jsonObject.optJSONArray("data");
        int len = array == null ? 0 : array.length();

        for (int i = 0; i < len; i++) {
            try {
                JSONObject tmp = array.getJSONObject(i);

                try {
                    // Three keys are stored as strings, FloatWinMenu and TestKey are dropped, and
                    // any other value must parse as an int: {"Key":"TryUserEnable","Value":"2"}
                    // saves int 2, while a non-numeric value throws and that entry is skipped.
                    if (tmp.optString("Key").equals("ServiceURL") || tmp.optString("Key").equals("UserProtocolURL") || tmp.optString("Key").equals("ScrollNews")) {
                        editor.putString(tmp.optString("Key"), tmp.optString("Value"));
                    } else if (!tmp.optString("Key").equals("FloatWinMenu") && !tmp.optString("Key").equals("TestKey")) {
                        editor.putInt(tmp.optString("Key"), Integer.parseInt(tmp.optString("Value")));
                    }
                } catch (Exception ignored) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        editor.apply();
        SdkLog.logInfo("ConfigUtils requestConfig save end");
    }

    public static int getRealNameAfterLogin() {
        return prefs.getInt("RealNameAuthentAfterLogin1", 1);
    }

    public static int getTryUserRegTip() {
        return prefs.getInt("TryUserRegTip", 0);
    }

    public static int getShowUserProtocolUrl() {
        return prefs.getInt("ShowUserProtocolURL", 0);
    }

    public static int getTryUserEnable() {
        return prefs.getInt("TryUserEnable", 1);
    }

    public static String getServiceUrl() {
        return prefs.getString("ServiceURL", "http://support.example");
    }

    public static String getUserProtocolUrl() {
        return prefs.getString("UserProtocolURL", "");
    }

    public static String getScrollNews() {
        return prefs.getString("ScrollNews", "");
    }

    /**
     * The key carries the app version name, e.g. version "1.2" reads "code1.2", so a value stored
     * under one version is not read under another; -1 means not set.
     */
    public static int getCode() {
        return prefs.getInt("code" + SdkUtils.getAppVersionName(), -1);
    }

    public static int getQcode() {
        return prefs.getInt("qcode_" + SdkUtils.getAppVersionName(), -1);
    }

    public static int getNpid() {
        return prefs.getInt("NPID" + SdkUtils.getAppVersionName(), -1);
    }
}
