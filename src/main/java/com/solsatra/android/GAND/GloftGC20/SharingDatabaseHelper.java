package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database solsatra_sharing, version 1, holds one key/value table with unique keys.
 */
public final class SharingDatabaseHelper extends SQLiteOpenHelper {
    public SharingDatabaseHelper(Context context) {
        super(context, "solsatra_sharing", null, 1);
    }

    /**
     * key is the primary key, so a second row with the same key is rejected unless the insert
     * replaces it; value may not be null.
     */
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table glshare (key text primary key, value text not null);");
    }

    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so all stored pairs are lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS glshare");
        this.onCreate(sqLiteDatabase);
    }
}
