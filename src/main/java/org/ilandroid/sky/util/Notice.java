package org.ilandroid.sky.util;

import android.net.Uri;

/**
 * The system messages: messageid (one row each), messagebody, and messageuse ("yes" once read).
 */
public class Notice extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://org.ilandroid.sky.util.notice");

	public Notice() {
		super("notice", "CREATE TABLE IF NOT EXISTS notice (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " messageid TEXT UNIQUE, messagebody TEXT, messageuse TEXT)");
	}
}
