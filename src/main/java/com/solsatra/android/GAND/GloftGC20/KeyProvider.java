/*
 * A content provider that serves one SQLite table, glshare, through a single URI with the path
 * key. onCreate builds the SharingDatabaseHelper, and each query, insert, update and delete call
 * matches the URI, opens the database through that helper and runs the operation. The three write
 * methods call notifyChange on the request URI, and query registers its cursor on that same URI,
 * so observers of query results hear about later writes. getType reports a directory MIME type for
 * the matched URI.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider {
    private static final int KEY = 1;
    private static final UriMatcher uriMatcher;
    private SharingDatabaseHelper dbHelper;
    
    static {
        Uri.parse("content://com.solsatra.android.GAND.GloftGC20.KeyProvider/key");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Only the exact authority and path key map to code 1. Any other path, including one with
        // a row id appended, yields NO_MATCH and is rejected by every data method.
        uriMatcher.addURI("com.solsatra.android.GAND.GloftGC20.KeyProvider", "key", KEY);
    }
    
    public KeyProvider() {
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        int uriType = uriMatcher.match(uri);
        // Gets a writable database
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriType) {
            case KEY:
                count = db.delete("glshare", where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
        }
        // This is reached only after a successful delete, because an unmatched URI throws before
        // it.
        getContext().getContentResolver().notifyChange(uri, null); /* notify data set changed*/
        return count;
    }

    @Override
    public String getType(Uri arg0) {
        // No default branch, so an unmatched URI returns null instead of throwing.
        String returnval = null;

        switch (uriMatcher.match(arg0)) {
            case KEY:
                returnval = "vnd.android.cursor.dir/mt-key";
                break;
        }

        return returnval;
    }

    @Override
    public Uri insert(Uri uri, ContentValues arg1) {
        // Validate the requested uri
        if (uriMatcher.match(uri) != KEY) {
            throw new IllegalArgumentException("Invalid URI for insert");
        }

        SQLiteDatabase dbhelper = dbHelper.getWritableDatabase();
        long rowID = dbhelper.insert("glshare", null, arg1);
        // SQLiteDatabase.insert returns -1 on failure. A positive id is appended to the request
        // URI, so row 7 is returned as .../key/7.
        if (rowID > 0)
        {
            Uri uri1 = ContentUris.withAppendedId(uri, rowID);
            // Observers are notified on the table URI, not on the new row's URI, so cursors
            // registered by query hear about the insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri1;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; each operation opens the database when it needs it.
        dbHelper = new SharingDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("glshare");
        int i = uriMatcher.match(uri);
        switch (i) {
            case KEY:
                SQLiteDatabase dbhelper = dbHelper.getReadableDatabase();
                cursor = qb.query(dbhelper, projection, selection, selectionArgs,
                        null, null, sortOrder);
                // Binding the cursor to the request URI lets notifyChange calls from the write
                // methods on that URI reach its observers.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

        }
        throw new IllegalArgumentException("Unknown URI");
    }

    @Override
    public int update(Uri uri, ContentValues arg1, String arg2, String[] arg3) {
         int uriType = uriMatcher.match(uri);
        // Gets a writable database
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int nrows = 0;
        switch (uriType) {
            case KEY:
                nrows = db.update("glshare", arg1, arg2, arg3);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        // Observers are notified even when the update matched zero rows.
        getContext().getContentResolver().notifyChange(uri, null); /* notify data set changed*/
        return nrows;
    }
}
