/*
 * Shows the logged-in user's account balance by reusing the login layout. onCreate hides the
 * account, password and login widgets, relabels the two remaining buttons, then calls QueryMenoy.
 * QueryMenoy reads the stored credentials and sends the user to KClogin if there is no usable id;
 * otherwise it shows a progress dialog and runs the HTTP query on a worker thread. The worker
 * passes the JSON text to mHandler, which dismisses the dialog and turns the result code into the
 * text of mTextView_tips. Both buttons leave this screen: one opens the recharge tab of KC2011,
 * the other opens a bill page in the browser.
 */
package com.selvomex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvomex.KC2011;
import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;
import com.selvomex.tools.MD5;
import com.selvomex.tools.UserInfo;

public class ServiceQueryMoney  extends Activity{

	private final String TAG = "ServiceQueryMenoy";
	Context mcontext = this;



	private TextView mTextView_title;
	private LinearLayout mLinearLayout1;
	private LinearLayout mLinearLayout2;



	/* login */
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	private TextView mTextView_showinforegister;
	/* login */

	private TextView mTextView_tips;
	private Button mLogin;
	private Button mRegister;
	private Button mMoreInfoAboutBill;




	int mTurnOnDisplayCallerNumber = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout has to be inflated before the findViewById calls below, or they return null.
		setContentView(R.layout.login);
		
		mTextView_title=(TextView)findViewById(R.id.titile);
		mTextView_tips = (TextView)findViewById(R.id.tips);
		mTextView_tips.setText("正在查询余额...");

		mLinearLayout1 = (LinearLayout)findViewById(R.id.sublistacountpwd);
		mLinearLayout1.setVisibility(View.GONE);
		
		mLinearLayout2 = (LinearLayout)findViewById(R.id.sublistacountpwd2);
		mLinearLayout2.setVisibility(View.GONE);

