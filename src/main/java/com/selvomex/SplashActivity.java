/*
 * Runs the launch screen: it checks the saved user info, makes sure the background services are
 * running, and hands off to KC2011 after about one second. When id_of_kc is null or shorter than 2
 * characters, the registration service is stopped and started again. The call-log and SMS services
 * are started on every launch. A flipper sequence then runs before the hand-off; otherwise the
 * hand-off is scheduled directly for 1000 ms. Every hand-off goes through showKC2011, which posts
 * GOTO_KC2011 to mAutoResgisterHandler, which posts splashhandler after the requested delay.
 * onDestroy clears that handler's queue, so a pending hand-off is dropped once the screen is gone.
 */
package com.selvomex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selvomex.settings.Resource;
import com.selvomex.tools.Log;
import com.selvomex.tools.SMSObserver;
import com.selvomex.tools.UserInfo;

import java.io.InputStream;
import java.util.Properties;

public class SplashActivity extends Activity {
	private final String TAG = "SplashActivity";
	private static final String ACTION_INIT_CALLLOG = "com.selvomex.action.initcalllog";
	private static final String ACTION_LISTEN_SMS = "com.selvomex.action.listen_sms";
	private static final String ACTION_INIT_REGSERVICE = "com.selvomex.action.regservice";
	public static SMSObserver SMSObserverindtance = null;
	public final static boolean DEBUG = true;
	private Context mContext = this;

