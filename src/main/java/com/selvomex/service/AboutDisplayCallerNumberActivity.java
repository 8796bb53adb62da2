/*
 * Shows and changes the state of a caller-display subscription, with three actions: turn it on,
 * stop its renewal, or cancel it. Each action builds a signed GET path of uid, an MD5 of the
 * password, an operate verb and a sign, then runs the request on a new worker thread. The worker
 * reads the reply's "result" code, saves state to UserInfo and the static Resource fields, and
 * posts a message code through sendMessage. mHandler handles every message on the main thread and
 * redraws the views and dialogs from that code. A progress code opens a progress dialog, and any
 * later non-progress message closes it.
 */
package com.selvomex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.MD5;
import com.selvomex.tools.NetWorkTools;
import com.selvomex.tools.UserInfo;
import com.selvomex.ui.CustomToast;

import or.ilandroid.kc.util.CustomLog;

/**
 * The message codes are local values, not the server's result codes. The workers translate one
 * into the other, so server result 2 becomes OPERATION_DISABLE_PAY (1) and server result 1 becomes
 * OPERATION_WERE_TURN_OFF (444).
 */
public class AboutDisplayCallerNumberActivity extends Activity {
	private static final String TAG = "AboutDisplayCallerNumberActivity";
	/**
	 * 来电秀业务已经开通
	 */
	private static final int OPERATION_WERE_TURN_ON = 0;
	/**
	 * 正在开通
	 */
	private static final int MSG_PROGRESS_IS_TURNNING_ON = 2;
	/**
	 * 加载数据中...
	 */
	private static final int MSG_PROGRESS_LOADING = 3;
	/**
	 * 正在取消续费
	 */
	private static final int MSG_PROGRESS_IS_DISABLE_XUFEI = 4;
	/**
	 * 正在取消来电秀业务
	 */
	private static final int MSG_PROGRESS_IS_TURNNING_OFF = 5;
	/**
	 * 余额不足
	 */
	private static final int MSG_TOAST_BALANCE_NOT_ENOUGH = 6;
	/**
	 * 操作失败
	 */
	private static final int MSG_TOAST_FAILED = 7;
	/**
	 * 操作过于频繁
	 */
	private static final int MSG_FREQUENTLY = 8;
	
	
	/**
	 * 业务已经开通，且已取消续费
	 */
	private static final int OPERATION_DISABLE_PAY = 1;
	
	/**
	 * 来电秀业务未开通或已经被关闭
	 */
	private static final int OPERATION_WERE_TURN_OFF = 444;
	
	/**
	 * 已成功取消续费
	 */
	private static final int OPERATION_DISABLE_SUCCESS = 222;
	
	/**
	 * 操作完成，重新查询业务状态
	 */
	private static final int OPERATION_TURN_OFF_SUCCESS = 333;
	
	/**
	 * 服务器返回无效状态或无响应
	 */
	private static final int OPERATION_INVALID_STATE = 555;
	
	
	/**
	 * 不能再次开通
	 */
	private static final int OPERATION_DO_NOT_TURN_ON_AGAIN = 666;
	
	/**
	 * Status text, filled from format strings that take the validity date held in
	 * Resource.validity.
	 */
	TextView mCurrentStateView;
	
	/**
	 * One button reused by several states as "turn on" or "try again". Each state handler replaces
	 * its click listener and visibility.
	 */
	Button mControlStateButton;
	
	CustomToast mToast;
	
	/**
	 * At most one progress dialog is live. showProgressDialog dismisses the old one before making
	 * a new one.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Set at construction to this activity. Worker threads use it for preference storage and for
	 * the HTTP tool's network check.
	 */
	Context mContext = this;
	
	/**
	 * Written by the worker threads and read by mHandler. It is true only after a successful
	 * turn-on, so only that path shows the success alert. A plain status lookup sets it back to
	 * false.
	 */
	boolean needNotice = false;
	
