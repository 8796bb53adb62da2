package com.selvomex.phone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import or.ilandroid.kc.util.Util;

/**
 * Started for com.selvomex.action.initcalllog: brings the phone's call log since the last import
 * into the records, off the main thread, and reports each hang-up through HandingCallListener.
 */
public class CallLogService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Left registered when the service stops, so hang-ups go on refreshing the records.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telMgr.listen(new HandingCallListener(null, getApplicationContext()),
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			public void run() {
				Util.initCallLogData(CallLogService.this);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
