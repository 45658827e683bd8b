/*
 * Stores and reads the login history through the shared DatabaseHelper. save upserts by account,
 * getHistories returns all rows as AccountHistory beans newest first, and deleteAccount removes
 * one account.
 */
package com.q1.sdk.internal.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.q1.sdk.internal.database.DatabaseHelper;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device: one row per account, newest first.
 */
public class AccountHistoryDb {
    private static final AccountHistoryDb instance = new AccountHistoryDb();

    public static AccountHistoryDb getInstance() {
        return instance;
    }

    /**
     * account is the primary key, so CONFLICT_REPLACE replaces an existing row: logging in again
     * updates the password and moves the account to the top by its fresh time.
     */
    public void save(AccountHistory history) {
        ContentValues values = new ContentValues();
        values.put("account", history.getAccount());
        values.put("password", history.getPassword());
        values.put("time", System.currentTimeMillis());
        DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict(AccountHistory.TABLE,
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Only account and password are read, and the cursor closes in finally even if a read throws;
     * an empty table gives an empty list.
     */
    public List<AccountHistory> getHistories() {
        List<AccountHistory> histories = new ArrayList<AccountHistory>();
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query(AccountHistory.TABLE,
                new String[]{"account", "password"}, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                AccountHistory history = new AccountHistory();
                history.setAccount(cursor.getString(0));
                history.setPassword(cursor.getString(1));
                histories.add(history);
            }
        } finally {
            cursor.close();
        }
        return histories;
    }

    /**
     * The account is bound as a parameter; an unknown account deletes nothing.
     */
    public void deleteAccount(String account) {
        DatabaseHelper.getInstance().getWritableDatabase().delete(AccountHistory.TABLE,
                "account = ?", new String[]{account});
    }
}
