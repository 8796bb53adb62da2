/*
 * Login screen that prefills the saved account, checks it with the server on a worker thread and
 * reports back through a Handler on the main thread. login() starts the thread, which records
 * timing actions, calls HttpTools.Longin, saves the user info with the IMSI on return code 0 and
 * passes the code to showmsg. showmsg turns the code into a message, retries code -10, and on
 * success also fetches the VIP date into preferences. After a success the handler closes the
 * dialog, opens the requested activity and/or the call screen, and finishes. A receiver refills
 * the fields from a registration broadcast.
 */
package com.selvomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.phone.CallScreenActivity;
import com.selvomex.service.ServiceRegister;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;
import com.selvomex.tools.UserInfo;

public class KClogin extends Activity{
	private static String TAG = "KClogin";
	private Button mLogin;
	private Button mRegister;
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	Context mContxt = this;
	private TextView mTextView_justGone;
	private TextView mTextView_justGone0;
	private Spinner mSpinner_justGone;
	/**
	 * Comes from the launching intent's "class" extra and is cast to Class and started after a
	 * successful login. It stays null when the intent has no extras.
	 */
	private Object callBackClass = null;
	private String callNumber = null;
	SharedPreferences mySharedPreferences = null;

	/**
	 * Counts login() calls since the last tap. showmsg retries -10 while the count is below 3, so
	 * one tap makes at most three attempts (counts 1, 2, 3).
	 */
	private int TryTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		
		mySharedPreferences = getSharedPreferences(Resource.PREFS_VIP_BIAOSHI, Activity.MODE_PRIVATE);
		
		TryTime = 0;
		
		mLogin = (Button)findViewById(R.id.e_login);
		mRegister = (Button)findViewById(R.id.e_register);
		
		mLogin.setOnClickListener(mLoginListener);
		mRegister.setOnClickListener(mRegisterListener);
		
		mEditText_acount = (EditText)findViewById(R.id.e_acount);
	    mEditText_pwd = (EditText)findViewById(R.id.e_pwd);

		mTextView_justGone = (TextView)findViewById(R.id.v_showmoreinfo);
		mTextView_justGone.setVisibility(View.GONE);
		mTextView_justGone0 = (TextView)findViewById(R.id.e_validate);
		mTextView_justGone0.setVisibility(View.GONE);
		mSpinner_justGone = (Spinner)findViewById(R.id.spinner_package);
		mSpinner_justGone.setVisibility(View.GONE);
		
	    UserInfo  mUserInfo=new UserInfo();
	    mUserInfo.loadUserInfo(mContxt);
    	Log.i(TAG, "on kclongi creat...");
    	mUserInfo.tostring();
		mEditText_acount.setText(mUserInfo.id_of_kc);
		mEditText_pwd.setText(mUserInfo.password_of_kc);
		
		needclose = false;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			callBackClass = bundle.get("class");
			
