package com.q1.sdk.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.q1.sdk.internal.database.account.AccountHistoryDb;
import com.q1.sdk.internal.database.bean.AccountHistory;

public class LoginCache {
    private static LoginCache instance = null;
    private SharedPreferences prefs = SdkManager.getInstance().getContext().getSharedPreferences("ui", 0);

    private LoginCache() {

    }

    public static synchronized LoginCache getInstance() {
        if (instance == null) {
            instance = new LoginCache();
        }
        return instance;
    }

    private void saveHistory(String account, String password) {
        if (!TextUtils.isEmpty(account)) {
            AccountHistory accountHistory = new AccountHistory();
            accountHistory.setAccount(account);
            accountHistory.setPassword(password == null ? "" : ByteCodec.encodeBytes(password.getBytes()));
            AccountHistoryDb.getInstance().save(accountHistory);
        }
    }

    public void setState(int state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("g", state);
        editor.apply();
    }

    public void saveFlags(int state, boolean hintShown, boolean autoLogin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("g", state);
        editor.putBoolean("h", hintShown);
        editor.putBoolean("i", autoLogin);
        editor.apply();
    }

    public void saveLastLogin(String loginName, int loginType) {
        long time = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("e", time);
        editor.putString("d", loginName);
        editor.putInt("c", loginType);
        editor.apply();
    }

    public void saveAccount(String account, String password, boolean rememberPassword) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("a", account);
        if (!TextUtils.isEmpty(password)) {
            editor.putString("b", ByteCodec.encodeBytes(password.getBytes()));
        }
        editor.putBoolean("f", rememberPassword);
        editor.apply();
        saveHistory(account, password);
    }

    public void setRememberPassword(boolean rememberPassword) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("f", rememberPassword);
        editor.apply();
    }

    public int getState() {
        return prefs.getInt("g", 0);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("i", isAutoLogin);
        editor.apply();
    }

    public String getAccount() {
        return prefs.getString("a", "");
    }

    public String getLastLoginName() {
        return prefs.getString("d", "");
    }

    public String getLastLoginCode() {
        return prefs.contains("c") ? String.valueOf(prefs.getInt("c", 0)) : "0";
    }

    public long getLastLoginTime() {
        return prefs.getLong("e", 0L);
    }

    public boolean isRememberPassword() {
        return prefs.getBoolean("f", false);
    }

    public boolean isHintShown() {
        return prefs.getBoolean("h", false);
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("i", false);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
