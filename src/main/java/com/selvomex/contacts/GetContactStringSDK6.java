package com.selvomex.contacts;

import android.net.Uri;
import android.provider.Contacts;

/**
 * Contact URIs and column names of the old Contacts API (before Android 2.0).
 */
@SuppressWarnings("deprecation")
public class GetContactStringSDK6 {

	public Uri getContactUri() {
		return Contacts.People.CONTENT_URI;
	}

	public String getDisplayName() {
		return Contacts.People.DISPLAY_NAME;
	}

	public String getContactId() {
		return Contacts.People._ID;
	}

	/** The phone rows, each with its number and the person's name. */
	public Uri getContentUri() {
		return Contacts.Phones.CONTENT_URI;
	}

	public String getContacId() {
		return Contacts.Phones.PERSON_ID;
	}

	public String getContacNumber() {
		return Contacts.Phones.NUMBER;
	}

	public String getLookupName() {
		return Contacts.Phones.DISPLAY_NAME;
	}
}
