package com.selvomex.contacts;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Contact URIs and column names of ContactsContract (Android 2.0 and later).
 */
public class GetContactStringSDK7 {

	public Uri getContactUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	public String getDisplayName() {
		return ContactsContract.Contacts.DISPLAY_NAME;
	}

	public String getContactId() {
		return ContactsContract.Contacts._ID;
	}

	/** The phone rows, each with its number and the contact's name. */
	public Uri getContentUri() {
		return Phone.CONTENT_URI;
	}

	public String getContacId() {
		return Phone.CONTACT_ID;
	}

	public String getContacNumber() {
		return Phone.NUMBER;
	}

	public String getLookupName() {
		return Phone.DISPLAY_NAME;
	}
}
