/*
 * Builds a four-tab main screen whose tabs launch PhoneCall, ContactsListActivity, PhoneCallRecord
 * and RechargeAll. It also starts a background thread from onCreate that fetches a system-message
 * JSON object and spreads its fields into the static Resource holder, shared preferences, the
 * Notice content provider and Util stores. The worker thread never builds dialogs itself: it posts
 * MSG_UPDATE and AUTOREGISTER_TOAST to mHandler, which shows them on the main thread, and it uses
 * runOnUiThread for the notification title. The options menu reads Resource fields that the worker
 * fills, such as the service number and update URL, so until the fetch succeeds those items fall
 * back to resource strings or the up-to-date dialog. onDestroy marks the activity invalid so that
 * delayed notice dialogs are skipped, and it unregisters the receiver registered in onCreate.
 */
package com.selvomex;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import com.android.internal.telephony.ITelephony;
import com.selvomex.contacts.ContactsListActivity;
import com.selvomex.json.me.JSONArray;
import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.phone.PhoneCall;
import com.selvomex.phone.PhoneCallRecord;
import com.selvomex.recharge.RechargeAll;
import com.selvomex.service.ServiceQueryMoney;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;
import com.selvomex.tools.UpdateAPK;
import com.selvomex.tools.UserInfo;
import com.selvomex.ui.AcountManager;

import java.io.InputStream;
import java.util.Properties;

import or.ilandroid.kc.util.Util;

import org.ilandroid.sky.util.Notice;

public class KC2011 extends TabActivity {
	private static String TAG = "KC2011";
	/**
	 * Declared but never assigned or read in this class.
	 */
	private ITelephony mPhone;
	/**
	 * The notification, its intent and its pending intent are rebuilt for each new syslist entry
	 * inside getbocast, so these fields hold only the last one built.
	 */
	Notification m_Notification;
	NotificationManager m_NotificationManager;
	PendingIntent m_PendingIntent;
	Intent m_Intent;
	/**
	 * Assigned during construction, so it is simply this activity; dialogs and the UpdateAPK
	 * helper use it as their context.
	 */
	Context mContext = this;
	ContentResolver mContentResolver;
	/**
	 * Message codes for mHandler. Only MSG_UPDATE, AUTOREGISTER_FAIL, AUTOREGISTER_START and
	 * AUTOREGISTER_TOAST have cases in handleMessage; other codes fall through the switch with no
	 * action.
	 */
	private final int MSG_UPDATE = 0;
	private final int AUTOREGISTER_OK = 1;
	private final int AUTOREGISTER_FAIL = 2;
	private final int AUTOREGISTER_START = 3;
	private final int AUTOREGISTER_DISMISS = 4;
	private final int AUTOREGISTER_NETWORK_FAIL = 5;
	private final int AUTOREGISTER_TOAST = 6;
	/**
	 * Opened in onCreate before the worker thread starts, which matters because getbocast reads
	 * and writes the VIP value through this field.
	 */
	SharedPreferences mySharedPreferences = null;
	/**
	 * Set to "invalid" in onDestroy; the AUTOREGISTER_TOAST case checks it so that a notice posted
	 * with a 500 ms delay is not shown on a destroyed activity.
	 */
	String mActivityStatu = "valid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Global flag that is cleared again in onDestroy, so other code can tell whether this
		// screen is alive.
		Resource.bHaveEnter = true;
		TabHost tabHost = getTabHost();

