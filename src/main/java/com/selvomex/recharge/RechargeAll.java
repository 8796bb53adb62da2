/*
 * Collects a prepaid phone-card recharge request and sends it through HttpTools.Recharege.
 * onCreate registers a pay-info receiver, loads the user in GetSettins and builds two spinners in
 * iniInterface. The spinner listeners write the card type, amount, pay mode and month count into
 * fields. The confirm button checks the typed card on a worker thread and posts to mHandler, which
 * shows either an error alert or a confirmation dialog. Confirming starts a second worker that
 * calls the server, turns the result code into msgString and reports it back through the same
 * handler.
 */
package com.selvomex.recharge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;
import com.selvomex.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

import or.ilandroid.kc.util.Util;

public class RechargeAll extends Activity {
	private List<String> list = new ArrayList<String>();
	private List<String> listOperator = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterOperator;
	private Spinner mSpinner;
	private Spinner mSpinnerOperator;
	private Button mComfirmRebind;
	private ProgressDialog mProgressBar;
	private TextView mTextView_morepackage;
	/**
	 * Amount string sent with the request, set only by the package spinner; while it is empty the
	 * amount check rejects the submit.
	 */
	private String SPackageMnoey = "";
	private Context mcontext = this;
	/**
	 * Text for the next MSG_SHOW_HANDLE1 alert; worker threads assign it just before sending that
	 * message, so the handler shows whatever was stored last.
	 */
	private String msgString = null;
	private Context mcontxt = this;
	private final int MSG_SHOW_HANDLE1 = 0;
	/**
	 * Pay mode sent to the server: -88 until a package is picked, 2 for the direct top-up entries
	 * and 1 for the monthly entries.
	 */
	private int getType = -88;
	/**
	 * Card type from the operator spinner: 211, 213 or 215 by position, or -88 before any pick; it
	 * also chooses which card length rules the submit check applies.
	 */
	private int mmMoneyType = -88;
	/**
	 * Month count sent with the request; only the monthly entries set it (6, 3, 2 or 1), and it
	 * starts at 0.
	 */
	private int monthSum = 0;
	private final int MSG_SHOW_TIJIAO = 110;
	private String payName = "";
	/**
	 * Values captured by the submit check so the confirmation dialog and the network thread both
	 * use the same inputs.
	 */
	String acount;
	String gMoney;
	String gCardno;
	String gCardpwd;
	String url;

