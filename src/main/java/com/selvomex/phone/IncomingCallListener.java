package com.selvomex.phone;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.selvomex.tools.Log;

/**
 * Follows the callback the service places after a call request: when it rings the handler gets
 * MSG_BIGSDK (23) to answer it, and when the line goes idle after that call, MSG_CLOSE_DLG (0).
 */
public class IncomingCallListener extends PhoneStateListener {
	private final String TAG = "IncomingCallListener";
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_BIGSDK = 23;
	private ITelephony mPhone;
	private Handler mHandler;
	/** Set once the callback rings or is taken, so the idle state reported at start is ignored. */
	private boolean mInCall = false;

	public IncomingCallListener(ITelephony phone, Handler handler) {
		mPhone = phone;
		mHandler = handler;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			Log.i(TAG, "CALL_STATE_RINGING");
			mInCall = true;
			mHandler.sendEmptyMessage(MSG_BIGSDK);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			mInCall = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (mInCall) {
				Log.i(TAG, "CALL_STATE_IDLE after the call");
				mInCall = false;
				mHandler.sendEmptyMessage(MSG_CLOSE_DLG);
			}
			break;
		}
	}
}
