/*
 * Static helpers for reading phone identity, checking number formats, storing two text values in
 * preferences, and copying new system call-log entries into the PhoneCallHistory provider.
 * initCallLogData reads the last synced call time from UserInfo, queries only newer calls sorted
 * by date, and inserts each one with at least three digits. It then saves the newest timestamp
 * seen and broadcasts two actions so listeners can reload.
 */
package or.ilandroid.kc.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.selvomex.settings.Resource;
import com.selvomex.tools.Log;
import com.selvomex.tools.SingleCallInfo;
import com.selvomex.tools.UserInfo;

import org.ilandroid.sky.util.PhoneCallHistory;

public class Util {

	private static final String TAG = "Util";

    private static String REG_EXP = "[0-9]*";

	public static String generateSID() {
		Log.i(TAG, "Entering Util.generateSID()...");
		
		// Math.random() is below 1, so the product is below 10000 and rounding gives 1000 to
		// 10000; the suffix follows the mark and the millisecond clock.
		long tempLong = Math.round(Math.random() * 9000D + 1000D);
		String sId = Resource.AUTO_REG_MARK
				+ System.currentTimeMillis() + tempLong;
		Log.i(TAG, "=========sid===========" + sId);
		return sId;
	}
	
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = tm.getSubscriberId();
		
		Log.i(TAG, "=========imsi===========" + imsi);
		
