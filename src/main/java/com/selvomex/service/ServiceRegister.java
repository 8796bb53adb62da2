/*
 * Screen that asks the server to register a phone number, reusing the login layout with only a
 * number field and one button shown. onCreate pre-fills the number from the device's SIM line
 * number. The button's click starts a thread that checks the number, calls HttpTools.Register on
 * the register endpoint, maps the returned code to a message in msgString and posts
 * MSG_SHOW_DIALOG to mHandler, which shows the text on the UI thread.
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.R;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;

public class ServiceRegister extends Activity {
	Context mcontxt = this;
	/**
	 * The only what code handled; the dialog text is passed in msgString rather than in the
	 * Message.
	 */
	private final int MSG_SHOW_DIALOG = 0;
	private String msgString = null;

	// view
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private TextView mTextView_pwd;
	private TextView mTextView_recomand;
	private EditText mEditText_newnumber;
	private EditText mEditText_pwd;
	private EditText mEditText_code;
	private Button mGetPwdBack;
	private Button mComfirmRebind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);

		mTextView_title = (TextView) findViewById(R.id.titile);
		mTextView_title = (TextView) findViewById(R.id.tips);
		mTextView_title.setVisibility(View.VISIBLE);
		mTextView_title.setText(getResources().getString(R.string.register_info));
		
		mTextView_acount = (TextView) findViewById(R.id.v_acount);
		mTextView_acount.setText("请输入您的手机号码： ");
		mTextView_acount.setVisibility(View.VISIBLE);
		mEditText_newnumber = (EditText) findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);
		// Pre-filled so the user can often just tap register; on devices whose SIM does not report
		// a number, getPhoneNumber can give null or an empty string and the field is left empty.
		mEditText_newnumber.setText(getPhoneNumber());
		
		mTextView_pwd = (TextView) findViewById(R.id.v_password);
		// The password field, the code field and the confirm button are hidden, since registration
		// needs only the number.
		mTextView_pwd.setVisibility(View.GONE);
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mEditText_pwd.setVisibility(View.GONE);
		
		
		mGetPwdBack = (Button) findViewById(R.id.e_login);
		mGetPwdBack.setVisibility(View.VISIBLE);
		mGetPwdBack.setText("立即注册");
		// Despite its name, this listener sends the registration request.
		mGetPwdBack.setOnClickListener(mGetValidateCode);
		mTextView_recomand = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_recomand.setText(getResources().getString(R.string.register_hint));
		mTextView_recomand.setVisibility(View.VISIBLE);

		mEditText_code = (EditText) findViewById(R.id.e_validate);
		mEditText_code.setVisibility(View.GONE);
		mComfirmRebind = (Button) findViewById(R.id.e_register);
		mComfirmRebind.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A screen the user has already left shows no dialog.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				new AlertDialog.Builder(mcontxt)
						.setTitle(getResources().getString(R.string.kc_alt))
						.setMessage(msgString)
						.setPositiveButton(
								getResources().getString(
										R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener mGetValidateCode = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(new Runnable() {
				String url = Resource.uri_prefix + "/mobile/register?";
				// Read when the Runnable is built in onClick on the UI thread; the worker only
				// uses this copy.
				String phonenumber = mEditText_newnumber.getText().toString();

				@Override
				public void run() {
					Long mstartTime = System.currentTimeMillis();
					// Logs an elapsed time near zero, taken just after mstartTime; the later call
					// logs the time including the request.
					Resource.appendJsonAction(1002, System.currentTimeMillis() - mstartTime);
					
					Message m = new Message();
					// Numbers shorter than 5 characters, e.g. "1234", are rejected locally with a
					// dialog and no request.
					if (phonenumber == null || phonenumber.length() < 5) {
						msgString = "请输入新手机号";
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					} else {
						HttpTools mleon = new HttpTools();
						int callOK = mleon.Register(mcontxt,url,phonenumber,mleon.isWifi(mcontxt));

						Resource.appendJsonAction(2003, System.currentTimeMillis() - mstartTime);
						// Codes -3 and -6 share one text, and positive 99 is a separate case from
						// -99.
						switch (callOK) {
						case 0:
							msgString = "请求成功，请查收短信";
							break;
						case -3:
							msgString = "手机号格式错误";
							break;
						case -6:
							msgString = "手机号格式错误";
							break;
						case -10:
							msgString = "后台程序错误";
							break;
						case -12:
							msgString = "注册次数过多";
							break;
						case -13:
							msgString = "系统无可用"+getResources().getString(R.string.kctag);
							break;
						case -14:
							msgString = "短时间重复提交";
							break;
						case 99:
							msgString = "其它错误";
							break;
						case -99:
							msgString = "网络错误";
							break;
						default:
							msgString = "未知错误";

						}
						// Every result, success included, is shown in the same dialog and the
						// screen stays open.
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					}
				}
			}).start();
		}
	};
	
	// 获取当前电话号码
	public String getPhoneNumber() {
		// Reading the line number needs the phone-state permission; the value is whatever the SIM
		// reports, which may be null or empty.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number(); // 获取源电话号码
	}
}
