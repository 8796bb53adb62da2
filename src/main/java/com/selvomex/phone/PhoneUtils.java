/*
 * Answers the ringing call through TelecomManager. A SecurityException is logged rather than
 * thrown, so the caller carries on.
 */
package com.selvomex.phone;

import android.content.Context;
import android.telecom.TelecomManager;

import com.selvomex.tools.Log;

public class PhoneUtils {

	/** Answers the ringing call through TelecomManager. */
	public static void answerRingingCall(Context context) {
		TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		try {
			telecom.acceptRingingCall();
		} catch (SecurityException e) {
			Log.e("PhoneUtils", "no permission to answer: " + e.getMessage());
		}
	}
}
