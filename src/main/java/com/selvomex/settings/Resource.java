/*
 * Holds app-wide settings as public static fields that any caller can read or write, plus helpers
 * that use them. appendJsonAction adds action/total pairs to the shared allJsonArrayObject.
 * convertDate compares a "yyyy-MM-dd HH:mm:ss" timestamp with the current time. setNotiTitle
 * passes ICONVIPDATE to convertDate to choose an activity title.
 */
package com.selvomex.settings;

import android.app.Activity;

import com.selvomex.json.me.JSONArray;
import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Resource {
	/**
	 * Shared by all callers; each appendJsonAction call adds one entry, and nothing here clears
	 * it.
	 */
	public static JSONArray  allJsonArrayObject = new JSONArray();
	/**
	 * Appends {"A": action, "T": tatol} to allJsonArrayObject; if a put throws JSONException, the
	 * stack trace is printed and the entry is not appended.
	 */
	public static void appendJsonAction(int action,long tatol)
	{
		try {
			JSONObject jsonObject =  new JSONObject();
			jsonObject.put("A", action);
			jsonObject.put("T", tatol);
			allJsonArrayObject.put(jsonObject);
		} catch (JSONException  e) {
			e.printStackTrace();
		}
	}
	public static final String product = "rm";
	public static String brandid = "rm";
	public static String model = "";
	public static String relesase = "";
	

	
    public static boolean bWifiConnected=false;
    public static boolean isProxy=false;
    public static String proxyHost="";
    /**
     * Starts at -1, outside the valid port range, until a real port is assigned.
     */
    public static int proxyPort=-1;
    
    public static String ICONVIPDATE="";
    public static String loginmsg="";
   	public static String PREFS_NAME = "PREFS_KC2011";
	public static String PREFS_PHONECARD_IMSI = "PREFS_PHONE_IMSI";
	public static String PREFS_PHONECARD_NUMBER = "PREFS_PHONE_NUMBER";
	public static String PREFS_ID_OF_KC = "PREFS_ID_OF_KC";
	public static String PREFS_PASSWORD_OF_KC = "PREFS_PASSWORD_OF_KC";
	public static String PREFS_LAST_CALLRECORD = "PREFS_LAST_CALLRECOR";
	public static String PREFS_VIP_BIAOSHI = "PREFS_VIP_BIAOSHI";
	public static String PREFS_VIP_VLAUES = "PREFS_VIP_VLAUES";
	public static String key = "YOUR_KEY_HERE";
	
	public static String v="2.8.1";
	public static String pv="Android";
	public static String invite="123456";
	public static String needshownotices="yes";
	public static String update_info="";
	public static String RupdateUrl="";
	public static String actionService="com.selvomex.count.action";
	public static String RserviceNumber="";
	public static String GnumberAddress="";
    public static String SMSSERVICESPHONE="";
    public static String kctag="rm";
    public static String inComingPhoneNumber="";
    public static String validity="";
    public static String uri_prefix="http://mobile.service.example:2011/";
    public static String app_hint="rm提示";
    public static String app_myname="rm";
	public static String PREFS_VALIDITY_TIME = "prefs_validity_time";
	
	public static String msgBodyId = "1";
	public static String AUTO_REG_MARK = "z";
	public static String PREFS_CALLDISP="0";
	public static int phonecalltype=0;
	public static boolean iswapautofinished = true;//wap --》wifi
    public static boolean defaultWifi = true;
    public static boolean defaultAPNIsCmwap=true;
    public static boolean is3Gwap=false;
	public static boolean bTest=false;
	public static int TEXT_SIZE_LARGE;
	public static int TEXT_SIZE_SMALL;
	public static int TEXT_SIZE_DEFAULT=18;
	public static int	nDisplayWidth=0;
	public static int nDisplayHeight=0;
	public static boolean bHaveEnter=false;
	/**
	 * Density levels ordered from low to high; screenDensity holds one of them and defaults to
	 * DENSITY_HDPI (2).
	 */
	public  static final int DENSITY_LDPI 		= 0;
	public  static final int DENSITY_MDPI 		= 1;
	public  static final int DENSITY_HDPI 		= 2;
	public static int screenDensity= DENSITY_HDPI;
	public static String mobilesid="";
	 
	public static String PREFS_NAME_FAVOURABLE_INFO="PREFS_FAVOURABLE_INFO";
	public static String PREFS_NAME_PAY_INFO="PREFS_PAY_INFO";
	
	public static final String KEY_REGISTER_DAY="register_on_which_day";
	public static final String KEY_REGISTER_TIMES="register_times";
	public static final String KEY_REGISTER_SID="register_on_sid";

	public static final String PREFS_NAME1="REGISTER_TIMES_FILE";
	
	
	/**
	 * Returns true only if the current time is strictly later than date, compared to the second;
	 * equal times give false.
	 */
	public static boolean convertDate(final String date) {//参数 "2010-01-14 14:59:59"，与当前日期比较，如果当前日期大，则返回true
		Date date1 = null;
		Date date2 = null;
		String date_str = null;

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting the current time and parsing it back drops the milliseconds, so both dates
		// hold whole seconds only.
		date_str = f.format(new Date(System.currentTimeMillis()));
		try {
			date1 = f.parse(date_str);// 当前日期
			date2 = f.parse(date);// 截止日期
		} catch (Exception e) {

		}

		// getYear counts from 1900 and getMonth from 0, but both dates get the same offsets, so
		// the comparison order is unaffected.
		int oneYear = date1.getYear();
		int oneMonth = 1 + date1.getMonth();
		int oneDay = date1.getDate();
		int oneHour = date1.getHours();
		int oneMinute = date1.getMinutes();
		int oneSecond = date1.getSeconds();

		int secondYear = date2.getYear();
		int secondMonth = 1 + date2.getMonth();
		int secondDay = date2.getDate();
		int secondHour = date2.getHours();
		int secondMinute = date2.getMinutes();
		int secondSecond = date2.getSeconds();

		// Fields are compared from year down to second, stopping at the first that differs; with
		// date "2010-01-14 14:59:59" and now 2010-01-14 15:00:00, year, month and day match, and
		// hour 15 > 14 gives true.
		boolean bIsPassed = false;
		if (oneYear > secondYear) {
			bIsPassed = true;
		} else if (oneYear == secondYear) {
			if (oneMonth > secondMonth) {
				bIsPassed = true;
			} else if (oneMonth == secondMonth) {
				if (oneDay > secondDay) {
					bIsPassed = true;
				} else if (oneDay == secondDay) {
					if (oneHour > secondHour) {
						bIsPassed = true;
					} else if (oneHour == secondHour) {
						if (oneMinute > secondMinute) {
							bIsPassed = true;
						} else if (oneMinute == secondMinute) {
							if (oneSecond > secondSecond) {
								bIsPassed = true;
							}
						}

					}
				}
			}
		}
		return bIsPassed;
	}
	
	/**
	 * Sets the VIP title when ICONVIPDATE is non-empty and convertDate reports it has passed; sets
	 * the plain title when it is null or empty; leaves the title unchanged when it is set but not
	 * yet passed.
	 */
	public static void setNotiTitle(Activity activity)
    {
    	if(ICONVIPDATE!=null && !ICONVIPDATE.equals(""))
    	{
    		if(convertDate(ICONVIPDATE))
    		{
    			activity.setTitle(app_myname+"电话(VIP)");
    		}
    	}
    	else{
    		activity.setTitle(app_myname+"电话");
    	}
    }

}