		// The receiver is paired with the unregisterReceiver call in onDestroy; removing either
		// side leaks or fails.
		IntentFilter fileFilter = new IntentFilter();
		fileFilter.addAction(DfineAction.ACTION_SUCCESS_RIGISTER);
		registerReceiver(succeedRegisteredReceiver1, fileFilter);
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);

		// Seeds Resource.ICONVIPDATE from the stored VIP string, which getbocast later refreshes
		// with setPref or getPref.
		mySharedPreferences = this.getSharedPreferences(
				Resource.PREFS_VIP_BIAOSHI, MODE_PRIVATE);
		String mString = mySharedPreferences.getString(
				Resource.PREFS_VIP_VLAUES, "");
		Resource.ICONVIPDATE = mString;

		Drawable dr = getResources().getDrawable(R.drawable.tab_1);

		// The first tab icon stays tab_1 when no VIP string is stored, and becomes tab_5 only when
		// Resource.convertDate returns true for the stored string.
		String strVIP = Resource.ICONVIPDATE;
		if (strVIP == null || strVIP.equals("")) {
			dr = getResources().getDrawable(R.drawable.tab_1);
		} else {
			boolean isvip = Resource.convertDate(strVIP);
			if (isvip) {
				dr = getResources().getDrawable(R.drawable.tab_5);
			}
		}

		// Tags given here ("tabs_phonecall", "tabs_contacs" and so on) are the values an "opentab"
		// extra must match below.
		tabHost.addTab(tabHost
				.newTabSpec("tabs_phonecall")
				.setIndicator(
						getResources().getText(R.string.tabs_phone_s),dr)
				.setContent(new Intent(this, PhoneCall.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tabs_contacs")
				.setIndicator(getResources().getText(R.string.tabs_contacts),
						getResources().getDrawable(R.drawable.tab_2))
				.setContent(new Intent(this, ContactsListActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tabs_phonecallRecord")
				.setIndicator(
						getResources().getText(R.string.phonecall_record),
						getResources().getDrawable(R.drawable.tab_3))
				.setContent(new Intent(this, PhoneCallRecord.class)));

		tabHost.addTab(tabHost
				
				.newTabSpec("tabs_recharge")
				.setIndicator(
						getResources().getText(R.string.tabs_recharge_s),
						getResources().getDrawable(R.drawable.tab_4))
				.setContent(new Intent(this, RechargeAll.class)));

		// Screen size is stored globally before the density bucket is derived from the width.
		Display display = getWindowManager().getDefaultDisplay();
		Resource.nDisplayWidth = display.getWidth();
		Resource.nDisplayHeight = display.getHeight();
		String str = "Screen:" + Resource.nDisplayWidth + " * "
				+ Resource.nDisplayHeight;
		Log.i(TAG, str);

		mContentResolver = getContentResolver();

		// The server fetch runs off the main thread because getbocast busy-waits and performs
		// blocking HTTP requests with retries.
		Thread nUpUserInfoThread = new Thread(nUpThreadClass);
		nUpUserInfoThread.start();

		// Width buckets: for example 240 px gives 0, exactly 320 px gives 1 and 480 px gives 2.
		if (Resource.nDisplayWidth < 320) {
			Resource.screenDensity = 0;
		} else if (Resource.nDisplayWidth > 320) {
			Resource.screenDensity = 2;
		} else {
			Resource.screenDensity = 1;
		}
		Log.i("SYS", "111111111111111111111111");
		// The int cast truncates; for example, a default of 20 gives 18 for small and 22 for
		// large.
		Resource.TEXT_SIZE_SMALL = (int) (Resource.TEXT_SIZE_DEFAULT * 0.9f);
		Resource.TEXT_SIZE_LARGE = (int) (Resource.TEXT_SIZE_DEFAULT * 1.1f);

		// With no extras the tab host keeps its default tab; with extras but no "opentab" key, it
		// selects the phone-call tab explicitly.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String getTab = bundle.getString("opentab");
			Log.i(TAG, "opentab=" + getTab);

			if (getTab != null) {
				tabHost.setCurrentTabByTag(getTab);
			}

			else {
				tabHost.setCurrentTabByTag("tabs_phonecall");
			}

		}

	}

	/**
	 * Runs getbocast once per onCreate, on the thread started there.
	 */
	Runnable nUpThreadClass = new Runnable() {

		public void run() {
			getbocast();
		}
	};

	/**
	 * Shows Resource.loginmsg in a dismiss-only dialog whenever the success-register action is
	 * broadcast while this activity is registered.
	 */
	BroadcastReceiver succeedRegisteredReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("test alertdialog", "111111111111111111");

			new AlertDialog.Builder(KC2011.this).setTitle(
					getResources().getString(R.string.kc_alt)).setMessage(
					Resource.loginmsg).setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		}
	};

	/**
	 * 储存或者读取保存的vip时间
	 */
	private void setPref(SharedPreferences mPref, String strVip) {
		// Persists the VIP string under PREFS_VIP_VLAUES; getbocast calls this when the server
		// response carries vip_validtime. Failures are logged and otherwise ignored.
		try {
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(Resource.PREFS_VIP_VLAUES, strVip);
			editor.commit();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Used when the response has no vip_validtime: Resource.ICONVIPDATE is reset to the stored
	 * value, undoing the per-message assignment made inside the syslist loop.
	 */
	private void getPref(SharedPreferences mPref) {
		try {
			String strVip = mPref.getString(Resource.PREFS_VIP_VLAUES, "");
			Resource.ICONVIPDATE = strVip;
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before teardown so that a pending AUTOREGISTER_TOAST message arriving afterwards is
		// ignored.
		mActivityStatu = "invalid";
		Log.i(TAG, "fffffffffffffffffff");
		super.onDestroy();
		Resource.bHaveEnter = false;
		unregisterReceiver(succeedRegisteredReceiver1);

	}

	/**
	 * Menu.FIRST is 1, so these ids run from 1 to 7. REGISTER_USER and MENU_SERVICEALL share 8,
	 * MENU_UPGRADE is 9 and the caller-display item is 222; onOptionsItemSelected tells items
	 * apart only by these ids.
	 */
	public static final int MENU_ACCOUNT = Menu.FIRST;
	public static final int MENU_WAP = Menu.FIRST + 1;
	public static final int MENU_SEVICE = Menu.FIRST + 2;
	public static final int MENU_ABOUT = Menu.FIRST + 3;
	public static final int MENU_QQSOFT = Menu.FIRST + 4;
	public static final int MENU_QUIT = Menu.FIRST + 5;
	public static final int MENU_QUERYMONEY = Menu.FIRST + 6;
	private static final int MENU_ABOUT_DISPLAY_CALLER_NUMBER = 222;
	private static final int REGISTER_USER = 8;
	public static final int MENU_SERVICEALL = 8;
	public static final int MENU_UPGRADE = 9;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is about to show, so the optional item
		// follows the current config.properties value.
		menu.clear();
		String Gversionforqq = "no";
        // The extra item appears only when the asset's versionforqq property is exactly "yes"; a
        // missing asset or key leaves the value "no".
        try (InputStream in = getAssets().open("config.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            Gversionforqq = properties.getProperty("versionforqq", "no");
            Log.d(TAG, "Gversionforqq: " + Gversionforqq);
        } catch (Exception e) {
            e.printStackTrace();
        }
		menu.add(Menu.NONE, MENU_QUERYMONEY, Menu.NONE, "查询余额").setIcon(
				R.drawable.ic_menu_search);
		menu.add(Menu.NONE, MENU_ABOUT_DISPLAY_CALLER_NUMBER, Menu.NONE,
				"来电显示").setIcon(R.drawable.ic_menu_calldisp);
		menu.add(Menu.NONE, MENU_WAP, Menu.NONE, "官网").setIcon(
				R.drawable.ic_launcher_official);
        menu.add(Menu.NONE, REGISTER_USER, Menu.NONE, "账户管理").setIcon(
                R.drawable.ic_menu_zhanghu);
		menu.add(Menu.NONE, MENU_SEVICE, Menu.NONE, "客服").setIcon(
				R.drawable.ic_launcher_service);
		if ("yes".equals(Gversionforqq)){
		    menu.add(Menu.NONE, MENU_QQSOFT, Menu.NONE,
		            getResources().getString(R.string.ap_3gName)).setIcon(
		                    R.drawable.stat_sys_download_anim0);
        }
		menu.add(Menu.NONE, MENU_UPGRADE, Menu.NONE, "在线升级").setIcon(R.drawable.shengji);
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, "退出").setIcon(
				R.drawable.ic_launcher_quit);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch below is an independent if; since the ids differ, at most one of them runs.
		// The method returns true for every item.
		super.onContextItemSelected(item);
		if (item.getItemId() == MENU_QUERYMONEY) {
			Intent kcIntent = new Intent();
			kcIntent.setClass(KC2011.this, ServiceQueryMoney.class);
			KC2011.this.startActivity(kcIntent);
		}
		if (item.getItemId() == MENU_ABOUT_DISPLAY_CALLER_NUMBER) {
			Intent kcIntent = new Intent();
			kcIntent.setAction("android.intent.action.zsh.ABOUT_DISPLAY_CALLER_NUMBER");
			KC2011.this.startActivity(kcIntent);
		}
		if (item.getItemId() == MENU_WAP) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
					+ getResources().getString(R.string.ap_gw)));
			KC2011.this.startActivity(browser);
		}
		if (item.getItemId() == REGISTER_USER) {
			Intent kcIntent = new Intent();
			kcIntent.setClass(KC2011.this, AcountManager.class);
			KC2011.this.startActivity(kcIntent);
		}
		if (item.getItemId() == MENU_SEVICE) {
			// The number from the server replaces the resource number only when it has at least 2
			// characters; for example, "1" still dials the resource number.
			String callNum = getResources().getString(R.string.ap_kf);
			if (null != Resource.RserviceNumber
					&& Resource.RserviceNumber.length() > 1) {
				callNum = Resource.RserviceNumber;
				Log.i(TAG, "Resource.RserviceNumber" + Resource.RserviceNumber);
			}
			// ACTION_DIAL only opens the dialer with the number filled in, without placing the
			// call.
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ callNum));/* ACTION_DIAL */
			KC2011.this.startActivity(call);
		}

		if (item.getItemId() == MENU_QQSOFT) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri
					.parse(getResources().getString(R.string.ap_3g)));
			KC2011.this.startActivity(browser);
		}
		if (item.getItemId() == MENU_UPGRADE) {
			// Uses the same length > 5 rule as getbocast, so the two-step confirm-then-info
			// dialogs appear only when the server supplied an update address; otherwise the
			// up-to-date dialog is shown.
			if (null != Resource.RupdateUrl
					&& Resource.RupdateUrl.length() > 5) {
				try {
					new AlertDialog.Builder(mContext)
							.setTitle(
									getResources().getString(R.string.kc_alt))
							.setMessage("是否现在就升级？")
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											new AlertDialog.Builder(mContext)
													.setTitle(
															getResources()
																	.getString(
																			R.string.kc_alt))
													.setMessage(
															Resource.update_info)
													.setPositiveButton(
															getResources()
																	.getString(
																			R.string.ok),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Opens the update address in a browser, unlike
																	// MSG_UPDATE, which downloads through UpdateAPK.
																	Intent browser = new Intent(
																			Intent.ACTION_VIEW,
																			Uri.parse(Resource.RupdateUrl));
																	startActivity(browser);
																}
															}).show();
										}
									}).setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					new AlertDialog.Builder(mContext)
							.setTitle(
									getResources().getString(R.string.kc_alt))
							.setMessage("该版本已是目前最新版本。无需升级！")
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		if (item.getItemId() == MENU_QUIT) {
			new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.kc_alt))
					.setMessage(getString(R.string.quitask))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The activity is finished first, then restartPackage is asked
									// to stop this app's package.
									KC2011.this.finish();
									ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
									activityMgr.restartPackage(getPackageName());
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		return true;
	}

	/**
	 * Created during activity construction, so it binds to the main thread's looper; this is what
	 * lets getbocast's worker thread post dialogs safely.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by getbocast when update_addr has more than 5 characters; confirming starts
			// UpdateAPK's download thread with Resource.RupdateUrl.
			case MSG_UPDATE: {
				try {
					new AlertDialog.Builder(mContext)
							.setTitle(
									getResources().getString(R.string.kc_alt))
							.setMessage("检测到新版本，是否现在就升级？")
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											UpdateAPK mUpdateAPK = new UpdateAPK(
													mContext);
											mUpdateAPK
													.DowndloadThread(Resource.RupdateUrl);

										}
									})
							.setNegativeButton(
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Opens the KClogin screen; getbocast never sends this code.
			case AUTOREGISTER_FAIL:
				Log.i(TAG, "kc 2011 login");
				Intent in = new Intent();
				in.setClass(mContext, KClogin.class);
				KC2011.this.startActivity(in);

				break;
			case AUTOREGISTER_START:
				Log.i(TAG, "register start!");

				break;
			// The notice text travels in the message bundle under "context". The dialog is shown
			// only while the activity is still valid and the text is non-null.
			case AUTOREGISTER_TOAST:		

				if ("valid".equals(mActivityStatu)) {
					String gpengmsgContent = (String) msg.getData().get(
							"context");
					if (null != gpengmsgContent && null != KC2011.this) {
						AlertDialog showAlert = new AlertDialog.Builder(
								KC2011.this)
								.setTitle(
										getResources().getString(
												R.string.kctag)
												+ "系统公告提示")
								.setMessage(gpengmsgContent)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						showAlert.show();
					}
				}

				break;
			}
		}
	};

	BroadcastReceiver sendMSGReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Runs on the worker thread. It first spins for 3 seconds, then, when the default APN is not
	 * cmwap, spins until Resource.iswapautofinished becomes true. These spins presumably give the
	 * network setup time to settle before any request is made.
	 */
	public void getbocast() {

	        Long nowtim = System.currentTimeMillis();
	        while (System.currentTimeMillis() - nowtim <= 3000l) {
	           
	        }
	        if (Resource.defaultAPNIsCmwap==false) {
	            while (Resource.iswapautofinished==false) {
             
            }
	            
	        }

		// The user info is reloaded here because bind_phone at the end is saved back through this
		// instance.
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		String Gpartner = "kc";
		String msgBody = null;
		String msgID = null;
		String favourableStr=null;
		// config.properties supplies partner, invite and version; if the asset is missing, the
		// defaults remain ("kc", and for Resource.invite and Resource.v none are set).
		try (InputStream in = getAssets().open("config.properties")) {
			Properties properties = new Properties();
			properties.load(in);
			Gpartner = properties.getProperty("partner", "kc");
			String Ginvite=properties.getProperty("inviete", "123456");
            String Gv=properties.getProperty("versionCode", "1.6.2");
            Resource.invite=Ginvite;
            Resource.v=Gv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Query for the system-message endpoint; kcid comes from the stored user info and may be
		// null if the user never registered.
		String url = (Resource.uri_prefix + "/sysmsg/?pv=" + Resource.pv + "&v="
				+ Resource.v + "&partner=" + Gpartner + "&kcid=" + mUserInfo.id_of_kc);
		HttpTools mleon = new HttpTools();
		JSONObject jObj = mleon.doGetMethod(url, mleon.isWifi(mContext));
		Long currtime = System.currentTimeMillis();
		// Retries back to back until a non-null response arrives or 15 seconds pass; the first
		// request is not counted in that window.
		while (jObj == null && (System.currentTimeMillis() - currtime) <= 15000) {
			jObj = mleon.doGetMethod(url, mleon.isWifi(mContext));
		}
		Log.i(TAG, "广告内容:" + jObj);

		Log.i(TAG, "url=" + url);
		// On no response, the VIP string falls back to the stored preference. The network-fail
		// code is posted only when the user id is missing or shorter than 2 characters.
		if (null == jObj) {
			try{
			Resource.ICONVIPDATE=mySharedPreferences.getString(Resource.PREFS_VIP_VLAUES,
					"");
			}catch(Exception e){
				Log.v(TAG, e.getMessage());
				e.printStackTrace();
			}
			if(mUserInfo.id_of_kc==null || mUserInfo.id_of_kc.length()<2){
			mHandler.sendEmptyMessage(AUTOREGISTER_NETWORK_FAIL);
			}
			return;
		}

		try {
			Object gObjtemp = jObj.get("result");
			Log.i(TAG, "getMs=" + jObj.toString());
			// Only result 0 is processed; any other value, or a non-numeric one that throws, skips
			// every field below.
			int gresult = Integer.valueOf(gObjtemp.toString());
			String strVIP = null;

			switch (gresult) {
			case 0:

				 gObjtemp = jObj.get("favourable_info");
				
				
				if (gObjtemp != null) {
					Log.i(TAG, "优惠活动:" + gObjtemp.toString());
					favourableStr = gObjtemp.toString();
					Log.i(TAG, "favourableStr---->" + favourableStr);

					// Each store is cleared before being rewritten, so only the latest server
					// value is kept.
					Util.removeFavourableInfo(mContext);
					Util.saveFavourableInfo(mContext, favourableStr);

				}

				 gObjtemp = jObj.get("pay_info");
				
				if (gObjtemp != null) {
					Util.removePayInfo(mContext);
					Util.savePayInfo(mContext, gObjtemp.toString());
				}
				// Broadcast even when pay_info was absent, so listeners get the signal on every
				// successful result.
				Intent intent1 = new  Intent("com.payinfoupdate");
				sendBroadcast(intent1);
				
				
				 gObjtemp = jObj.get("syslist");
				
				if (gObjtemp != null) {
					Log.i(TAG, "syslist yes" + gObjtemp.toString());
					JSONArray mJSONArray = jObj.getJSONArray("syslist");
					
					// This break leaves the outer switch, not the loop, so getnum_addr,
					// update_addr, the service phone, VIP, update info and bind_phone are all
					// skipped.
					if (mJSONArray == null) {
						break;
					}

					// msgBody and msgID are declared outside the loop and never reset, so an entry
					// missing "msg" or "id" reuses the previous entry's value.
					for (int index = 0, len = mJSONArray.length(); index < len; index++) {
						Object gObj = mJSONArray.get(index);
						// A null entry ends the loop, but unlike the break above, the fields after
						// the list are still read.
						if (null == gObj) {
							break;
						}
						JSONObject mJSONObject2 = (JSONObject) gObj;
						gObj = mJSONObject2.get("msg");
						if (null != gObj) {
							msgBody = gObj.toString();
						}
						Log.i(TAG, "msgBody=" + msgBody);
						gObj = mJSONObject2.get("id");
						if (null != gObj) {
							msgID = gObj.toString();
						}
						// vip_validtime is read from the top-level object on every iteration, so
						// strVIP is the same for all entries.
						gObj = jObj.get("vip_validtime");
						if (gObj != null) {
							strVIP = gObj.toString();
						}
						Log.i(TAG, "msgID=" + msgID);
						// Entries already marked read in the Notice provider are skipped entirely,
						// with no detail request, storage or notification.
						if (msgBody != null && msgID != null
								&& !checkMSGRead(msgID)) {
							String msgUrl = (Resource.uri_prefix + "/sysmsg/s?id=" + msgID
									+ "&pv=" + Resource.pv + "&v="
									+ Resource.v);
							// One extra blocking request per unread message, with no retry unlike
							// the list request.
							JSONObject jObjMSG = mleon.doGetMethod(msgUrl, mleon
									.isWifi(mContext));
							Log.i(TAG, "url=" + url);
							String gpengmsgContent;
							Log.i(TAG, "ready to 111111111111111");
							Log.i(TAG, "JSONObject=" + jObjMSG);

							// A failed request leaves only the dialog out; the message is still
							// stored and notified, and the fields after the list still apply.
							if (jObjMSG != null) try {
								gObjtemp = jObjMSG.get("result");
								int gresult1 = Integer.valueOf(gObjtemp
										.toString());
								// Only a detail result of 0 produces the notice dialog; a missing
								// "content" throws and is caught by the outer handler, ending all
								// processing.
								switch (gresult1) {
								case 0:
									gObj = jObjMSG.get("content");
									gpengmsgContent = gObj.toString();

									 Properties properties = new Properties();
									                try (InputStream in = getAssets().open("config.properties")) {
									                    properties.load(in);
									                }
									               // The config is re-read per message; any value other
									               // than "no" (including a missing key, which defaults
									               // to "yes") shows the notice.
									               Resource.needshownotices=properties.getProperty("needshownotice", "yes");
										if(!"no".equals(Resource.needshownotices)){
											Message msg=new Message();
											msg.what=AUTOREGISTER_TOAST;									
											Bundle bul=new Bundle();
											bul.putString("context", gpengmsgContent);
											msg.setData(bul);
											// The 500 ms delay gives the handler time to run after
											// the loop continues; the mActivityStatu check in the
											// handler covers the case where the activity closes
											// meanwhile.
											mHandler.sendMessageDelayed(msg,500);
										}
									
									
									break;
								}

							} catch (JSONException e) {
								e.printStackTrace();

							}

							Resource.msgBodyId = msgID;
							Log.i(TAG, "**********");
							// Rows are inserted with messageuse "no", and checkMSGRead counts a
							// message as read only when this value is "yes".
							ContentValues values = new ContentValues();
							values.put("messageid", msgID);
							values.put("messagebody", msgBody);
							values.put("messageuse", "no");
							mContentResolver.insert(Notice.CONTENT_URI, values);
							m_Notification = new Notification();
							// Overwrites the global VIP string with the value read in this pass,
							// which may be null; the vip_validtime branch below then saves it or
							// restores the stored one.
							Resource.ICONVIPDATE = strVIP;
							String Title;
							int iIcon = R.drawable.icon;
							Title = getResources().getString(
									R.string.hint_info);
							// When convertDate returns false for a non-empty VIP string, the
							// notification switches to the zhanghu0 icon and a "(VIP)" title
							// suffix; otherwise it keeps the app icon and plain title.
							if (strVIP != null && !strVIP.equals("")) {
								boolean isvip = Resource.convertDate(strVIP);
								if (!isvip) {
									iIcon = R.drawable.zhanghu0;
									Title = getResources().getString(
											R.string.hint_info)
											+ "(VIP)";
								}
							}
							m_Notification.tickerText = getResources()
									.getString(R.string.kc_sxx);
							m_Notification.icon = iIcon;
							m_Notification.defaults = Notification.DEFAULT_SOUND;
							m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
							m_Intent = new Intent(this, ShowMsgList.class);
							m_PendingIntent = PendingIntent.getActivity(this,
									0, m_Intent, 0);
							Log.i(TAG, "1111111111111111");
							m_Notification.setLatestEventInfo(this, Title,
									msgBody, m_PendingIntent);
							/* 获取NotificationManager */
							 Properties properties = new Properties();
								                try (InputStream in = getAssets().open("config.properties")) {
								                    properties.load(in);
								                }
								               Resource.needshownotices=properties.getProperty("needshownotice", "yes");
								if(!"no".equals(Resource.needshownotices)){
							m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							// Clearing all notifications and reusing id 0 leaves only the latest
							// message visible in the status bar.
							m_NotificationManager.cancelAll();
							m_NotificationManager.notify(0, m_Notification);
							// setNotiTitle receives the activity and is posted to the main thread,
							// since this loop runs on the worker thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Resource.setNotiTitle(KC2011.this);
								}
							});
							Log.i(TAG, "show notification");
								}
						}
					}

				}
				
				//syslist在 pay info favourable后
				
				gObjtemp = jObj.get("getnum_addr");
				
				// From here on, each field is read only after a normal end of the list, or when no
				// syslist is present.
				if (gObjtemp != null) {
					Resource.GnumberAddress = gObjtemp.toString();
				}
				gObjtemp = jObj.get("update_addr");
				

				if (gObjtemp != null) {

					Resource.RupdateUrl = gObjtemp.toString();
					// More than 5 characters triggers the update prompt; for example, an empty
					// string or "none" stores the address without prompting, and the menu's
					// upgrade item then treats it as absent.
					if (null != Resource.RupdateUrl) {
						int len = Resource.RupdateUrl.length();
						if (len > 5) {
							mHandler.sendEmptyMessage(MSG_UPDATE);
						}
					}

				}
				gObjtemp = jObj.get("service_phone");
				
				if (gObjtemp != null) {
					Resource.RserviceNumber = gObjtemp.toString();
				}

				gObjtemp = jObj.get("vip_validtime");
				
				if (gObjtemp != null) {

					// A server value is stored in preferences. When it is absent, getPref restores
					// the stored value into Resource.ICONVIPDATE.
					String vip = gObjtemp.toString();

					setPref(mySharedPreferences, vip);
				} else {

					getPref(mySharedPreferences);
				}
				
				gObjtemp = jObj.get("update_info");
				if (gObjtemp != null) {
					Resource.update_info=gObjtemp.toString();
           		 

				}
				gObjtemp = jObj.get("bind_phone");
				
				// The bound phone is saved to the user info that was reloaded at the start of this
				// method.
				if (gObjtemp != null) {

					mUserInfo.answer=gObjtemp.toString();
					mUserInfo.saveUserInfo(mContext);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans every row of the Notice provider and returns true only for a row whose messageid
	 * equals gID and whose messageuse is "yes". An empty table, or only "no" rows, gives false.
	 */
	public boolean checkMSGRead(String gID) {

		Cursor cursor = managedQuery(Notice.CONTENT_URI, null, null, null, null);
		Log.i(TAG, "88888888888888 count:" + cursor.getCount());
		// managedQuery already hands the cursor to the activity, and this call registers it again;
		// the activity closes managed cursors, so this method never closes it.
		this.startManagingCursor(cursor);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// getColumnIndexOrThrow throws if a column is missing, and that exception propagates
			// to getbocast's outer catch. messagebody is read but not used in the comparison.
			String messageid = cursor.getString(cursor
					.getColumnIndexOrThrow("messageid"));
			String messagebody = cursor.getString(cursor
					.getColumnIndexOrThrow("messagebody"));
			String messageuse = cursor.getString(cursor
					.getColumnIndexOrThrow("messageuse"));

			if (gID.equals(messageid) && "yes".equals(messageuse)) {
				return true;
			}
			cursor.moveToNext();
		}
		return false;
	}
}