	int mTurnOnDisplayCallerNumber = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.onCreate(Bundle savedInstanceState)...");
		setContentView(R.layout.about_display_caller_number);
		this.mToast = new CustomToast(mContext);
		this.mCurrentStateView = (TextView) findViewById(R.id.currentStateView);
		this.mControlStateButton = (Button) findViewById(R.id.controlStateButton);
		this.controlState();
	}
	
	/**
	 * Queries the current subscription state. It is also reached from "try again" buttons and from
	 * OPERATION_TURN_OFF_SUCCESS, so one query path serves every refresh.
	 */
	private void controlState() {
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.controlState()...");
		final UserInfo userInfo = new UserInfo();
		userInfo.loadUserInfo(this.mContext);
		// Seeds Resource.validity from local storage, so the handler's text has a date before any
		// reply arrives, or when none arrives at all.
		Resource.validity = userInfo.loadValidityTime(mContext);
		// A null or empty account id means no logged-in user. The login dialog is shown and no
		// request is sent.
		if (invalidSession(userInfo)) {
			/*执行无效Session提示操作*/
			this.showNeedLoginDialog();
		}else{
			// Posted before the thread starts, so the loading dialog appears first. Whatever
			// message the worker posts later closes it.
			this.sendMessage(MSG_PROGRESS_LOADING);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Long sTime = System.currentTimeMillis();
					// Records an action code with the elapsed milliseconds since sTime. A second
					// record after the request carries the request's duration.
					Resource.appendJsonAction(1081, (System.currentTimeMillis() - sTime));

					String uid = userInfo.id_of_kc;
					String pwd = MD5.md5(userInfo.password_of_kc);
					String operate = "search";
					String key = Resource.key;
					// Sign is the MD5 of uid, hashed password, verb and Resource.key joined in
					// that order. The server check depends on this exact order, so the same recipe
					// is used for all four verbs: search, open, cancel and stop.
					String sign = MD5.md5(uid + pwd + operate + key);
					String url = "/mobile/openService?uid=" + uid + "&" + "pwd=" + pwd + "&" + "operate=" + operate + "&" + "sign=" + sign;
					HttpTools httpTools = new HttpTools();
					// The path is relative. The wifi flag from httpTools.isWifi is passed along
					// with it.
					JSONObject jsonObject = httpTools.doGetMethod1(url, httpTools.isWifi(mContext));

					Resource.appendJsonAction(2084, (System.currentTimeMillis() - sTime));
					CustomLog.i(TAG, "jsonObject" + jsonObject);
					// A null reply counts as no answer and is shown as OPERATION_INVALID_STATE,
					// which redraws from cached state.
					if (jsonObject != null) {
						try {
							Object object = jsonObject.get("result");
							// The result is parsed from its string form, so both a numeric and a
							// string "0" in the reply work. Non-numeric text throws and ends in
							// the catch blocks below.
							int result = Integer.parseInt(object.toString());
							CustomLog.i(TAG, "进入时，获得当前来电业务返回码：" + result);
							// Server 0 maps to OPERATION_WERE_TURN_ON, 2 to OPERATION_DISABLE_PAY,
							// 1 to OPERATION_WERE_TURN_OFF, and any other value to
							// OPERATION_INVALID_STATE.
							switch (result) {
								case OPERATION_WERE_TURN_ON://0 - 来电秀业务已经开通
									needNotice = false;
									sendMessage(OPERATION_WERE_TURN_ON);
									object = jsonObject.get("renewal_time");
									CustomLog.i(TAG, "Resource,object:" + object);
									// When renewal_time is present it becomes the shown validity
									// and is persisted, along with calldisp "1" meaning active.
									// Without it, the stored values stay as they are.
									if (object != null) {
										Resource.validity = String.valueOf(object);
										Resource.PREFS_CALLDISP = "1";
										userInfo.validityTime = String.valueOf(object);
										userInfo.saveValidityTime(mContext);
										userInfo.calldisp = "1";
										userInfo.saveCalldisp(mContext);
										CustomLog.i(TAG, "Resource.validity:" + Resource.validity);
									}
									break;
								// Server 2 means active with renewal stopped. This is cached as
								// calldisp "2", which the invalid-state handler later uses to
								// redraw this state offline.
								case 2://2 - 业务已经开通，且已取消续费
									sendMessage(OPERATION_DISABLE_PAY);
									object = jsonObject.get("renewal_time");
									CustomLog.i(TAG, "Resource,object:" + object);
									if (object != null) {
										Resource.validity = String.valueOf(object);
										Resource.PREFS_CALLDISP = "2";
										userInfo.validityTime = String.valueOf(object);
										userInfo.saveValidityTime(mContext);
										userInfo.calldisp = "2";
										userInfo.saveCalldisp(mContext);
										CustomLog.i(TAG, "Resource.validity:" + Resource.validity);
									}
									break;
								case 1:// 1 - 来电秀业务未开通或已经被关闭
									// Only calldisp is reset to "0" here. The stored validity is
									// left untouched.
									userInfo.calldisp = "0";
									Resource.PREFS_CALLDISP = "0";
									userInfo.saveCalldisp(mContext);
									sendMessage(OPERATION_WERE_TURN_OFF);
									break;
								default:
									sendMessage(OPERATION_INVALID_STATE);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						/*未取得服务器返回，按无效状态处理*/
						sendMessage(OPERATION_INVALID_STATE);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Not cancelable, so the user must confirm. The activity then hands over to the login screen
	 * and finishes.
	 */
	private void showNeedLoginDialog(){
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.showNeedLoginDialog()...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.invalid_session))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(mContext, KClogin.class);
						// Passes this class as the "class" extra to KClogin.
						intent.putExtra("class", AboutDisplayCallerNumberActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Checks only the account id. The password is not checked here.
	 */
	private boolean invalidSession(final UserInfo userInfo) {
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.invalidSession()...");
		return ((userInfo.id_of_kc == null) || "".equals(userInfo.id_of_kc));
	}
	
	/**
	 * removeMessages drops any still-queued message with the same code, so rapid repeats collapse
	 * into one. The message is obtained before the removal but only enqueued after it, so it is
	 * not dropped itself.
	 */
	private void sendMessage(int what){
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Dismisses the current progress dialog if one exists, whatever code is passed in.
	 */
	private void dismissProgressDialog(int what){
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.dismissProgressDialog(int what)...");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	
	/**
	 * Created as an instance field, so it is bound to the thread that builds the activity, the
	 * main thread. All view work from the worker threads goes through it.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case OPERATION_WERE_TURN_ON://0 - 来电秀业务已经开通
					// True only after turnOnDisplayCallerNumber saw server 0. A status lookup
					// writes false before posting the same code.
					if(needNotice){
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(getString(R.string.app_name))
								.setMessage(getString(R.string.turn_on_success))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok),null);

						AlertDialog alert = builder.create();
						alert.show();
					}
					CustomLog.i(TAG, "Resource,OPERATION_WERE_TURN_ON");
					String temp;
					// An empty validity falls back to the one-month text. For example, "" shows
					// invalid_after_one_month, while a date string from renewal_time is put into
					// turn_on_success_msg as is.
					if("".equals(Resource.validity)){
						temp = getString(R.string.invalid_after_one_month);
					}else{
						temp = Resource.validity;
					}
					String currentStateContent = getString(R.string.turn_on_success_msg,temp);
					mCurrentStateView.setText(currentStateContent);
					// In the active state the turn-on button is hidden. The moreLayout panel
					// offers stop-renewal and full cancel instead.
					mControlStateButton.setVisibility(View.GONE);

					findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.disableButton).setVisibility(View.VISIBLE);
					findViewById(R.id.disableButton).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDisableDisplayCallerNumberDialog();
						}
					});
					findViewById(R.id.turnOffButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCancelDisplayCallerNumberDialog();
						}
					});
					break;
				// Turns a completed operation into a fresh server query, so the screen shows the
				// server's state rather than an assumed one.
				case OPERATION_TURN_OFF_SUCCESS:
					CustomLog.i(TAG, "OPERATION_TURN_OFF_SUCCESS");
					controlState();
					break;
				// After renewal is stopped, the stop-renewal button is hidden and only the full
				// cancel stays wired.
				case OPERATION_DISABLE_SUCCESS://已成功取消续费
					String temp1;
					if("".equals(Resource.validity)){
						temp1 = getString(R.string.invalid_after_one_month);
					}else{
						temp1 = Resource.validity;
					}
					String currentStateContent3 = getString(R.string.disable_sussable_msg,temp1);
					mCurrentStateView.setText(currentStateContent3);

					findViewById(R.id.disableButton).setVisibility(View.GONE);
					findViewById(R.id.turnOffButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCancelDisplayCallerNumberDialog();
						}
					});
					break;
				// This is the same look as OPERATION_DISABLE_SUCCESS, but it is reached from a
				// status lookup. It therefore also hides the turn-on button and shows the panel.
				case OPERATION_DISABLE_PAY://业务已经开通，且已取消续费
					String temp2;
					if("".equals(Resource.validity)){
						temp2 = getString(R.string.invalid_after_one_month);
					}else{
						temp2 = Resource.validity;
					}
					String currentStateContent2 = getString(R.string.disable_sussable_msg,temp2);
					mCurrentStateView.setText(currentStateContent2);

					mControlStateButton.setVisibility(View.GONE);
					findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.disableButton).setVisibility(View.GONE);
					findViewById(R.id.turnOffButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCancelDisplayCallerNumberDialog();
						}
					});
					break;
				// Both the status lookup (server 1) and a successful cancel arrive here. The
				// screen goes back to offering turn-on.
				case OPERATION_WERE_TURN_OFF://已关闭来电秀
					mCurrentStateView.setText(getString(R.string.about_display_caller_number_turn_on));
					mControlStateButton.setVisibility(View.VISIBLE);
					mControlStateButton.setEnabled(true);
					mControlStateButton.setText(getString(R.string.turn_on_show_caller_number_msg));
					findViewById(R.id.moreLayout).setVisibility(View.GONE);
					mControlStateButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showTurnOnDisplayCallerNumberDialog();
						}
					});
					break;
				// Draws the active state without the success alert.
				case OPERATION_DO_NOT_TURN_ON_AGAIN:
					CustomLog.i(TAG, "OPERATION_DO_NOT_TURN_ON_AGAIN");

					String temp4;
					if("".equals(Resource.validity)){
						temp4 = getString(R.string.invalid_after_one_month);
					}else{
						temp4 = Resource.validity;
					}
					currentStateContent = getString(R.string.turn_on_success_msg, temp4);
					mCurrentStateView.setText(currentStateContent);
					mControlStateButton.setVisibility(View.GONE);

					findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.disableButton).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDisableDisplayCallerNumberDialog();
						}
					});
					findViewById(R.id.turnOffButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					break;
				
				// With no usable reply, the screen is redrawn from the cached calldisp. "1"
				// redraws active and "2" redraws renewal-stopped. Any other value, including "0"
				// or null, leaves the views as they were.
				case OPERATION_INVALID_STATE://555
					String calldisp = Resource.PREFS_CALLDISP;
					String tempStr;
					if("".equals(Resource.validity)){
						tempStr = getString(R.string.invalid_after_one_month);
					}else{
						tempStr = Resource.validity;
					}

					// A null check comes first, because PREFS_CALLDISP is a static field that may
					// never have been set.
					if(null!= calldisp){
						if(calldisp.equals("1")){
							String tempContent = getString(R.string.turn_on_success_msg, tempStr);
							mCurrentStateView.setText(tempContent);
							findViewById(R.id.moreLayout).setVisibility(View.GONE);
							mControlStateButton.setVisibility(View.GONE);
							mControlStateButton.setEnabled(true);
							mControlStateButton.setText(getString(R.string.try_again));
							mControlStateButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									controlState();
								}
							});

							findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
							findViewById(R.id.disableButton).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The confirm dialog is shown only when the network is up.
									// Otherwise code 9 shows a no-network notice that closes
									// itself after two seconds.
									if(NetWorkTools.isNetworkAvailable(mContext)){
										showDisableDisplayCallerNumberDialog();
									}else{
										//9：无网络提示
										showProgressDialog(9);
									}
								}
							});


							findViewById(R.id.turnOffButton).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// This listener reacts only when there is no network, by
									// showing the no-network notice.
									if(!NetWorkTools.isNetworkAvailable(mContext)){
										showProgressDialog(9);
									}
								}
							});
						}else if(calldisp.equals("2")){
							String tmpStr = getString(R.string.disable_sussable_msg, tempStr);
							mCurrentStateView.setText(tmpStr);

							findViewById(R.id.disableButton).setVisibility(View.GONE);
							mControlStateButton.setVisibility(View.GONE);
							mControlStateButton.setEnabled(true);
							mControlStateButton.setText(getString(R.string.try_again));
							mControlStateButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									controlState();
								}
							});

							findViewById(R.id.moreLayout).setVisibility(View.VISIBLE);
							findViewById(R.id.disableButton).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(NetWorkTools.isNetworkAvailable(mContext)){
										showDisableDisplayCallerNumberDialog();
									}else{
										showProgressDialog(9);
									}
								}
							});


							findViewById(R.id.turnOffButton).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(!NetWorkTools.isNetworkAvailable(mContext)){
										showProgressDialog(9);
									}
								}
							});
						}
					}

					break;

				// Progress codes return early so the dismissProgressDialog call at the end does
				// not close the dialog that was just opened.
				case MSG_PROGRESS_IS_TURNNING_ON:
				case MSG_PROGRESS_LOADING:
				case MSG_PROGRESS_IS_DISABLE_XUFEI:
				case MSG_PROGRESS_IS_TURNNING_OFF:
					// 显示进度框后直接返回，不关闭
					showProgressDialog(msg.what);
					return;

				// Server -1 from a turn-on request ends up here. The toast is shown and the
				// progress dialog is closed after the switch.
				case MSG_TOAST_BALANCE_NOT_ENOUGH://余额不足
					mToast.show(getString(R.string.balance_not_enough), Toast.LENGTH_LONG);
					break;
				case MSG_TOAST_FAILED://操作失败
					mToast.show(getString(R.string.failed_get_state), Toast.LENGTH_LONG);
					break;
				case MSG_FREQUENTLY:
					mToast.show(getString(R.string.operation_frequently), Toast.LENGTH_LONG);
					break;
				// Posted by showProgressDialog's code 9 after 2000 ms to close the no-network
				// notice. The dismissal that follows the switch targets the same dialog again.
				case 98:
					if(null != mProgressDialog){
						mProgressDialog.dismiss();
					}
					break;

			}
			// Reached by every non-progress code, including codes the switch does not list, so any
			// reply message closes the progress dialog.
			dismissProgressDialog(msg.what);
		};
	};
	
	/**
	 * Opens a confirm dialog. Only OK sends the open request, and Cancel just closes the dialog.
	 */
	private void showTurnOnDisplayCallerNumberDialog(){
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.showTurnOnDisplayCallerNumberDialog()...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.confirm_turn_on_display_caller_number))
			.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						turnOnDisplayCallerNumber();
					}
				})
			.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * OK here stops renewal through turnOffDisplayCallerNumber, which sends the "cancel" verb. The
	 * subscription stays active until its validity ends.
	 */
	private void showDisableDisplayCallerNumberDialog(){
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.showDisableDisplayCallerNumberDialog...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon)
		.setTitle(getString(R.string.app_name))
		.setMessage(getString(R.string.confirm_turn_off_display_caller_number))
		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				turnOffDisplayCallerNumber();
			}
		})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * OK here ends the subscription through cancelDisplayCallerNumber, which sends the "stop"
	 * verb.
	 */
	private void showCancelDisplayCallerNumberDialog(){
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.showCancelDisplayCallerNumberDialog()...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.confirm_cancel_display_caller_number))
			.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cancelDisplayCallerNumber();
					}
				})
			.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends the "open" verb. It follows the same thread and sign pattern as controlState, but maps
	 * a different set of server codes.
	 */
	private void turnOnDisplayCallerNumber() {
		final UserInfo userInfo = new UserInfo();
		userInfo.loadUserInfo(mContext);
		this.sendMessage(MSG_PROGRESS_IS_TURNNING_ON);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Long sTime = System.currentTimeMillis();
				// Records an action code with the elapsed milliseconds, as in controlState, before
				// and after the request.
				Resource.appendJsonAction(1083, (System.currentTimeMillis() - sTime));

				String uid = userInfo.id_of_kc;
				String pwd = MD5.md5(userInfo.password_of_kc);
				String operate = "open";
				String key = Resource.key;
				String sign = MD5.md5(uid + pwd + operate + key);
				String url = "/mobile/openService?uid=" + uid + "&" + "pwd=" + pwd + "&" + "operate=" + operate + "&" + "sign=" + sign;
				HttpTools httpTools = new HttpTools();
				JSONObject jsonObject = httpTools.doGetMethod1(url, httpTools.isWifi(mContext));

				Resource.appendJsonAction(2085, (System.currentTimeMillis() - sTime));
				CustomLog.i(TAG, "Resource,jsonObject:" + jsonObject);
				if (jsonObject != null) {
					try {
						Object object = jsonObject.get("result");
						int result = Integer.parseInt(String.valueOf(object));
						CustomLog.i(TAG, "开通业务时，获得当前来电业务返回码：" + result);
						// Server 0 is success, -1 is low balance, -3 is too frequent, and anything
						// else shows the generic failure toast.
						switch (result) {
							case OPERATION_WERE_TURN_ON:// 0 - 开通成功
								// Set before posting so the handler shows the one-time success
								// alert for this turn-on.
								needNotice = true;
								sendMessage(OPERATION_WERE_TURN_ON);
								object = jsonObject.get("renewal_time");
								CustomLog.i(TAG, "Resource,object:" + object);
								if (object != null) {
									Resource.validity = String.valueOf(object);
									Resource.PREFS_CALLDISP = "1";
									userInfo.validityTime = String.valueOf(object);
									userInfo.saveValidityTime(mContext);
									userInfo.calldisp = "1";
									userInfo.saveCalldisp(mContext);
									CustomLog.i(TAG, "Resource.validity开通了:" + Resource.validity);
								}
								break;
							case -1:
								sendMessage(MSG_TOAST_BALANCE_NOT_ENOUGH);
								break;
							case -3:
								sendMessage(MSG_FREQUENTLY);
								break;
							default:
								sendMessage(MSG_TOAST_FAILED);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					/*未取得服务器返回，按无效状态处理*/
					sendMessage(OPERATION_INVALID_STATE);
				}
			}
		}).start();
	}
	
	/**
	 * Stops renewal. Unlike the first two requests, the signed path is built on the calling thread
	 * and captured as a final field for the worker.
	 */
	protected void turnOffDisplayCallerNumber(){
		final UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		// Opens the stop-renewal progress dialog. A reply message closes it.
		this.sendMessage(MSG_PROGRESS_IS_DISABLE_XUFEI);
		String uid = mUserInfo.id_of_kc;
		String pwd = MD5.md5(mUserInfo.password_of_kc);
		String operate = "cancel";
		String key = Resource.key;
		String sign = MD5.md5(uid + pwd + operate + key);
		// Same sign recipe with the "cancel" verb. For example, uid u and verb cancel sign MD5(u +
		// MD5(password) + "cancel" + key).
		final String url = "/mobile/openService?uid=" + uid + "&" + "pwd=" + pwd + "&" + "operate="
				+ operate + "&" + "sign=" + sign;
		new Thread(new Runnable() {
			public void run() {
				HttpTools httpTools = new HttpTools();
				JSONObject jObject = httpTools.doGetMethod1(url,httpTools.isWifi(mContext));
				if (jObject != null) {
					try {
						Object gObject = jObject.get("result");
						int result = Integer.parseInt(String.valueOf(gObject));
						CustomLog.i(TAG, "不再续费时，获得当前来电业务返回码：" + result);
						// Only server 0 counts as success. It caches calldisp "2" and posts
						// OPERATION_DISABLE_SUCCESS. Any other code falls back to the cached-state
						// redraw.
						switch (result) {
							case 0://0 – 操作成功
								UserInfo userInfo = new UserInfo();
								Resource.PREFS_CALLDISP = "2";
								userInfo.calldisp = "2";
								userInfo.saveCalldisp(mContext);
								sendMessage(OPERATION_DISABLE_SUCCESS);
								break;
							default:
								sendMessage(OPERATION_INVALID_STATE);
								break;
							}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					/*未取得服务器返回，按无效状态处理*/
					sendMessage(OPERATION_INVALID_STATE);
				}
			}
		}).start();
	}
	
	/**
	 * Ends the subscription with the "stop" verb. The path is built on the calling thread, as in
	 * turnOffDisplayCallerNumber.
	 */
	protected void cancelDisplayCallerNumber(){
		final UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		this.sendMessage(MSG_PROGRESS_IS_TURNNING_OFF);
		String uid = mUserInfo.id_of_kc;
		String pwd = MD5.md5(mUserInfo.password_of_kc);
		String operate = "stop";
		String key = Resource.key;
		String sign = MD5.md5(uid + pwd + operate + key);
		final String url = "/mobile/openService?uid=" + uid + "&" + "pwd=" + pwd + "&" + "operate="
				+ operate + "&" + "sign=" + sign;
		new Thread(new Runnable() {
			public void run() {
				HttpTools httpTools = new HttpTools();
				JSONObject jObject = httpTools.doGetMethod1(url, httpTools.isWifi(mContext));
				if (jObject != null) {
					try {
						Object gObject = jObject.get("result");
						int result = Integer.parseInt(String.valueOf(gObject));
						CustomLog.i(TAG, "取消服务时，获得当前来电业务返回码：" + result);
						// On server 0, calldisp "0" is cached and the screen is switched back to
						// the turn-on state.
						switch (result) {
							case 0://0 – 操作成功
								UserInfo userInfo = new UserInfo();
								userInfo.calldisp = "0";
								Resource.PREFS_CALLDISP = "0";
								userInfo.saveCalldisp(mContext);
								sendMessage(OPERATION_WERE_TURN_OFF);
								break;
							default:
								// Other result codes post no message, so the turning-off dialog
								// stays until the user cancels it.
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} else {
					/*未取得服务器返回，按无效状态处理*/
					sendMessage(OPERATION_INVALID_STATE);
				}
			}
		}).start();
	}
	
	/**
	 * Closes any earlier dialog first, so calls made one after another never stack dialogs.
	 */
	private void showProgressDialog(int what){
		CustomLog.i(TAG, "Entering AboutDisplayCallerNumberActivity.showProgressDialog(int what)...");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setIndeterminate(true);
		// The dialog is cancelable, so the user can close a wait that no reply will end.
		mProgressDialog.setCancelable(true);
		
		switch (what) {
			case MSG_PROGRESS_IS_TURNNING_ON:
				mProgressDialog.setMessage(getString(R.string.turnning_on_msg));
				break;
			case MSG_PROGRESS_LOADING:
				mProgressDialog.setMessage(getString(R.string.loading_special_info));
				break;
			case MSG_PROGRESS_IS_DISABLE_XUFEI:
				mProgressDialog.setMessage(getString(R.string.diable_xufei));
				break;
			case MSG_PROGRESS_IS_TURNNING_OFF:
				mProgressDialog.setMessage(getString(R.string.turnning_off_msg));
				break;
			// Code 9 is the no-network notice. It is not a handler message, so it is only used
			// when called directly from a click listener.
			case 9:
				// 无网络提示，2秒后自动关闭
				mProgressDialog.setMessage(getString(R.string.not_network_connon_msg));
				// Schedules code 98, which dismisses this notice about two seconds later through
				// mHandler.
				mHandler.sendEmptyMessageDelayed(98,2000);
				break;
		}
		
		// A code not listed in the switch still shows a dialog, but with no message set.
		mProgressDialog.show();
	}
}