			callNumber = bundle.getString("called_num");
		}
		else
		{
			Log.i(TAG, "bundle=null");
		}
		
		if(mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() == 0)
		{
		}

		Resource.setNotiTitle(this);
		registerReceiver(mBroadcastReceiver, new IntentFilter(DfineAction.ACTION_AUTO_REGISTER_SUCCESS));
	}
	
	public void checkIsNeedToShow()
	{
		
	}
	
	//广播接受者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(final Context context, final Intent intent) 
		{
			// Fields change only when both the kcnumber and kcpwd extras are present, so the
			// extra-less broadcast that login() itself sends leaves them alone.
			if(intent != null)
			{
				Bundle bundle = intent.getExtras();
				if(bundle != null )
				{
					String kcnumber_t = bundle.getString("kcnumber");
					String kcpwd_t = bundle.getString("kcpwd");
					
					if(kcnumber_t != null && kcpwd_t != null)
					{
						mEditText_acount.setText(kcnumber_t);
						mEditText_pwd.setText(kcpwd_t);
					}
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Dropping queued messages stops a delayed MSG_CLOSE_DLG from running after destroy. The
		// plain replacement Handler ignores anything a still-running login thread sends later.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = new Handler();//清空
		Log.i(TAG, "onDestroy");
	}


	private OnClickListener mLoginListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			TryTime = 0;
			login();
		}		
	};
	
	private OnClickListener mRegisterListener= new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Resource.appendJsonAction( 1001, System.currentTimeMillis()); //添加一个 点击注册按钮并开始注册的 行为
			Intent intent = new Intent();
			intent.setClass(mContxt, ServiceRegister.class);
			startActivity(intent);
			finish();
		}
	};	
	
	
	ProgressDialog mProgress;
	/**
	 * Creates and shows the dialog only when none exists, so a -10 retry keeps the one already on
	 * screen; each call starts a new thread.
	 */
	public void login()
	{
		TryTime ++;
		if(mProgress == null)
		{
			mProgress = new ProgressDialog(mContxt);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("正在登录,请稍候...");
			mProgress.show();	//显示dialog效果 	
		}	
				
		new Thread(new Runnable() { 
			String url =  Resource.uri_prefix + "/mobile/login?";
			// These field initialisers run when the Runnable is built on the calling thread, so
			// the fields are read before the thread starts.
			String acount = mEditText_acount.getText().toString();
			String pwd = mEditText_pwd.getText().toString();
			
			public void run()   
			{ 
				Long startTime= System.currentTimeMillis();
				Resource.appendJsonAction( 1012, (System.currentTimeMillis() - startTime));
				
				HttpTools mleon = new HttpTools();
				UserInfo mUserInfo = mleon.Longin(acount, pwd,  mleon.isWifi(mContxt));

				// Action 2013 records the login call's duration, e.g. 850 when Longin returns 850
				// ms after startTime.
				Resource.appendJsonAction( 2013, (System.currentTimeMillis() - startTime));
				
				Log.i("login" , "login登录返回的MSG"+Resource.loginmsg);
				// Any non-empty loginmsg other than the text "null" sends the registration-success
				// broadcast.
				if(Resource.loginmsg != null && Resource.loginmsg.length() > 0 && !"null".equals(Resource.loginmsg))
				{
					Log.i("login" , "login登录返回的MSG"+Resource.loginmsg +"进来了");
					sendBroadcast(new Intent(DfineAction.ACTION_SUCCESS_RIGISTER));
				}
				
				if(mUserInfo != null)
				{
					mUserInfo.tostring();
					if( mUserInfo.returncode == 0)
					{
						
						// Only a successful login is saved, together with the SIM's IMSI.
						mUserInfo.phonecard_imsi = getIMSI();
						mUserInfo.saveUserInfo(mContxt);
					}
					mUserInfo.tostring();
					showmsg(mUserInfo.returncode);				
				}
				else
				{
					showmsg(-99);
				}
			}

		}).start();
	}
	
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_LOGIN_OK = 1;
	private final int MSG_LOGIN_FAIL = 2;
	
	private String msgString = null;
	/**
	 * Runs on the login thread, so the balance query in case 0 blocks that thread, not the UI.
	 * Screen changes go only through mHandler, which reads msgString when each message arrives.
	 */
	private void showmsg(int returncode)
	{
		Message msg = new Message();
		switch(returncode)
		{
			case 0:
				msgString ="保存成功！您现在就可以拨打电话啦!";
				msg.what = MSG_LOGIN_OK;
				// Sent before the balance query, so the dialog shows success and schedules its
				// close without waiting for the query.
				mHandler.sendMessage(msg);
				//如果登陆成功,就去查询VIP有效期
				
				String url =  Resource.uri_prefix + "/mobile/search_balance?";
				String acount = mEditText_acount.getText().toString();
				String pwd = mEditText_pwd.getText().toString();
				HttpTools mleon = new HttpTools();
				JSONObject jObj = mleon.QueryMoney(url, acount, pwd, mleon.isWifi(mContxt));
				
				if(jObj != null)
				{
					String vipDate = "";
					try {
						// Compares with the string "0". Any other result leaves vipDate empty, and
						// that empty value is still written to preferences.
						if(jObj.get("result").equals("0"))//查询成功
						{
							vipDate = jObj.get("vip_validtime").toString();
							Resource.ICONVIPDATE = vipDate;
						}
					} catch (JSONException e) {
						Log.v("-------", e.getMessage());
					}
					try {
						SharedPreferences.Editor mySharedPreferencsEditor = mySharedPreferences.edit();
						mySharedPreferencsEditor.putString(Resource.PREFS_VIP_VLAUES, vipDate);
						mySharedPreferencsEditor.commit();
					} catch (Exception e) {
						Log.v(TAG,e.getMessage());
						e.printStackTrace();
					}
					
				}
				// ICONVIPDATE ends empty on every path through this case; returning skips the
				// failure message.
				Resource.ICONVIPDATE = "";
				return;
			case -1:
				msgString ="保存失败！帐号或密码错误，密码中若有字母，请注意大小写！";
				break;
			case -2:
				msgString = "保存失败！帐号或密码错误，密码中若有字母，请注意大小写！";
				break;
			case -3:
				msgString = "保存失败！您输入的手机号码有误，请注意检查号码位数！";
				break;
			case -6:
				msgString = "保存失败！请求验证码错误！";
				break;
			case -10:
				if(TryTime < 3)
				{
					// No message is sent here; the retried login reports its own result.
					msgString = "正在登录,请稍候...";
					login();
					return;
				}
				else
				{
					msgString = "保存失败！系统繁忙，请稍后再试！";
				}
				break;
			case -13:
				msgString = "保存失败！服务器错误！";
				break;
			default:
				msgString = "未知错误,请确保手机能访问网络！";
				break;
		}
		msg.what = MSG_LOGIN_FAIL;
		mHandler.sendMessage(msg);
	}
	
	boolean needclose = false;
	/**
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread
	 * even for messages sent from the login thread.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_CLOSE_DLG:
				
				mProgress.dismiss();

				// needclose is true here after a successful login. When both callBackClass and
				// callNumber are set, both activities are started and the call screen opens last,
				// then this screen finishes.
				if( needclose )
				{
					if(callBackClass != null)
					{
						Intent intent = new Intent();
						intent.setClass(mContxt, (Class)callBackClass);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if (callNumber != null) {
						
						Intent intent = new Intent();
						intent.putExtra("called_num", callNumber);
						intent.setClass(mContxt,  CallScreenActivity.class);
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					finish();
				}
				break;
			case MSG_LOGIN_OK:
				mProgress.setMessage(msgString);
				// Both steps run on the main thread, so needclose is already true before the
				// delayed close can run.
				mHandler.sendEmptyMessageDelayed( MSG_CLOSE_DLG, 1000);
				needclose = true; 
				break;
			case MSG_LOGIN_FAIL:
				mProgress.dismiss();
				// The next tap on login makes and shows a new one.
				mProgress = null;
				
				if(mContxt != null)
				{
					new AlertDialog.Builder(mContxt)   
					.setTitle(getResources().getString(R.string.kc_alt))// 标题   
					.setMessage(msgString)// 内容   
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()// 确定按钮   
					{   
					public void onClick(DialogInterface arg0, int arg1)   
					{   
					} 
					}).show(); // 显示 
				}
				break;
			}
		}
	};
	
	public String getIMSI() {  
	     TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
	     
	     String imsi =  tm.getSubscriberId();
	     if( imsi == null ) imsi = "";
	     return imsi;//获取不到时返回空串
	}

}
