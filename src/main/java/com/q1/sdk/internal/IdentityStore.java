/*
 * Stores one identity record (id, name, level) in the private "ri" preferences, which are opened
 * through SdkManager's context on first use.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class IdentityStore {
    private static SharedPreferences prefs = null;

    public static String getName() {
        return getPrefs().getString("rin", "");
    }

    /**
     * Writes nothing unless name is non-empty and identityId is non-zero; otherwise all three
     * values are applied together.
     */
    public static void saveIdentity(int identityId, String name, int level) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!TextUtils.isEmpty(name) && identityId != 0) {
            editor.putInt("rii", identityId);
            editor.putString("rin", name);
            editor.putInt("ril", level);
            editor.apply();
        }
    }

    /**
     * -1 here and 0 from getId mean that no identity has been saved.
     */
    public static int getLevel() {
        return getPrefs().getInt("ril", -1);
    }

    public static int getId() {
        return getPrefs().getInt("rii", 0);
    }

    public static void clear() {
        getPrefs().edit().clear().apply();
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (IdentityStore.class) {
                prefs = SdkManager.getInstance().getContext().getSharedPreferences("ri", Context.MODE_PRIVATE);
            }
        }

        return prefs;
    }
}
