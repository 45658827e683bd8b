/*
 * Bean for one account_history row, with static helpers that create the table and rebuild it on
 * upgrade.
 */
package com.q1.sdk.internal.database.bean;

import android.database.sqlite.SQLiteDatabase;

/**
 * An account that logged in on this device, with its encoded password.
 */
public class AccountHistory {
    public static final String TABLE = "account_history";

    private String account;
    private String password;

    /**
     * IF NOT EXISTS makes a call on an existing table do nothing.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
    }

    /**
     * Any version change drops the table and recreates it empty, losing all saved accounts; the
     * version numbers are not read.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        createTable(db);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
