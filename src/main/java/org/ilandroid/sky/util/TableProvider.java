package org.ilandroid.sky.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selvomex.tools.DatabaseHelper;

/**
 * A provider over one table of kc2011b.db. DatabaseHelper only creates the table of whoever opens
 * the file first, so each provider creates its own table, if missing, on first use.
 */
abstract class TableProvider extends ContentProvider {
	private final String mTable;
	private final String mCreate;
	private DatabaseHelper mHelper;
	private boolean mTableReady = false;

	TableProvider(String table, String create) {
		mTable = table;
		mCreate = create;
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext(), mCreate, mTable);
		return true;
	}

	private synchronized SQLiteDatabase db() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (!mTableReady) {
			db.execSQL(mCreate);
			mTableReady = true;
		}
		return db;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = db().query(mTable, projection, selection, selectionArgs,
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** A row with the same unique value as a stored one takes its place. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insertWithOnConflict(mTable, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = db().update(mTable, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(mTable, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
