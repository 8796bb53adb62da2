/*
 * Keeps one account's phone-card, login and call fields in public fields and copies them to and
 * from the app's private SharedPreferences file named by Resource.PREFS_NAME. Each save method
 * writes the current field values to fixed keys and commits. Each load method reads keys back. So
 * fields must be assigned before a save, and loadUserInfo must run before the fields are read.
 * hasAccount checks the stored login without an instance, and setUserinfoNull blanks the login
 * keys that both hasAccount and loadUserInfo read.
 */
package com.selvomex.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvomex.settings.Resource;

public class UserInfo {

	private static String TAG = "UserInfo";

	/**
	 * phonesid, validityTime and calldisp have no initializer, so they are null until assigned;
	 * saveSid, saveValidityTime and saveCalldisp write whatever they hold at call time.
	 */
	public String phonecard_number = "", phonecard_imsi = "",
			id_of_kc = "",phonesid,validityTime,calldisp;

	public String password_of_kc = "";

	/**
	 * Stored as a long under PREFS_LAST_CALLRECORD by saveLastcallTIme and read back by
	 * loadUserInfo, which gives 0 when the key is absent.
	 */
	public long lastcall = 0;

	/**
	 * Nothing in this class assigns returncode; tostring only logs it, so it shows -999 until
	 * other code sets it.
	 */
	public int returncode = -999;

	/**
	 * No save or load method here touches answer, so every new instance starts with an empty
	 * string.
	 */
	public String answer = "";

	/**
	 * Logs number, IMSI, id and returncode, leaving the password out of the log.
	 */
	public void tostring() {
		Log.i(TAG, "phonecard_number=" + phonecard_number
				+ " ,phonecard_imsi=" + phonecard_imsi + " ,id_of_kc="
				+ id_of_kc + " ,returncode=" + returncode);
	}
	
	/**
	 * Reads the stored id and password straight from preferences; both must exist and be longer
	 * than two characters, so "ab" fails and "abc" passes, and the empty strings written by
	 * setUserinfoNull count as no account.
	 */
	public static boolean hasAccount(Context context){
		boolean isLogin = false;		
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		String id_of_kc = settings.getString(Resource.PREFS_ID_OF_KC, null);
		String password_of_kc = settings.getString(Resource.PREFS_PASSWORD_OF_KC, null);
		if (id_of_kc != null && password_of_kc != null 
				&&id_of_kc.length()>2
				&&password_of_kc.length()>2) {
			isLogin = true;
		}
		return  isLogin;
	}

	public String loadCallDisp(Context context){
		// Returns an empty string only for a null context; if the key was never saved, the null
		// default of getString makes the result null.
		String calldisp = "";
		if (context == null) {
			return calldisp;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		calldisp = settings.getString(Resource.PREFS_CALLDISP, null);
		return calldisp;
	}
	public String loadSid(Context context) {
		// Same null-context and missing-key results as loadCallDisp, under the Resource.mobilesid
		// key that saveSid writes.
		String sid = "";
		if (context == null) {
			return sid;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		sid = settings.getString(Resource.mobilesid, null);
		return sid;
	}
	/**
	 * commit writes to storage before returning; its boolean result is not checked here or in the
	 * other save methods.
	 */
	public void saveSid(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(Resource.mobilesid, this.phonesid);      
		editor.commit();
	}
	public void saveCalldisp(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(Resource.PREFS_CALLDISP, this.calldisp);      
		editor.commit();
	}
	public void saveValidityTime(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(Resource.PREFS_VALIDITY_TIME, this.validityTime);      
		editor.commit();
	}
	public String loadValidityTime(Context context) {
		String validityTime = "";
		if (context == null) {
			return validityTime;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		validityTime = settings.getString(Resource.PREFS_VALIDITY_TIME, null);
		return validityTime;
	}
	
	/**
	 * Saves only the IMSI, number, id and password; lastcall, sid, call display and validity time
	 * each need their own save call.
	 */
	public void saveUserInfo(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_PHONECARD_IMSI, phonecard_imsi);
		editor.putString(Resource.PREFS_PHONECARD_NUMBER,
				phonecard_number);
		editor.putString(Resource.PREFS_ID_OF_KC, id_of_kc);
		editor.putString(Resource.PREFS_PASSWORD_OF_KC,
				password_of_kc);
		
		editor.commit();
	}
	
	public void saveLastcallTIme(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(Resource.PREFS_LAST_CALLRECORD, lastcall);
		editor.commit();
	}
	
	/**
	 * Writes empty strings instead of removing the keys, so a later loadUserInfo yields "" rather
	 * than null for the IMSI and number, and hasAccount returns false.
	 */
	public void setUserinfoNull(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_PHONECARD_IMSI, "");
		editor.putString(Resource.PREFS_PHONECARD_NUMBER,
				"");
		editor.putString(Resource.PREFS_ID_OF_KC, "");
		editor.putString(Resource.PREFS_PASSWORD_OF_KC,
				"");
		
		editor.commit();
	}
	
	/**
	 * Changes only the stored number; this instance's phonecard_number keeps its old value until
	 * loadUserInfo runs again.
	 */
	public void saveNewPhoneNumber(Context context,  String Newphone) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_PHONECARD_NUMBER,
				Newphone);
		
		editor.commit();
	}

	public void loadUserInfo(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences(
				Resource.PREFS_NAME, Context.MODE_PRIVATE);
		// The IMSI and number default to null when missing, while id and password default to an
		// empty string.
		phonecard_imsi = settings.getString(Resource.PREFS_PHONECARD_IMSI,
				null);
		phonecard_number = settings.getString(
				Resource.PREFS_PHONECARD_NUMBER, null);
		id_of_kc = settings.getString(Resource.PREFS_ID_OF_KC, "");
		password_of_kc = settings.getString(
				Resource.PREFS_PASSWORD_OF_KC, "");
		lastcall = settings.getLong(
				Resource.PREFS_LAST_CALLRECORD, 0);
		Log.i(TAG, "loadUserInfo lastcall="+lastcall);
		// Trims only values that are not null, so a missing IMSI or number stays null after
		// loading.
		if (phonecard_imsi != null) {
			phonecard_imsi = phonecard_imsi.trim();
		}
		if (phonecard_number != null) {
			phonecard_number = phonecard_number.trim();
		}
		if (id_of_kc != null) {
			id_of_kc = id_of_kc.trim();
		}
		if (password_of_kc != null) {
			password_of_kc = password_of_kc.trim();
		}

		tostring();
	}

}
