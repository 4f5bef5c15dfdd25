/*
 * Stores recently opened documents in a SQLite table behind a content provider. Its authority is
 * the app's package name plus .recentfiles. Inserts go through replace, and file_path is unique
 * with REPLACE on conflict, so reopening a file swaps its old row for a new one. Each insert and
 * delete notifies the base URI, which every returned cursor watches. The URI argument picks no
 * rows: insert only appends the new row id to it.
 */
package com.tf.thinkdroid.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The recently opened documents: one row per file path, newest first.
 */
public class RecentFilesProvider extends ContentProvider {

    private static final String DB_NAME = "recentfiles.db";

    private static final String TABLE_NAME = "recentfiles";

    private static final String _ID = "_id";
    private static final String NAME = "name";
    private static final String DESC = "description";
    private static final String PATH = "file_path";
    private static final String INTENT = "intent";

    private SQLiteOpenHelper mDbHelper;

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getApplicationContext().getPackageName() + ".recentfiles");
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Example: with no order given, rows with _id 3, 7 and 5 come back as 7, 5, 3, newest
        // first.
        if (sortOrder == null) {
            sortOrder = _ID + " DESC";
        }
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Registering the base URI rather than the query URI ties each cursor to notifyChange, so
        // any insert or delete refreshes it.
        cursor.setNotificationUri(getContext().getContentResolver(), getContentUri(getContext()));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        long rowId = database.replace(TABLE_NAME, null, values);
        // replace returns -1 on failure; nothing is announced then, and the caller gets null.
        if (rowId < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int result = database.delete(TABLE_NAME, selection, selectionArgs);
        // Observers are notified even when no row matched.
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    protected void notifyChange() {
        getContext().getContentResolver().notifyChange(getContentUri(getContext()), null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops SQLite from reusing ids, so a replaced row always gets an id
            // above every earlier one, which the newest-first default order relies on.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NAME + " TEXT, "
                    + DESC + " TEXT, "
                    + PATH + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + INTENT + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
