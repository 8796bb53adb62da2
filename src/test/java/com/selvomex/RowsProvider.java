/*
 * Serves one in-memory SQLite table whose columns cover both contact phone rows (display_name,
 * data1) and call log rows (number, name, date, type, duration), so the same class can be
 * registered under either authority. The URI is ignored: queries and inserts go straight to the
 * table, while update and delete change nothing and report zero rows.
 */
package com.selvomex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** A phone's address book or call log for the tests: rows of an in-memory table. */
public class RowsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens a database that lives only in memory and goes away with this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                + " number TEXT, name TEXT, date INTEGER, type INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("rows", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("rows", null, values);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
