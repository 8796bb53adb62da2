/*
 * Takes a phone number and asks the server to send the password by SMS, reusing the login layout.
 * onCreate shows only the account label and field, the retrieval button and a hint text. A button
 * tap starts a worker thread. The worker checks the number, calls HttpTools.GetPwdBack, turns the
 * returned code into a message in msgString and posts MSG_SHOW_HANDLE2 to mHandler. mHandler runs
 * on the main thread and shows msgString in an alert dialog. msgString is the state the two
 * threads share: the worker writes it before sendMessage, and the handler reads it afterwards.
 */
package com.selvomex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.R;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;

public class ServiceGetPwd extends Activity{
	private Button mComfirmRebind,mGetPwdBack;
	private EditText mEditText_code,mEditText_newnumber;
	private TextView mTextView_title,mTextView_pwd;
	private EditText mEditText_pwd;
	private TextView mTextView_acount,mTextView_recomand;
	Context mcontxt = this;
	/**
	 * The only message kind the handler acts on; the worker sends it for every outcome.
	 */
	private final int MSG_SHOW_HANDLE2 = 0;
	/**
	 * Written by the worker thread just before each sendMessage and read by the handler when it
	 * builds the dialog.
	 */
	private String msgString=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login);
        // 初始化界面内容
         mTextView_title= (TextView) findViewById(R.id.titile);
         
         // The reference is reassigned to the tips view, so the line below hides the tips text,
         // not the title.
         mTextView_title= (TextView) findViewById(R.id.tips);
         mTextView_title.setVisibility(View.GONE);
		// The account label and field from the login layout are reused to ask for the phone
		// number.
		mTextView_acount= (TextView) findViewById(R.id.v_acount);
		mTextView_acount.setText("请输入您的手机号码： ");
		mTextView_acount.setVisibility(View.VISIBLE);
		mEditText_newnumber=(EditText)findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);
        mTextView_pwd= (TextView) findViewById(R.id.v_password);
        mTextView_pwd.setVisibility(View.GONE);
        mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
        mEditText_pwd.setVisibility(View.GONE);
        
        
        // The login button is repurposed to start the password retrieval.
        mGetPwdBack=(Button)findViewById(R.id.e_login);
        mGetPwdBack.setVisibility(View.VISIBLE);
        mGetPwdBack.setText("取回密码");
        mGetPwdBack.setOnClickListener(mGetValidateCode);
        
        mTextView_recomand= (TextView) findViewById(R.id.v_showinforegister);
        mTextView_recomand.setText(getResources().getString(R.string.getpwd_info));
        mTextView_recomand.setVisibility(View.VISIBLE);
        // The validation-code field and register button are hidden, so retrieval is the only
        // action on screen.
        mEditText_code=(EditText)findViewById(R.id.e_validate);
        mEditText_code.setVisibility(View.GONE);
        
        
       mComfirmRebind =( Button) findViewById(R.id.e_register);
       mComfirmRebind.setVisibility(View.GONE);
       

		// 设置通知栏提示
		Resource.setNotiTitle(ServiceGetPwd.this);
       }

	/**
	 * Built in a field initializer during construction, so the no-argument Handler binds to the
	 * main thread's Looper; dialogs are therefore created on the UI thread.
	 */
	Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				// A screen the user has already left shows no dialog.
				if (isFinishing()) {
					return;
				}
				switch (msg.what) {
					case MSG_SHOW_HANDLE2:
						// The OK listener is empty because AlertDialog dismisses itself when its
						// button is pressed.
						AlertDialog	singleChoiceDialog =new AlertDialog.Builder(mcontxt)
						.setTitle(getResources().getString(R.string.kc_alt))
						.setMessage(msgString)
						.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
					
				default:
					break;
				}
			
			}
		};
		
		private OnClickListener mGetValidateCode = new OnClickListener(){
    	public void onClick(View view) {
    		// Perform action on click
    		new Thread(new Runnable() {
								// These Runnable fields are set when the Runnable is built inside
								// onClick on the UI thread. The EditText is therefore read before
								// start(), not from the worker.
								String url = Resource.uri_prefix + "/mobile/find_password?";
								String phonenumber = mEditText_newnumber.getText().toString();
							public void run() {
									// A local startTime, so the logged 1101 value is only the gap
									// between two clock reads.
									Long startTime = System.currentTimeMillis();
									Resource.appendJsonAction(1101, System.currentTimeMillis()-startTime) ;
									  Message msg = new Message();
										
									  // getText().toString() does not return null here, so the
									  // length check does the work. Example: "1380" has length 4
									  // and gets the enter-number prompt without any network call;
									  // "13800" goes on to the request.
									  if (phonenumber	== null || phonenumber.length() < 5) {
										      msgString = "请输入新手机号";
										      msg.what = MSG_SHOW_HANDLE2;
											  mHandler.sendMessage(msg);
									  } else {
										  HttpTools mleon = new HttpTools();
											// The blocking network call runs on this worker
											// thread, which keeps the UI thread free; the Wi-Fi
											// state is passed along as the third argument.
											int iCheck = mleon.GetPwdBack(url, phonenumber,mleon.isWifi(mcontxt));
											Resource.appendJsonAction(2102, System.currentTimeMillis()-startTime);
											// Each known return code picks its own message, and
											// any other value falls to "unknown error". Every
											// branch sends exactly one message, so each tap shows
											// exactly one dialog.
											switch (iCheck) {
												case 0:
												     msgString = "请求成功!" 
												    		 + getResources().getString(R.string.kctag)
												    		 +"稍后将会以短信方式把密码发送到您绑定的手机上！";
												     msg.what = MSG_SHOW_HANDLE2;
													  mHandler.sendMessage(msg);
													break;
												case -10:
													 msgString = "请求失败！系统繁忙！";
													 msg.what = MSG_SHOW_HANDLE2;
													  mHandler.sendMessage(msg);
												 	break;
												case -9:
													 msgString = "请求失败！手机尚未注册！";
														 msg.what = MSG_SHOW_HANDLE2;
														  mHandler.sendMessage(msg);
												 break;
												case -6:
													 msgString = "请求失败！sign错误！";
													 msg.what = MSG_SHOW_HANDLE2;
													  mHandler.sendMessage(msg);
												 break;
												case -2:
													 msgString = "请求失败！账户不存在！";
													 msg.what = MSG_SHOW_HANDLE2;
													  mHandler.sendMessage(msg);
												 	break;
												case -99:
													 msgString = "网络错误";
													 msg.what = MSG_SHOW_HANDLE2;
													  mHandler.sendMessage(msg);
												 	break;
												default:
													msgString = "未知错误";
													msg.what = MSG_SHOW_HANDLE2;
												    mHandler.sendMessage(msg);
													break;
											}
									}
								}
			}).start(); 	}
	};   

	
}
