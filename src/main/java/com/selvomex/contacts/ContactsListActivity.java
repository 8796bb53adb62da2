/*
 * Reads every phone row's name and number and tags each row with a first letter. The rows are
 * sorted by that letter and handed to the grouped adapter. A contact with two numbers gives two
 * entries.
 */
package com.selvomex.contacts;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selvomex.R;
import com.selvomex.phone.CallScreenActivity;
import com.selvomex.tools.ComparatorGroup1PinYin;
import com.selvomex.tools.StringUtil;
import com.selvomex.ui.ContactListAdapter2;
import com.selvomex.ui.MainListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts tab: every phone row of the address book, sorted and grouped by the first letter
 * of the name (the pinyin initial for a Chinese name). A tap calls the number once logged in.
 */
public class ContactsListActivity extends ListActivity {
	private final String ITEM_NAME = "name";
	private final String ITEM_LETTER = "letter";
	private final String ITEM_NUMBER = "number";
	/**
	 * Filled once in onCreate and then kept in sorted order. A tapped list position indexes
	 * straight into it.
	 */
	private List<Map<String, String>> mContacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetContactStringSDK7 names = new GetContactStringSDK7();
		// The projection order fixes the column indexes read below: 0 is the name and 1 is the
		// number.
		Cursor cursor = getContentResolver().query(names.getContentUri(),
				new String[] { names.getLookupName(), names.getContacNumber() },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				String name = cursor.getString(0);
				item.put(ITEM_NAME, name);
				item.put(ITEM_NUMBER, cursor.getString(1));
				// A null or blank name still gets the letter "#", so every entry has a key to sort
				// and group by.
				item.put(ITEM_LETTER, StringUtil.getFirstLetter(name));
				mContacts.add(item);
			}
			cursor.close();
		}
		// This sort must run before the adapter is built, because taps look up mContacts by the
		// adapter's positions.
		Collections.sort(mContacts, new ComparatorGroup1PinYin(ITEM_LETTER));
		setListAdapter(new ContactListAdapter2(this, R.layout.contact_list_item,
				new String[] { ITEM_NAME, ITEM_LETTER }, mContacts));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is built here only to run CheckUser. When CheckUser returns false, the tap
		// does nothing.
		if (new MainListAdapter(this, null, null, 2).CheckUser()) {
			Intent intent = new Intent(this, CallScreenActivity.class);
			intent.putExtra("called_num", mContacts.get(position).get(ITEM_NUMBER));
			startActivity(intent);
		}
	}
}