	UserInfo mUserInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.kccharge);
		
		IntentFilter fileFilter = new IntentFilter();
		fileFilter.addAction("com.payinfoupdate");
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		this.registerReceiver(payinfoupdate, 	fileFilter);

		// Built before any handler message can come in: case 9 shows this dialog and
		// MSG_SHOW_HANDLE1 dismisses it.
		mProgressBar = new ProgressDialog(mcontext); // 创建进度条
		// finish() inside GetSettins does not return early, so iniInterface still runs for a user
		// who is not logged in.
		GetSettins();
		iniInterface();

	}
	/**
	 * Refreshes the info text from Util.getPayInfo; an empty string falls back to the default
	 * direct-charge text resource.
	 */
	BroadcastReceiver payinfoupdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String payInfo = Util.getPayInfo(mcontext);
			if("".equals(payInfo)){
				mTextView_morepackage.setText(R.string.directcharge_new);
			}else {
				mTextView_morepackage.setText(payInfo);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payinfoupdate);
	}
	/**
	 * Counts a null id, or one shorter than 2 characters, as not logged in: it logs an action,
	 * shows a toast, opens KClogin with SINGLE_TOP and finishes this screen.
	 */
	public void GetSettins() {
		mUserInfo = new UserInfo();
		if (mUserInfo != null) {
			mUserInfo.loadUserInfo(mcontxt);
		}

		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
	        Resource.appendJsonAction(1011, System.currentTimeMillis());
			Toast.makeText(this, "充值请先登录!", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(this, KClogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
			this.finish();
		}
	}

	public void iniInterface() {
		mSpinnerOperator = (Spinner) findViewById(R.id.operator);
		mSpinner = (Spinner) findViewById(R.id.spinner_package);

		mTextView_morepackage = (TextView) findViewById(R.id.showpackinfo);
		// 运营商选择下拉框
		listOperator.add("中国移动卡充值");
		listOperator.add("中国联通卡充值");
		listOperator.add("中国电信卡充值");
		adapterOperator = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listOperator);
		adapterOperator
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerOperator.setAdapter(adapterOperator);
		// Maps operator position 0, 1, 2 to card type 211, 213, 215 and a display name used in the
		// confirmation text; any other position leaves both fields as they were.
		mSpinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView arg0, View arg1, int position,
					long arg3) {
				switch (position) {
				case 0:
					mmMoneyType = 211;
					payName = "移动";
					break;
				case 1:
					mmMoneyType = 213;
					payName = "联通";
					break;
				case 2:
					mmMoneyType = 215;
					payName = "电信";
					break;
				}
			}

			public void onNothingSelected(AdapterView arg0) {

			}
		});

		// 充值方式选择下拉框
		final String payInfo = Util.getPayInfo(mcontext);
		if("".equals(payInfo)){
			mTextView_morepackage.setText(R.string.directcharge_new);
		}else {
			mTextView_morepackage.setText(payInfo);
		}

		// Positions 0 to 4 are direct amounts with pay mode 2; positions 5 to 8 are monthly
		// packages with pay mode 1 and a minimum month count.
		list.add("直充30元话费");
		list.add("直充50元话费");
		list.add("直充100元话费");
		list.add("直充300元话费");
		list.add("直充500元话费");
		list.add("15元包月（购买6个月起）");
		list.add("30元包月（购买3个月起）");
		list.add("50元包月（购买2个月起）");
		list.add("100元包月（购买1个月起）");
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		// Example: picking position 6 sets the amount to "30", pay mode 1 and months 3, and shows
		// the package30 text.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					if("".equals(payInfo)){
						mTextView_morepackage.setText(R.string.directcharge_new);
					}else {
						mTextView_morepackage.setText(payInfo);
					}
					SPackageMnoey = "30";
					getType = 2;
					break;
				case 1:
					if("".equals(payInfo)){
						mTextView_morepackage.setText(R.string.directcharge_new);
					}else {
						mTextView_morepackage.setText(payInfo);
					}
					SPackageMnoey = "50";
					getType = 2;
					break;
				case 2:
					if("".equals(payInfo)){
						mTextView_morepackage.setText(R.string.directcharge_new);
					}else {
						mTextView_morepackage.setText(payInfo);
					}
					SPackageMnoey = "100";
					getType = 2;
					break;
				case 3:
					if("".equals(payInfo)){
						mTextView_morepackage.setText(R.string.directcharge_new);
					}else {
						mTextView_morepackage.setText(payInfo);
					}
					SPackageMnoey = "300";
					getType = 2;
					break;
				case 4:
					if("".equals(payInfo)){
						mTextView_morepackage.setText(R.string.directcharge_new);
					}else {
						mTextView_morepackage.setText(payInfo);
					}
					SPackageMnoey = "500";
					getType = 2;
					break;
				case 5:
					mTextView_morepackage.setText(R.string.package15);
					SPackageMnoey = "15";
					getType = 1;
					monthSum = 6;
					break;
				case 6:
					mTextView_morepackage.setText(R.string.package30);
					SPackageMnoey = "30";
					getType = 1;
					monthSum = 3;
					break;
				case 7:
					mTextView_morepackage.setText(R.string.package50);
					SPackageMnoey = "50";
					getType = 1;
					monthSum = 2;
					break;
				case 8:
					mTextView_morepackage.setText(R.string.package100);
					SPackageMnoey = "100";
					getType = 1;
					monthSum = 1;
					break;
				}
			}

			public void onNothingSelected(AdapterView arg0) {

			}
		});

		// 确定充值按钮
		mComfirmRebind = (Button) findViewById(R.id.DoChargeButton);
		mComfirmRebind.setOnClickListener(mComfirmRecharge);

	}

	/**
	 * Each click starts a new thread; the field reads and checks below run off the main thread and
	 * only report back through mHandler.
	 */
	private View.OnClickListener mComfirmRecharge = new View.OnClickListener() {
		public void onClick(View v) {
			new Thread(new Runnable() {
				public void run() {
					mUserInfo.loadUserInfo(mcontext);
					mUserInfo.tostring();
					acount = mUserInfo.id_of_kc;
					gMoney = SPackageMnoey;
					gCardno = ((EditText) RechargeAll.this
							.findViewById(R.id.InputSerialField)).getText()
							.toString();
					gCardpwd = ((EditText) RechargeAll.this
							.findViewById(R.id.InputPwdField)).getText()
							.toString();
					// One Message serves every outcome: the checks run in order and the first
					// failure sets msgString, sends MSG_SHOW_HANDLE1 and returns.
					Message msg = new Message();
					// A general minimum of 5 characters for the card number and the password
					// applies before the per-operator exact lengths.
					if (gCardno == null || gCardno.length() < 5) {
						msgString = "请输入充值卡号";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
						return;
					}
					if (gCardpwd == null || gCardpwd.length() < 5) {
						msgString = "请正确输入密码!";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
						return;
					}
					if (gMoney == null || gMoney.length() < 1) {
						msgString = "请输入金额!";
						msg.what = MSG_SHOW_HANDLE1;
						mHandler.sendMessage(msg);
						return;
					}
					// For type 211 the serial may be 10, 16 or 17 characters and the password 8,
					// 17, 18 or 21; for example a 16-character serial with a 19-character password
					// fails at the password check.
					if (mmMoneyType == 211) {
						int t_cardno = gCardno.length();
						if (t_cardno != 16 && t_cardno != 10
								&& t_cardno != 17) {
							msgString = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
						int t_cardpwd = gCardpwd.length();
						if (t_cardpwd != 8 && t_cardpwd != 17
								&& t_cardpwd != 18 && t_cardpwd != 21) {
							msgString = "充值卡密码位数不对，请输入正确的充值卡密码！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
					} else if (mmMoneyType == 213) {
						int t_cardno = gCardno.length();
						if (t_cardno != 15) {
							msgString = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
						int t_cardpwd = gCardpwd.length();
						if (t_cardpwd != 19) {
							msgString = "充值卡密码位数不对，请输入正确的充值卡密码！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
					} else if (mmMoneyType == 215) {
						int t_cardno = gCardno.length();
						if (t_cardno != 19) {
							msgString = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
						int t_cardpwd = gCardpwd.length();
						if (t_cardpwd != 18) {
							msgString = "充值卡密码位数不对，请输入正确的充值卡密码！";
							msg.what = MSG_SHOW_HANDLE1;
							mHandler.sendMessage(msg);
							return;
						}
					}
					// Every check passed, so the handler shows the confirmation dialog instead of
					// an error.
					msg.what = MSG_SHOW_TIJIAO;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there; it handles what
	 * 0 (alert), 110 (confirm) and 9 (progress).
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_HANDLE1:
				if (mProgressBar != null) {
					mProgressBar.dismiss();
				}
				new AlertDialog.Builder(mcontxt)
						.setTitle(
								getResources()
										.getString(R.string.kc_alt))
						.setMessage(msgString)
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
			case MSG_SHOW_TIJIAO:
				// Lists account, amount, card type name, card number and password so the user can
				// check them before sending.
				new AlertDialog.Builder(mcontext)
				.setTitle(
						getResources()
								.getString(R.string.kc_alt))
				.setMessage("尊敬的用户,你提交的充值信息为："+ "\n充值帐号:"
						+ acount + "\n充值套餐:" + gMoney
						+ "\n充值卡类型:" 
						+ payName + "\n充值卡号:" + gCardno 
						+ "\n充值密码:" + gCardpwd	+"\n请核对以上信息无误后提交")
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The server call blocks, so it runs on its own thread; it first
								// sends what 9 so the progress dialog shows before Recharege
								// starts.
								new Thread(new Runnable() {
									public void run() {
										Long startTime = System
										.currentTimeMillis();
								// Logs an action with the time elapsed since startTime; the second
								// log after the call records the call's duration.
								Resource.appendJsonAction(1062, System
										.currentTimeMillis()- startTime);
								HttpTools mleon = new HttpTools();
								Message msg = mHandler.obtainMessage();
								msg.what = 9;
								mHandler.sendMessage(msg);
								int callOK = 0;
								callOK = mleon.Recharege(acount,
										mmMoneyType, getType,
										gMoney, gCardno, gCardpwd, mleon
												.isWifi(mcontxt),
												monthSum);
								Resource.appendJsonAction(2063, System
										.currentTimeMillis()
										- startTime);
								// Maps the server code to a message: 0 also clears both input
								// fields, -10 shows the same text as 0 but keeps the fields, -99
								// is a network error and any unlisted code is unknown.
								switch (callOK) {
								case -1:
									msgString = "操作失败！";
									break;
								case -2:
									msgString = "sign签名字符串错误！";
									break;
								case -3:
									msgString = "充值账号错误！";
									break;
								case -4:
									msgString = "充值方式错误！";
									break;
								case -5:
									msgString = "充值金额错误！";
									break;
								case -6:
									msgString = "充值卡号格式错误！";
									break;
								case -7:
									msgString = "充值密码格式错误！";
									break;
								case -8:
									msgString = "订单号不存在（查询充值结果时检测）！";
									break;
								case -9:
									msgString = "充值结果失败(充值卡号或者密码错误)";
									break;
								case -10:
									msgString = "请求成功！请等待大约3分钟后，查询余额确定是否充值成功！";
									break;
								case -11:
									msgString = "操作太频繁(调用接口频率控制)！";
									break;
								case 0:
									final EditText editText = (EditText) RechargeAll.this
											.findViewById(R.id.InputSerialField);
									// setText is posted to the view's queue so it runs on the main
									// thread rather than on this worker.
									editText.post(new Runnable() {
										public void run() {
											editText.setText("");
										}
									});
									final EditText editText1 = (EditText) RechargeAll.this
											.findViewById(R.id.InputPwdField);
									editText.post(new Runnable() {
										public void run() {
											editText1.setText("");
										}
									});
									msgString = "请求成功！请等待大约3分钟后，查询余额确定是否充值成功！";
									break;
								case -99:
									msgString = "网络错误";
									break;
								default:
									msgString = "未知错误";
									break;
								}
								// Always sent after the mapping; it dismisses the progress dialog
								// and shows msgString.
								Message msg1 = mHandler.obtainMessage();
								msg1.what = MSG_SHOW_HANDLE1;
								mHandler.sendMessage(msg1);
									}
								}).start();

							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
				break;
			// Sent by the submit thread just before the network call.
			case 9:
				mProgressBar
						.setMessage("正在充值，请稍候...");
				mProgressBar.show();
				break;
			}
		}
	};

	/**
	 * Back is always consumed and returns true; the real exit happens only on the dialog's OK,
	 * while every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mcontext)
					.setTitle(
							getResources().getString(R.string.kc_alt))
					.setMessage(getString(R.string.quitask))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The intent is limited to this app's package with setPackage,
									// then the activity finishes and restartPackage is called for
									// the same package.
									Intent postActionIntent = new Intent(
											Resource.actionService).setPackage(getPackageName());
									startService(postActionIntent);
									finish();
									ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
									mActivityManager
											.restartPackage(getPackageName());
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
	        // Logs a resume action with the current time, then writes the whole accumulated JSON
	        // action list to the log.
	        Resource.appendJsonAction(1061, System.currentTimeMillis());
	        Log.i("recharge", Resource.allJsonArrayObject + "");
	}
}
