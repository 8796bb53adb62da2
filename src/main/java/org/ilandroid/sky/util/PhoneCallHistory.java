package org.ilandroid.sky.util;

import android.net.Uri;

/**
 * The records list: one row per call or per called number, with its call count.
 */
public class PhoneCallHistory extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://org.ilandroid.sky.util.phonecallhistory");

	public PhoneCallHistory() {
		super("phonecallhistory", "CREATE TABLE IF NOT EXISTS phonecallhistory"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, callname TEXT, callnumber TEXT,"
				+ " calltype TEXT, calltimestamp LONG, calltimelength TEXT, calldistinctnum INTEGER)");
	}
}
