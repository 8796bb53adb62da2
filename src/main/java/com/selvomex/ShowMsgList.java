/*
 * Queries the notice rows newest first and shows each messagebody. A tap sends that row's
 * messageid and messagebody to SystemBrocastInfo as the id and title extras.
 */
package com.selvomex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import org.ilandroid.sky.util.Notice;

/**
 * The stored system messages, opened from the notification; picking one shows it in
 * SystemBrocastInfo.
 */
public class ShowMsgList extends ListActivity {
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The _id desc order puts the most recently inserted row on top. managedQuery lets the
		// activity handle the cursor across its lifecycle.
		mCursor = managedQuery(Notice.CONTENT_URI, null, null, null, "_id desc");
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
				mCursor, new String[] { "messagebody" }, new int[] { android.R.id.text1 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter lists rows in cursor order, so the tapped list position is also the cursor
		// position.
		mCursor.moveToPosition(position);
		Intent intent = new Intent(this, SystemBrocastInfo.class);
		intent.putExtra("id", mCursor.getString(mCursor.getColumnIndexOrThrow("messageid")));
		intent.putExtra("title", mCursor.getString(mCursor.getColumnIndexOrThrow("messagebody")));
		startActivity(intent);
	}
}