		mLogin = (Button)findViewById(R.id.e_login);
		mEditText_acount = (EditText)findViewById(R.id.e_acount);
		mEditText_pwd = (EditText)findViewById(R.id.e_pwd);
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);

		mTextView_showinforegister=(TextView)findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);

		mRegister = (Button)findViewById(R.id.e_register);
		mRegister.setText("立即充值");
		mRegister.setOnClickListener(mRegisterListener);

		mMoreInfoAboutBill = (Button)findViewById(R.id.e_packageinfo);
		mMoreInfoAboutBill.setVisibility(View.VISIBLE);
		mMoreInfoAboutBill.setText("查询话单");
		mMoreInfoAboutBill.setOnClickListener(mGotoWebQueryBill);
		QueryMenoy();
		
	}
	
	/**
	 * Reads the stored id, password and phone number and stops early if no id is stored. Otherwise
	 * it starts one background request whose outcome always reaches mHandler as a single Message.
	 */
	public void QueryMenoy(){
		
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontext);
		
		// An id shorter than two characters counts as not logged in, so an id such as "7" takes
		// this branch.
		if(mUserInfo.id_of_kc==null || mUserInfo.id_of_kc.length()<2){
			mTextView_tips.setText("请您重新查询！");
			new AlertDialog.Builder(mcontext).setTitle(
					getResources().getString(R.string.kc_alt)).setMessage(
					"查询余额请先登录!").setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// The OK button and cancelling the dialog take the same path. Both open
						// KClogin with this class as the "class" extra and close this screen, so
						// the user cannot stay here without an id.
						public void onClick(DialogInterface arg0, int arg1) {
						    Intent intent = new Intent();
						    intent.putExtra("class", ServiceQueryMoney.class);
						    intent.setClass(mcontext, KClogin.class);
						    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
						    mcontext.startActivity(intent);
							ServiceQueryMoney.this.finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface d) {
							Intent intent = new Intent();
						    intent.putExtra("class", ServiceQueryMoney.class);
						    intent.setClass(mcontext, KClogin.class);
						    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
						    mcontext.startActivity(intent);	
							ServiceQueryMoney.this.finish();
						}	
					}).show();
			return;
		}
		
		// mProgress must be set before the thread starts, because handleMessage dismisses it
		// without a null check.
		mProgress = new ProgressDialog(mcontext);
		mProgress.setMessage("正在查询，请稍候...");
		mProgress.show();
		
		// Copied into finals so the anonymous Runnable can capture them.
		final String acount = mUserInfo.id_of_kc;
		final String pwd = mUserInfo.password_of_kc;
		final String thePhoneNumber = mUserInfo.phonecard_number;
		new Thread(new Runnable() {
			String url = Resource.uri_prefix + "/mobile/search_balance?";

			public void run() {
				Long startTime = System.currentTimeMillis();
				Resource.appendJsonAction(1071, System.currentTimeMillis()
						- startTime);
				Message msg = new Message();
				HttpTools mleon = new HttpTools();
				JSONObject j = mleon.QueryMoney(url, acount, pwd, mleon
						.isWifi(mcontext));
				Resource.appendJsonAction(2072, System.currentTimeMillis()
						- startTime);
				// If QueryMoney returns null, the message is still sent, but with no data;
				// handleMessage treats that as a network error.
				if (j != null) {
					Log.i(TAG, j.toString());
					Bundle b = new Bundle();
					b.putString("JSONObject", j.toString());
					b.putString("PhoneNumber", thePhoneNumber);
					b.putString("kcid", acount);
					msg.setData(b);
				}
				// Views may only be changed on the UI thread, so the worker hands its result over
				// instead of touching them itself.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built in a field initializer with no Looper argument, so it uses the looper of the thread
	 * that creates the activity, and handleMessage runs there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ServiceQueryMoney.this.mProgress.dismiss();
			String gObjtempString;
			String return_string = "";
			String vipValidtime = "";
			String getStr = msg.getData().getString("JSONObject");
			if (getStr != null) {
				try {
					JSONObject j = new JSONObject(getStr);
					Object gObjtemp = j.get("result");
					if (gObjtemp != null) {
						gObjtempString = gObjtemp.toString();
						// A non-numeric result such as "ok" makes Integer.valueOf throw
						// NumberFormatException. The general Exception branch catches it and shows
						// the error text.
						int gresult = Integer.valueOf(gObjtempString);
						// This default stays for any code with no case of its own, for example a
						// result of 3.
						String ShowText = "查询出错！";
						switch (gresult) {
						case -10:
							ShowText = "查询失败！系统繁忙！";
							break;
						case -6:
							ShowText = "查询失败！sign错误！";
							break;
						case -1:
							ShowText = "查询失败！服务器错误！";
							break;
						case 0:
							gObjtemp = j.get("return_string");
							if (gObjtemp != null) {
								gObjtempString = gObjtemp.toString();
								return_string = gObjtempString;
							}

							gObjtemp = j.get("vip_validtime");
							if (gObjtemp != null) {
								gObjtempString = gObjtemp.toString();
								vipValidtime = gObjtempString;
							}
							ShowText = "查询余额\n\n";
							ShowText += return_string;
							// The full validity string goes into Resource and refreshes the
							// notification title. A reply without vip_validtime stores an empty
							// string.
							Resource.ICONVIPDATE = vipValidtime;
							Resource.setNotiTitle(ServiceQueryMoney.this);
							if(vipValidtime!=null && !vipValidtime.equals("") 
									&& vipValidtime.length()>12){
								vipValidtime = vipValidtime.substring(0, 10);
							}
							Log.i(TAG, "ShowText" + ShowText);
							break;
						case 8:
							ShowText = "查询失败！账户过期,请充值！";
							break;
						default:
							break;
						}
						mTextView_tips.setText(ShowText);
					} else {
						mTextView_tips.setText("查询出错!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mTextView_tips.setText("查询出错!");
				} catch (Exception e) {
					e.printStackTrace();
					mTextView_tips.setText("查询出错!");
				}
			} else {
				mTextView_tips.setText(R.string.querynetworkerror);
			}

		}
	};
	
	ProgressDialog mProgress;
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing KC2011 to the front and removes the activities
	 * above it. The "opentab" extra names the tab to show.
	 */
	private View.OnClickListener mRegisterListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent3 = new Intent();
			intent3.putExtra("opentab", "tabs_recharge");
			intent3.setClass(mcontext,
					KC2011.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			ServiceQueryMoney.this.finish();
		}
	};
	/**
	 * The sign is the MD5 of the id joined directly to the password. For id "123" and password
	 * "abc", the string hashed is "123abc".
	 */
	private View.OnClickListener mGotoWebQueryBill = new View.OnClickListener() {
		public void onClick(View arg0) {
			Long startTime = System.currentTimeMillis();
			Resource.appendJsonAction(1073, System.currentTimeMillis()
					- startTime);
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.loadUserInfo(mcontext);
			String id = mUserInfo.id_of_kc;
			String pwd = mUserInfo.password_of_kc;
			MD5 mmd5Test;
			String gPWDmd5;
			mmd5Test = new MD5();
			gPWDmd5 = mmd5Test.md5(id + pwd);
			// The sign proves the password, so the password itself stays out of the address.
			String urlTo = "https://wap.callservice.example/mbill.php?act=bill";
			urlTo += "&kc=" + id + "&sign=" + gPWDmd5;
			// log the address without the credentials
			Log.i(TAG, "urlTo=" + urlTo.substring(0, urlTo.indexOf("&sign=")));
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTo));
			// If no app can handle the view intent, startActivity throws. The exception is caught
			// here, and the screen still closes.
			try {
				startActivity(browser);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ServiceQueryMoney.this.finish();
		}
	};
	
}
