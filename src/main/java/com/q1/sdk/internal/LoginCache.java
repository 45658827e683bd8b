/*
 * Caches the last login session and account in the private "ui" preferences under one-letter keys,
 * and records each saved account in the account history database. The single lazily created
 * instance opens the preferences when it is constructed, so SdkManager must have a context by
 * then. Writes use apply: they reach disk asynchronously, but reads in the same process see them
 * at once.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.q1.sdk.internal.database.account.AccountHistoryDb;
import com.q1.sdk.internal.database.bean.AccountHistory;

public class LoginCache {
    private static LoginCache instance = null;
    private SharedPreferences prefs = SdkManager.getInstance().getContext().getSharedPreferences("ui", Context.MODE_PRIVATE);

    private LoginCache() {

    }

    public static synchronized LoginCache getInstance() {
        if (instance == null) {
            instance = new LoginCache();
        }
        return instance;
    }

    /**
     * Skips empty accounts; a null password is stored as "", and any other password is passed
     * through ByteCodec.encodeBytes.
     */
    private void saveHistory(String account, String password) {
        if (!TextUtils.isEmpty(account)) {
            AccountHistory accountHistory = new AccountHistory();
            accountHistory.setAccount(account);
            accountHistory.setPassword(password == null ? "" : ByteCodec.encodeBytes(password.getBytes()));
            AccountHistoryDb.getInstance().save(accountHistory);
        }
    }

    public void setRealNameState(int realNameState) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("g", realNameState);
        editor.apply();
    }

    public void saveFlags(int realNameState, boolean phoneBound, boolean realName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("g", realNameState);
        editor.putBoolean("h", phoneBound);
        editor.putBoolean("i", realName);
        editor.apply();
    }

    /**
     * Stamps the login time in seconds since the epoch, not milliseconds.
     */
    public void saveLastLogin(String token, int userId) {
        long time = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("e", time);
        editor.putString("d", token);
        editor.putInt("c", userId);
        editor.apply();
    }

    public void saveAccount(String account, String password, boolean tryUser) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("a", account);
        // An empty password leaves the previously stored "b" value in place, so re-saving an
        // account without a password does not erase it.
        if (!TextUtils.isEmpty(password)) {
            editor.putString("b", ByteCodec.encodeBytes(password.getBytes()));
        }
        editor.putBoolean("f", tryUser);
        editor.apply();
        // The history entry is written even when the password is empty; saveHistory itself skips
        // an empty account.
        saveHistory(account, password);
    }

    public void setTryUser(boolean tryUser) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("f", tryUser);
        editor.apply();
    }

    public int getRealNameState() {
        return prefs.getInt("g", 0);
    }

    public void setRealName(boolean realName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("i", realName);
        editor.apply();
    }

    public String getAccount() {
        return prefs.getString("a", "");
    }

    public String getToken() {
        return prefs.getString("d", "");
    }

    /**
     * Returns "0" when no user id was ever saved, otherwise the stored int as text.
     */
    public String getUserId() {
        return prefs.contains("c") ? String.valueOf(prefs.getInt("c", 0)) : "0";
    }

    public long getLastLoginTime() {
        return prefs.getLong("e", 0L);
    }

    public boolean isTryUser() {
        return prefs.getBoolean("f", false);
    }

    public boolean isPhoneBound() {
        return prefs.getBoolean("h", false);
    }

    public boolean isRealName() {
        return prefs.getBoolean("i", false);
    }

    /**
     * Empties only the "ui" preferences; entries saved to the history database by saveHistory are
     * not touched here.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