		// A missing subscriber id is returned as "" so callers never get null.
		return imsi == null ? "" : imsi;
	}
	
	public static String getValidPhoneNumber(Context mContext, String tempStr) {
		Log.i(TAG, "Entering Util.getValidPhoneNumber(Context context,String tempStr)...");

		if (validate(tempStr)) {
			return tempStr;
		} else {
			return null;
		}
	}

    private static boolean validate(String ss) {
		// An empty string or one over 24 characters fails; otherwise matches needs the whole
		// string to be digits, e.g. "12345" passes and "123-45" fails.
		return "".equals(ss) ? false : ss.length() > 24 ? false : ss.matches(REG_EXP);
	}
	
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	public static void removeFavourableInfo(Context context) {
		Log.i(TAG, "Entering UserInfo.removeFavourableInfo()...");

		// Each info type keeps one "content" key in its own prefs file, and the getters return ""
		// when it is absent.
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME_FAVOURABLE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("content");
		editor.commit();
	}
	
	public static void saveFavourableInfo(Context context,String content) {
		Log.i(TAG, "Entering UserInfo.saveFavourableInfo(Context context, String content)...");

		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME_FAVOURABLE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("content", content);
		editor.commit();
	}
	
	public static String getFavourableInfo(Context context) {
		Log.i(TAG, "Entering Util.getFavourableInfo(Context context)...");

		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME_FAVOURABLE_INFO, Context.MODE_PRIVATE);
		return settings.getString("content", "");
				
	}
	
	public static void removePayInfo(Context context) {
		Log.i(TAG, "Entering Util.removePayInfo(Context mContext)...");

		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME_PAY_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("content");
		editor.commit();
	}

	public static void savePayInfo(Context context, String string) {
		Log.i(TAG, "Entering UserInfo.savePayInfo(Context mContext, String string)...");

		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME_PAY_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("content", string);
		editor.commit();
	}
	
	public static String getPayInfo(Context context) {
		Log.i(TAG, "Entering Util.getFavourableInfo(Context context)...");

		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME_PAY_INFO, Context.MODE_PRIVATE);
		return settings.getString("content", "");
				
	}
	
	public static Cursor getCallLogCursor(Context context,long finishLoadTime)
	{
		 // Selects calls strictly newer than the given time, sorted ascending by date, so the last
		 // row read is the newest.
		 return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
	                 "date>?", new String[] { String.valueOf(finishLoadTime)}, CallLog.Calls.DATE);
	}
	
	public static void initCallLogData(Context context){
		
		Log.i(TAG, "Entering Util.initCallLogData()...");

		  UserInfo mUserInfo=new UserInfo();
			mUserInfo.loadUserInfo(context);
		  //获取上次上传通话记录的时间
			long finishLoadTime=mUserInfo.lastcall;
		
		 Cursor mCursor = Util.getCallLogCursor(context, finishLoadTime);
		 // On an empty result the cursor is already past the end and the loop body never runs.
		 mCursor.moveToFirst();
		 
		 String callTime;
		 String callName;
		 String callNum;
		 String cType;
		 
		long getStarttime=0;
		

		while (!mCursor.isAfterLast()) {
			
			 callName=mCursor.getString(mCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
			 callNum=mCursor.getString(mCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
			 callTime=mCursor.getString(mCursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
			 cType =mCursor.getString(mCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
		
			//只保留号码中的数字
			if(callNum!=null && callNum.length()>0){
				// Keeps digits only, e.g. "+1 (555) 010" becomes "1555010".
				callNum=callNum.replaceAll("[^0-9]","");
			}
			
		    // Numbers with fewer than three digits after stripping are skipped but still advance
		    // the cursor.
		    if(callNum != null && callNum.length()>=3)
		    {
		   SingleCallInfo mSingleCallInfo=new SingleCallInfo();
		
		   mSingleCallInfo.callNumber = callNum;
		   // Calls without a cached contact name use the number as the name.
		   mSingleCallInfo.callName   = (callName==null?callNum:callName);
		   
		   
		   try {
			   // If the date cannot be parsed, calltimestamp keeps whatever value SingleCallInfo
			   // starts with.
			   mSingleCallInfo.calltimestamp = Long.valueOf(callTime);
			  } catch (Exception e) {
			  
			 }
		   mSingleCallInfo.calltimelength = "222";
		   
		   mSingleCallInfo.ctype = cType;
		   
		   // Because rows arrive in ascending date order, this ends holding the newest inserted
		   // call's time.
		   getStarttime=mSingleCallInfo.calltimestamp;
		   
          ContentValues cv = new ContentValues();   
          cv.put("calltimestamp", mSingleCallInfo.calltimestamp);  
          cv.put("callname", mSingleCallInfo.callName);    
          cv.put("callnumber", mSingleCallInfo.callNumber);  
          cv.put("calltimelength", mSingleCallInfo.calltimelength);  
          cv.put("calltype", mSingleCallInfo.ctype); 
          cv.put("calldistinctnum", mSingleCallInfo.calldistinctnum);
          
          Log.i(TAG, "ready to add a record");
          context.getContentResolver().insert(PhoneCallHistory.CONTENT_URI, cv);
         
          Log.i(TAG, "success to add a record");

		    }
           
		 mCursor.moveToNext();
        } 
		
		mCursor.close();
		
		// The saved time only moves forward, so an empty batch or one with all rows skipped leaves
		// it unchanged.
		if(getStarttime>mUserInfo.lastcall){
			   mUserInfo.lastcall=getStarttime;
			   mUserInfo.saveLastcallTIme(context);
		}
		
		// Both broadcasts are sent on every run, even when nothing was inserted.
		Intent intent2=new Intent("INTENAL_ACTION_PhoneCallRecord"); 
		context.sendBroadcast(intent2);
		
		Intent intent=new Intent("ACTION_LOADED_CALLLOG_COMPLETED"); 
		context.sendBroadcast(intent);
		        
	}
	
	


	/**
	 * Numbers starting 13, 14, 15 or 18 must be exactly 11 characters long. Other numbers starting
	 * with 0 pass when they are at least four characters long and either begin with two zeros or
	 * are 10 to 12 characters long. A "+86" prefix is removed and the rest is checked again.
	 */
	public static boolean checkPhone(final String phoneNum)
	{
		
		if(!phoneNum.startsWith("18") && !phoneNum.startsWith("15") && !phoneNum.startsWith("13") && !phoneNum.startsWith("14"))
		{
			if(phoneNum.startsWith("0") && phoneNum.length()>=4)
			{
				if(phoneNum.charAt(1)==phoneNum.charAt(0)) return true;
				
				if(phoneNum.length()>=10 && phoneNum.length()<=12) return true;
			}
			
			//+86
			if(phoneNum.startsWith("+86") || phoneNum.startsWith("+860"))
			{
				// Three characters are removed for both prefixes, so "+860..." is rechecked as
				// "0...", e.g. "+8613000000000" becomes "13000000000" and passes with 11
				// characters.
				return checkPhone(phoneNum.substring(3));
			}
		
			return false;
		}
		
		return phoneNum.length()==11;
    	
    }
	
}
