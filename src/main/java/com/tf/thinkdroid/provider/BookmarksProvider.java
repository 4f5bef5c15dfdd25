/*
 * Stores bookmarks in an SQLite table and exposes them through a content provider whose authority
 * is the app package name plus ".bookmarks". The URI paths all, text and hwp map to codes 1, 2 and
 * 3. For text and hwp that code doubles as the type column value: insert writes it, and query,
 * update and delete filter on it, while all applies no type filter. Each write that changes rows
 * notifies observers of the base content URI, the same URI every query cursor watches. URIs the
 * matcher does not map to one of these codes raise IllegalArgumentException.
 */
package com.tf.thinkdroid.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

public class BookmarksProvider extends ContentProvider {

    /**
     * Database file opened by DatabaseHelper at schema version 1.
     */
    private static final String DB_NAME = "bookmarks.db";

    private static final String TABLE_NAME = "bookmarks";

    private static final String _ID = "_id";
    private static final String NAME = "name";
    private static final String DESC = "desc";
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private static final String OFFSET = "offset";
    private static final String DATE = "date";

    /**
     * Set in onCreate together with the authority, content URI and matcher; all four are null
     * before then.
     */
    private SQLiteOpenHelper mDbHelper;
    private String mAuthority;
    private Uri mContentUri;
    private UriMatcher mUriMatcher;

    /**
     * Codes 2 and 3 are also stored in the type column, so renumbering them would orphan existing
     * rows.
     */
    private static final int CODE_ALL = 1;
    private static final int CODE_TEXT = 2;
    private static final int CODE_HWP = 3;

    @Override
    public boolean onCreate() {
        mAuthority = getContext().getApplicationContext().getPackageName() + ".bookmarks";
        mContentUri = Uri.parse("content://" + mAuthority);

        // The constructor argument is the code for the matcher's root node; the named paths are
        // registered under the authority below.
        mUriMatcher = new UriMatcher(CODE_ALL);
        mUriMatcher.addURI(mAuthority, "all", CODE_ALL);
        mUriMatcher.addURI(mAuthority, "text", CODE_TEXT);
        mUriMatcher.addURI(mAuthority, "hwp", CODE_HWP);

        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        final int code = mUriMatcher.match(uri);
        switch (code) {
            case CODE_ALL:
                break;
            case CODE_TEXT:
            case CODE_HWP:
                // Restricts rows to the matched type, e.g. the hwp path adds bookmarks.type = 3.
                qb.appendWhere(TABLE_NAME + "." + TYPE + " = " + code);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL: " + uri);
        }

        if (sortOrder == null) {
            // name으로 먼저 정렬한 후, 이후 offset
            sortOrder = NAME + ", " + OFFSET;
        }

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null,
                sortOrder, null);
        if (cursor != null) {
            // Ties the cursor to the base URI that notifyChange signals, so writes through any
            // path refresh it.
            cursor.setNotificationUri(getContext().getContentResolver(), mContentUri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri result = null;

        // The copy lets the type be set without altering the caller's values.
        ContentValues values = new ContentValues(initialValues);

        final int code = mUriMatcher.match(uri);
        switch (code) {
            case CODE_ALL:
                break;
            case CODE_TEXT:
            case CODE_HWP:
                // Overrides any type the caller supplied; on the all path the caller's type, or
                // else the column default 0, is kept.
                values.put(TYPE, code);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL: " + uri);
        }

        // The name defaults to the last path component, e.g. path /sdcard/doc/a.hwp gives name
        // a.hwp; with neither name nor path set, new File(null) throws NullPointerException.
        if (!values.containsKey(NAME)) {
            String path = values.getAsString(PATH);
            String name = (new File(path)).getName();
            values.put(NAME, name);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        // The unique (path, offset) constraint ignores conflicts, so inserting an existing
        // bookmark adds no row.
        long rowId = database.insert(TABLE_NAME, null, values);
        // Only a non-negative row id counts as success; the returned URI appends it to the request
        // URI, e.g. row 7 on the hwp path ends in /hwp/7.
        if (rowId >= 0) {
            notifyChange();
            result = ContentUris.withAppendedId(uri, rowId);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = selection;

        final int code = mUriMatcher.match(uri);
        switch (code) {
            case CODE_ALL:
                break;
            case CODE_TEXT:
            case CODE_HWP:
                // The caller's selection is wrapped in parentheses so an OR inside it cannot
                // escape the type filter, e.g. "path = ?" on the text path becomes (path = ?) AND
                // (bookmarks.type = 2).
                if (selection != null && selection.length() > 0) {
                    where = "(" + selection + ") AND (" + TABLE_NAME + "." + TYPE + " = " + code
                            + ")";
                } else {
                    where = TABLE_NAME + "." + TYPE + " = " + code;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL: " + uri);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        // Observers are notified only when at least one row was removed.
        int result = database.delete(TABLE_NAME, where, selectionArgs);
        if (result > 0) {
            notifyChange();
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = selection;

        final int code = mUriMatcher.match(uri);
        switch (code) {
            case CODE_ALL:
                break;
            case CODE_TEXT:
            case CODE_HWP:
                // Same type scoping as delete; a null or empty selection makes the update apply to
                // every row of that type.
                if (selection != null && selection.length() > 0) {
                    where = "(" + selection + ") AND (" + TABLE_NAME + "." + TYPE + " = " + code
                            + ")";
                } else {
                    where = TABLE_NAME + "." + TYPE + " = " + code;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL: " + uri);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int result = database.update(TABLE_NAME, values, where, selectionArgs);

        if (result > 0) {
            notifyChange();
        }
        return result;
    }

    /**
     * Signals the base content URI, the one every cursor from query is registered on, with no
     * observer excluded.
     */
    protected void notifyChange() {
        getContext().getContentResolver().notifyChange(mContentUri, null);
    }

    // ////////////////////////////// inner classes //////////////////////////////

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Version 1 with an empty onUpgrade, so raising the version would leave the existing table
         * as it is.
         */
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // aVoid the same bookmark insertion
            String table = "CREATE TABLE " + TABLE_NAME + " ("
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NAME + " TEXT, "
                    + DESC + " TEXT, "
                    + TYPE + " INTEGER DEFAULT 0, "
                    + PATH + " TEXT, "
                    + OFFSET + " INTEGER DEFAULT -1, "
                    + DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                    + "CONSTRAINT const1 UNIQUE (" + PATH + ", " + OFFSET + ") ON CONFLICT IGNORE"
                    + ");";
            // Defaults: type 0, which matches neither URI code, offset -1, and date set at insert
            // time; a row repeating an existing path and offset is dropped without error.
            db.execSQL(table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
