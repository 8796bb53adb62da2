package com.selvomex.tools;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * The SMS-store observer that SplashActivity holds and unregisters.
 */
public class SMSObserver extends ContentObserver {

	public SMSObserver(Handler handler) {
		super(handler);
	}
}
