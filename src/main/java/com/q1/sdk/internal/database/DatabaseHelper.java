/*
 * Gives the SDK one lazily created SQLite open helper for its local database, built from the
 * context held by SdkManager. Creating and upgrading the schema are both handed to AccountHistory,
 * which owns its table.
 */
package com.q1.sdk.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.database.bean.AccountHistory;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "h.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the
     * next open.
     */
    private static final int DB_VERSION = 1;

    /**
     * Volatile is needed for the double-checked locking below, so other threads never see a partly
     * built helper.
     */
    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // SdkManager must already hold a context before the first call, since the
                    // helper keeps whatever it returns.
                    instance = new DatabaseHelper(SdkManager.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AccountHistory.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AccountHistory.upgradeTable(db, oldVersion, newVersion);
    }
}
