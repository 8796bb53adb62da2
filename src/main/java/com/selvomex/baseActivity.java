/*
 * Base activity with helpers for a local call-record table, kccallrecord, and a contact-name
 * lookup. OpenDatabase must run before the Record methods, because they all use mSQLiteDatabase.
 * Each of those methods catches its exception and only prints it. getPeople takes its URI and
 * column names from protected fields that subclasses fill in. QueryAllPhoneCallList and
 * saveAllCallLogRecord send the same broadcast.
 */
package com.selvomex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.selvomex.tools.DatabaseHelper;
import com.selvomex.tools.Log;
import com.selvomex.tools.SingleCallInfo;

public class baseActivity extends Activity {
	public final String TAG = "baseActivity";
	public Context mContext = this;
	/**
	 * getPeople reads these fields as the contact URI and column names. They start as null and
	 * must be set before it is called.
	 */
	protected Uri ScontactUri = null;
	protected String Sdisplayname = null;
	protected String SContactsiD = null;
	protected Uri SCONTENT_URI = null;
	protected String SCONTACT_ID = null;
	protected String SNUMBER = null;
	protected String SLookupname = null;
	private DatabaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	public static final String TABLE_NAME = "kccallrecord";
	public static final String CALLNAME = "callname";
	public static final String CALLLNUMBER = "callnumber";
	public static final String CALLTYPE = "calltype";
	public static final String CALLTIMELLENGTH = "calltimelength";
	public static final String CALLTIMESTAMP = "calltimestamp";
	public static final String CALLDISTINCTNUM = "calldistinctnum";
	/**
	 * The LONG columns get SQLite numeric affinity. Rows have no uniqueness rule besides ID, so
	 * identical calls can be stored more than once.
	 */
	private static final String CREAT_TABLE = "CREATE TABLE if not exists "
			+ TABLE_NAME + " (ID INTEGER PRIMARY KEY autoincrement ,"
			+ CALLNAME + " TEXT , " + CALLLNUMBER + " TEXT , " + CALLTYPE
			+ " TEXT , " + CALLTIMESTAMP + " LONG , " + CALLTIMELLENGTH
			+ " LONG , " + CALLDISTINCTNUM + " INTEGER );";

	/**
	 * If opening fails, mSQLiteDatabase stays null. Later Record calls then throw inside their own
	 * try blocks and only print.
	 */
	public void OpenDatabase() {
		Log.i(TAG, "OpenDatabase ok222");
		try {
			mDatabaseHelper = new DatabaseHelper(mContext, CREAT_TABLE,
					TABLE_NAME);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			Log.i(TAG, "OpenDatabase ok");
		} catch (Exception e) {
			Log.i(TAG, "OpenDatabase fail");
			e.printStackTrace();
		}
	}

	/**
	 * The reference is kept after closing, so OpenDatabase is needed before further use.
	 */
	public void CloseDatabase() {
		try {
			mSQLiteDatabase.close();
			Log.i(TAG, "CloseDatabase ok");
		} catch (Exception e) {
			Log.i(TAG, "CloseDatabase fail");
			e.printStackTrace();
		}

	}

	/**
	 * Once the table exists, further calls change nothing.
	 */
	public void OpenOrCreatTable() {
		try {
			Log.i(TAG, "creat msql=" + CREAT_TABLE);
			mSQLiteDatabase.execSQL(CREAT_TABLE);
		} catch (SQLException e) {
			Log.e(TAG, "Creat exception");
			e.printStackTrace();
		}
	}

	/**
	 * Returns rows newest first, or null if the query throws. The caller owns the cursor and must
	 * close it.
	 */
	public Cursor RecordQueryAll() {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY "
					+ CALLTIMESTAMP + " DESC";
			cursor = mSQLiteDatabase.rawQuery(sql, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Deletes every row with that number. A null argument becomes the text "null" and matches only
	 * that literal.
	 */
	public void RecordDeleteNumber(String selectNumber) {
		String whereClause = CALLLNUMBER + "=?";
		try {
			mSQLiteDatabase.delete(TABLE_NAME, whereClause,
					new String[] { String.valueOf(selectNumber) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the drop, OpenOrCreatTable must run before any other Record call.
	 */
	public void RecordDelettTable() {
		try {
			String sql = "drop table " + TABLE_NAME;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are matched by calltimestamp alone, so every row with the same timestamp is
	 * overwritten. The number is written directly into the where clause.
	 */
	public void RecordUpdate(SingleCallInfo mRecord) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			cv.put(CALLDISTINCTNUM, mRecord.calldistinctnum);
			String whereClause = CALLTIMESTAMP + "=" + mRecord.calltimestamp;
			Log.i(TAG, "update whereClause=" + whereClause);
			mSQLiteDatabase.update(TABLE_NAME, cv, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * insert returns -1 on failure. The record is then written over any row with the same
	 * timestamp instead.
	 */
	public void RecordInsert(SingleCallInfo mRecord) {

		try {
			ContentValues cv = new ContentValues();
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			cv.put(CALLDISTINCTNUM, mRecord.calldistinctnum);
			Log.i(TAG, "add ContentValues");
			if (-1 == mSQLiteDatabase.insert(TABLE_NAME, null, cv)) {
				RecordUpdate(mRecord);
			}
			Log.i(TAG, "RecordInsert " + mRecord.callName + "xxxxxxxx ok");
		} catch (Exception e) {
			Log.i(TAG, "RecordInsert " + mRecord.callName + "yyyyyyyy fail");
			e.printStackTrace();
		}

	}

	public void RecordDelete(SingleCallInfo mRecord) {

		String whereClause = CALLLNUMBER + "=?";
		try {
			mSQLiteDatabase.delete(TABLE_NAME, whereClause,
					new String[] { String.valueOf(mRecord.callNumber) });
			Log.i(TAG, "RecordDelete " + mRecord.callName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number itself when the cursor is null or empty. When several contacts match, the
	 * loop keeps the last row's name; for example, two contacts sharing a number yield the second
	 * one's name.
	 */
	public String getPeople(String mNumber) {
		String name = mNumber;
		String[] projection = { SLookupname, SNUMBER };
		Cursor cursor = getContentResolver().query(SCONTENT_URI, // 联系人的Uri
				projection, // 查询的列 String
				SNUMBER + " = ?", // 查询的条件
				new String[] { String.valueOf(mNumber) }, // 查询条件的参数
				null); // 排序方式

		if (cursor != null) {

			Log.d(TAG, "getPeople cursor.getCount() = " + cursor.getCount());

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// 获取联系人的姓名
				int nameFieldColumnIndex = cursor.getColumnIndex(Sdisplayname);
				name = cursor.getString(nameFieldColumnIndex);
				Log.i(TAG, name + " .... " + nameFieldColumnIndex);
			}
			cursor.close();
		} else {
			Log.d(TAG, "getPeople null");

		}
		return name;
	}

	/**
	 * Sends the same broadcast action as saveAllCallLogRecord.
	 */
	public void QueryAllPhoneCallList() {
		Intent intent = new Intent("INTENAL_ACTION_PhoneCallRecord");
		this.sendBroadcast(intent);
	}

	/**
	 * Returns call-log rows with a date strictly after time, in milliseconds since the epoch, in
	 * ascending date order. The caller closes the cursor.
	 */
	public Cursor getCallLogCursor(long time) {
		return getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				"date>?", new String[] { String.valueOf(time) }, "date");
	}

	public void saveAllCallLogRecord() {// 手动开始查询所有通话记录
		Intent intent = new Intent("INTENAL_ACTION_PhoneCallRecord");
		this.sendBroadcast(intent);
	}


}