	/**
	 * Message codes for mAutoResgisterHandler. The outcome codes set needlogin and then call
	 * showKC2011(0). The toast code only shows the text in its bundle, and GOTO_KC2011 schedules
	 * the launch.
	 */
	private final int AUTOREGISTER_OK = 1;
	private final int AUTOREGISTER_FAIL = 2;
	private final int AUTOREGISTER_START = 3;
	private final int AUTOREGISTER_TOAST = 6;
	private final int AUTOREGISTER_TIMEOUT = 11;
	private final int GOTO_KC2011 = 12;
	private final int GETREGISTERSMS = 13;
	private final int GETREGISTERSMS_OUTTIME = 14;
	/**
	 * Read by splashhandler when it runs, not when it is scheduled, so an outcome message that
	 * arrives before then still changes the extra passed to KC2011.
	 */
	private boolean needlogin = false;
	private String msgString = null;
	private Handler m_handle = null;
	private ViewFlipper mFlipper;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 1判断是否注册过 根据当前的状态判断下一步是给表什么 并播放动画
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		// An id shorter than 2 characters counts as not registered. The service is stopped and
		// then started, so a fresh start is requested. The 100 ms sleep blocks the main thread
		// between the two calls.
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
			Intent stopRegisterService = new Intent(ACTION_INIT_REGSERVICE).setPackage(getPackageName());
			stopService(stopRegisterService);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Intent intent1 = new Intent(ACTION_INIT_REGSERVICE).setPackage(getPackageName());
			startService(intent1);
		}
		// These two services are started on every launch, whatever the registration state.
		Intent service = new Intent(ACTION_INIT_CALLLOG).setPackage(getPackageName());
		startService(service);
		Intent smsservice = new Intent(ACTION_LISTEN_SMS).setPackage(getPackageName());
		startService(smsservice);

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered here and unregistered in onDestroy; its onReceive only logs.
		registerReceiver(outgoingCallReceiver, filter);

		Intent intent = getIntent();
		String action = intent.getAction();
		Log.i(TAG, "action:" + action);
		Uri uri = intent.getData();
		Log.i(TAG, "uri:" + uri);
		// Dashes are removed and the first four characters dropped. For example, "tel:123-456"
		// becomes "tel:123456" and then "123456".
		if (uri != null) {
			String tempStr = uri.toString();
			tempStr = tempStr.replaceAll("-", "");
			Resource.inComingPhoneNumber = tempStr.substring(4);
		}
		// Loaded again before the second registration check, so the layout choice uses the saved
		// state as it is read now.
		mUserInfo.loadUserInfo(mContext);
		String Gversionforqq = "no";
		// A missing asset or unreadable file leaves Gversionforqq at "no". Try-with-resources
		// closes the stream either way.
		try (InputStream inputStream = this.getAssets().open("config.properties")) {
			Properties properties = new Properties();
			properties.load(inputStream);
			Gversionforqq = properties.getProperty("versionforqq", "no");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both versionforqq branches set the same layout. The real split is registration:
		// unregistered users see flipper child 5, and the launch follows one second later through
		// message 2.
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
			// 初始化开机动画
			if ("yes".equals(Gversionforqq)) {
				setContentView(R.layout.splashregister);
				findViewById(R.id.viewsR).setVisibility(View.VISIBLE);
			} else {
				setContentView(R.layout.splashregister);
				findViewById(R.id.viewsR).setVisibility(View.VISIBLE);
			}
			mFlipper = (ViewFlipper) this.findViewById(R.id.welcome_flipper);
			mFlipper.setInAnimation(this, R.anim.trans_left_in);
			mFlipper.setOutAnimation(this, R.anim.trans_left_out);
			mFlipperHandler.sendEmptyMessage(1);
		} else {
			if ("yes".equals(Gversionforqq)) {
				setContentView(R.layout.splashregister);
				findViewById(R.id.viewsR).setVisibility(View.VISIBLE);
				mFlipper = (ViewFlipper) this.findViewById(R.id.welcome_flipper);
				mFlipper.setInAnimation(this, R.anim.trans_left_in);
				mFlipper.setOutAnimation(this, R.anim.trans_left_out);
				showKC2011(1000);
			} else {
				setContentView(R.layout.splashregister);
				findViewById(R.id.viewsR).setVisibility(View.VISIBLE);
				mFlipper = (ViewFlipper) this.findViewById(R.id.welcome_flipper);
				mFlipper.setInAnimation(this, R.anim.trans_left_in);
				mFlipper.setOutAnimation(this, R.anim.trans_left_out);
				showKC2011(1000);
			}

		}

	}

	public void onResume() {
		super.onResume();
		Log.i("SplashActivity", "sss onResume");
	}

	public void onDestroy() {
		super.onDestroy();
		// Removing pending messages also drops a splashhandler posted through GOTO_KC2011. The
		// replacement is a plain Handler that ignores messages, so a late showKC2011 call from
		// mFlipperHandler does nothing.
		mAutoResgisterHandler.removeCallbacksAndMessages(null);
		mAutoResgisterHandler = new Handler();
		mSMSObserver = null;
		contentResolver = null;
		unregisterReceiver(outgoingCallReceiver);
		Log.i("SplashActivity", "sss onDestroy");
	}

	/**
	 * Wraps the delay in the bundle under "tm" and sends it as GOTO_KC2011. The delay is counted
	 * from when the handler processes that message.
	 */
	public void showKC2011(int tm) {
		try {
			Message mMessage = new Message();
			Bundle mBundle = new Bundle();
			mBundle.putInt("tm", tm);
			mMessage.setData(mBundle);
			mMessage.what = GOTO_KC2011;
			mAutoResgisterHandler.sendMessage(mMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Jumps directly to child id and leaves automatic flipping stopped.
	 */
	public void SetFlipperView(int id) {
		mFlipper.startFlipping();
		mFlipper.setDisplayedChild(id);
		mFlipper.stopFlipping();
	}

	Handler mFlipperHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 shows child 5. One second later, message 2 falls to the default case and
			// launches with no extra delay.
			case 1:
				SetFlipperView(5);
				mFlipperHandler.sendEmptyMessageDelayed(2, 1000);
				break;
			default:
				showKC2011(0);
				break;
			}
		}
	};
	SMSObserver mSMSObserver = null;
	ContentResolver contentResolver = null;

	Handler mAutoResgisterHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOREGISTER_OK:
				needlogin = false;
				Log.i(TAG, "needlogin=" + needlogin);
				showKC2011(0);
				break;
			case AUTOREGISTER_FAIL:
				needlogin = true;
				Log.i(TAG, "needlogin=" + needlogin);
				showKC2011(0);
				break;
			case AUTOREGISTER_TIMEOUT: { // 注册信息发送超时
				needlogin = true;
				Log.i(TAG, "needlogin=" + needlogin);
				showKC2011(0);
			}
				break;
			case AUTOREGISTER_TOAST: {
				Bundle mBundle = msg.getData();
				if (mBundle != null) {
					String mtext = mBundle.getString("toast");
					Toast.makeText(mContext, mtext, Toast.LENGTH_LONG).show();
				}
			}
				break;
			case GOTO_KC2011: {
				Bundle delayBundle = msg.getData();
				if (delayBundle != null) {
					int tm = delayBundle.getInt("tm");
					// Posted on this handler, whose queue onDestroy clears.
					postDelayed(new splashhandler(), tm);
				}
			}
				break;
			case GETREGISTERSMS_OUTTIME:
				needlogin = true;
				showKC2011(0);
				break;
			// Cancels the pending GETREGISTERSMS_OUTTIME so it cannot later set needlogin to true.
			// The observer is unregistered only when both it and the resolver are set, and both
			// are then cleared.
			case GETREGISTERSMS:
				mAutoResgisterHandler
						.removeMessages(GETREGISTERSMS_OUTTIME);
				if (contentResolver != null && mSMSObserver != null) {
					try {
						contentResolver.unregisterContentObserver(mSMSObserver);
						contentResolver = null;
						mSMSObserver = null;
						Log.i(TAG, "unregister smsobserver");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				needlogin = false;
				showKC2011(0);
				break;
			default:
				break;
			}
		}
	};

	Handler mHandlerShowToast = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, msgString, Toast.LENGTH_LONG).show();
		}
	};

	public void Shake() {

	}

	private BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "======outgoingCallReceiver========");
		}
	};

	/**
	 * Starts KC2011 with the current needlogin value and finishes this activity.
	 */
	class splashhandler implements Runnable {

		public void run() {
			Intent intent0 = new Intent();
			intent0.setClass(mContext, KC2011.class);
			intent0.putExtra("needlogin", needlogin);
			Log.i(TAG, "needlogin=" + needlogin);
			startActivity(intent0);
			finish();
		}

	}
}
