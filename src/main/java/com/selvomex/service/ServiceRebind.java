/*
 * Screen that moves a logged-in account to a new phone number in two server steps, reusing the
 * login layout. onCreate loads the saved user info, sends users with no account id back to the
 * login screen, and relabels the layout's views for this flow. The first button sends the account,
 * the typed password and the new number to change_phone so that a code is texted; the second
 * button sends the stored credentials and that code to bind_new_phone. Each request runs on its
 * own thread, puts its result text in msgString and posts a what code to mHandler, which shows it
 * on the UI thread.
 */
package com.selvomex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.KC2011;
import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.UserInfo;

public class ServiceRebind extends Activity {
	Context mcontxt = this;
	/**
	 * What codes posted to mHandler; the text to show travels separately in msgString, so a
	 * message carries no payload.
	 */
	private final int MSG_SHOW_DIALOG = 0;
	private final int MSG_SHOW_OK_RETURN = 1;
	private String msgString = null;
	private String oldPhonenumber = null;
	// view
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private TextView mTextView_pwd;
	private TextView mTextView_recomand;

	private TextView mTextView_justGone;
	private Spinner mSpinner_justGone;

	private EditText mEditText_newnumber;
	private EditText mEditText_pwd;
	private EditText mEditText_code;

	private Button mGetValidate;
	private Button mComfirmRebind;
	UserInfo mUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);

		mUserInfo = new UserInfo();
		if (mUserInfo != null) {
			// Loads the saved account, and oldPhonenumber is copied from it before either step can
			// change phonecard_number.
			mUserInfo.loadUserInfo(mcontxt);
			oldPhonenumber = mUserInfo.phonecard_number;
		}
		// Without an account id neither request can be made, so the user is sent to KClogin;
		// SINGLE_TOP reuses a login screen already on top of the stack.
		if (mUserInfo.id_of_kc == null) {
			Toast.makeText(this, "绑定手机请先登录!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, KClogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		
		mTextView_title = (TextView) findViewById(R.id.titile);
		mTextView_title = (TextView) findViewById(R.id.tips);
		mTextView_title.setText("原手机号: " + oldPhonenumber+" \n>>>>>>我还没有验证码");
		mTextView_title.setVisibility(View.VISIBLE);
		
		mTextView_acount = (TextView) findViewById(R.id.v_acount);
		mTextView_acount.setText("新手机号: ");
		mTextView_acount.setVisibility(View.VISIBLE);
		mEditText_newnumber = (EditText) findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);
		mTextView_pwd = (TextView) findViewById(R.id.v_password);
		mTextView_pwd.setText(getResources().getString(R.string.kctag)+"密码: ");
		mTextView_pwd.setVisibility(View.VISIBLE);
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mEditText_pwd.setVisibility(View.VISIBLE);
		// The login layout's buttons are repurposed here: e_login becomes the get-code button and
		// e_register below becomes the confirm button.
		mGetValidate = (Button) findViewById(R.id.e_login);
		mGetValidate.setVisibility(View.VISIBLE);
		mGetValidate.setText("获取验证码");
		mGetValidate.setOnClickListener(mGetValidateCode);

		mTextView_recomand = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_recomand.setText("\n\n>>>>>>已收到验证码\n请在下方输入收到的验证码: ");
		mTextView_recomand.setVisibility(View.VISIBLE);
		mEditText_code = (EditText) findViewById(R.id.e_validate);
		mEditText_code.setVisibility(View.VISIBLE);

		// The package label and spinner serve other uses of the shared layout and are hidden here.
		mTextView_justGone = (TextView) findViewById(R.id.v_showmoreinfo);
		mTextView_justGone.setVisibility(View.GONE);
		mSpinner_justGone = (Spinner) findViewById(R.id.spinner_package);
		mSpinner_justGone.setVisibility(View.GONE);
		mComfirmRebind = (Button) findViewById(R.id.e_register);
		mComfirmRebind.setVisibility(View.VISIBLE);
		mComfirmRebind.setOnClickListener(mComfirmRebindAcount);
		mComfirmRebind.setText("确认更改");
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
			// Shows the success toast, opens KC2011 on its "tabs_phonecall" tab, and closes this
			// screen.
			case MSG_SHOW_OK_RETURN:
				Toast.makeText(mcontxt, msgString, Toast.LENGTH_LONG).show();
				Intent intent3 = new Intent();
				intent3.putExtra("opentab", "tabs_phonecall");
				intent3.setClass(mcontxt, KC2011.class);
				startActivity(intent3);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	// 验证码获取
	private View.OnClickListener mGetValidateCode = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(new Runnable() {

				// These fields are set when the Runnable is built inside onClick, so the EditText
				// text is read on the UI thread and the worker only uses these copies.
				String url = Resource.uri_prefix + "/mobile/change_phone?";
				String acount = mUserInfo.id_of_kc;
				String pwd = mEditText_pwd.getText().toString();
				String newphonenumber = mEditText_newnumber.getText().toString();

				@Override
				public void run() {
					Long mstartTime = System.currentTimeMillis();
					// Runs right after mstartTime is taken, so it logs an elapsed time near zero;
					// the later call logs the time including the request.
					Resource.appendJsonAction(1091, System.currentTimeMillis() - mstartTime);
					
					Message m = new Message();
					// Local checks before any request: a new number shorter than 5 characters,
					// e.g. "1234", or an empty password gets a dialog and no network call.
					if (newphonenumber == null || newphonenumber.length() < 5) {
						msgString = "请输入新手机号";
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					} else if(pwd == null || pwd.length() < 1){
						msgString = "请输入密码!";
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					} else {
						HttpTools mleon = new HttpTools();
						// The returned code picks the message below; any code not listed falls to
						// the default text.
						int callOK = mleon.ReBind1(url, acount, pwd,
								mleon.isWifi(mcontxt), newphonenumber);

						Resource.appendJsonAction(2092, System.currentTimeMillis() - mstartTime);
						switch (callOK) {
						case 0:
							msgString = "获取成功！"+getResources().getString(R.string.kctag)+"稍后将把验证码以短信方式发送到您的手机，请注意查收！";
							// The new number is kept only in memory here; saveUserInfo writes it
							// out when the confirm step succeeds.
							mUserInfo.phonecard_number = newphonenumber;
							break;
						case -1:
							msgString = "获取失败！密码错误，密码中若有字母，请注意大小写！";
							break;
						case -2:
							msgString = "获取失败！帐号错误，请在“账户服务”“设置"+getResources().getString(R.string.kctag)+"号”里重新设置！";
							break;
						case -3:
							msgString = "获取失败！您输入的手机号码错误，请注意检查号码位数！";
							break;
						case -4:
							msgString = "您的手机号已经绑定了，不需要再绑定一次！";
							break;
						case -6:
							msgString = "获取失败！请求验证码错误！";
							break;
						case -10:
							msgString = "获取失败！系统繁忙，请稍后再试！";
							break;
						case -12:
							msgString = "获取失败！你今天的改绑手机次数过多，请明天再试！";
							break;
						case -13:
							msgString = "获取失败！服务器错误！";
							break;
						case -15:
							msgString = "获取失败！下发验证码失败！";
							break;
						case -20:
							msgString = "获取失败！你今天的改绑手机次数过多，请明天再试！";
							break;
						case -99:
							msgString = "网络错误";
							break;
						default:
							msgString = "未知错误";
						}
						// Every outcome of this step, success included, ends in the same dialog
						// and the screen stays open.
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					}
				}
			}).start();
		}
	};	
	// 绑定手机
	private View.OnClickListener mComfirmRebindAcount = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(new Runnable() {

				String url = Resource.uri_prefix + "/mobile/bind_new_phone?";
				String acount = mUserInfo.id_of_kc;
				// Unlike the first step, the password comes from the saved user info, not from the
				// password field.
				String pwd = mUserInfo.password_of_kc;
				String validatecode = mEditText_code.getText().toString();

				@Override
				public void run() {
					Long mstartTime = System.currentTimeMillis();
					Resource.appendJsonAction(1093, System.currentTimeMillis() - mstartTime);
					
					Message m = new Message();
					// An empty code stops here with a dialog and no request.
					if (validatecode == null || validatecode.length() < 1) {
						msgString = "请输入验证码";
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					} else {
						HttpTools mleon = new HttpTools();
						int callOK = mleon.Rebind2(url, acount, pwd,
								mleon.isWifi(mcontxt), validatecode);

						Resource.appendJsonAction(2094, System.currentTimeMillis() - mstartTime);
						switch (callOK) {
						case 0:
							msgString = "更改成功！您现在就可以拨打电话啦！";
							// Saves mUserInfo, which holds the new number only if the first step
							// succeeded earlier in this screen; otherwise the number loaded in
							// onCreate is saved.
							mUserInfo.saveUserInfo(mcontxt);
							m.what = MSG_SHOW_OK_RETURN;
							mHandler.sendMessage(m);
							// Returns so the shared dialog below is skipped; MSG_SHOW_OK_RETURN
							// shows a toast and leaves the screen instead.
							return;
						// Codes -1 and -2 give the same account-error text.
						case -1:
							msgString = "更改失败！帐号错误，请在“账户服务”->“设置"+getResources().getString(R.string.kctag)+"号”里重新设置！";
							break;
						case -2:
							msgString = "更改失败！帐号错误，请在“账户服务”->“设置"+getResources().getString(R.string.kctag)+"号”里重新设置！";
							break;
						case -4:
							msgString = "您的手机号已经绑定成功，无需再绑定一次";
							break;
						case -6:
							msgString = "更改失败！请求验证码错误！";
							break;
						case -7:
							msgString = "更改失败！您输入的验证码错误，请再跟"+getResources().getString(R.string.kctag)+"发给您的短信内容核对下！";
							break;
						case -10:
							msgString = "更改失败！系统繁忙，请稍后再试！";
							break;
						case -13:
							msgString = "更改失败！服务器错误！";
							break;
						case -99:
							msgString = "网络错误";
							break;
						default:
							msgString = "未知错误";

						}
						m.what = MSG_SHOW_DIALOG;
						mHandler.sendMessage(m);
					}
				}
			}).start();
		}
	};
}
