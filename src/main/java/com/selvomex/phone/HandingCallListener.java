/*
 * Turns a return to the idle call state into a delayed broadcast with the action
 * "therehaveacallhandoff", sent through the context given at construction. onCallStateChanged
 * passes idle to NeedToUpdate, which reschedules one shared Runnable, so idle events within 1.5
 * seconds of each other yield a single broadcast. Off-hook and ringing are only logged.
 */
package com.selvomex.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

public class HandingCallListener extends PhoneStateListener {
	private final String TAG ="IncomingCallListener"; 
	private final int MSG_CLOSE_DLG               = 0;
	private Context mContext                      = null;
	private ITelephony mPhone;
	private int state                             = 3;
	
	public HandingCallListener(ITelephony phone ,Context context)
	{
		mPhone=phone;
		mContext = context ;
	}
	/**
	 * Built with the listener, so it posts to the looper of the constructing thread.
	 */
	Handler handler =new Handler();
	updateCalllog mupdateCalllog = new updateCalllog();
	public void onCallStateChanged(int state, String incomingNumber) 
	{
		switch (state) 
		{
		case TelephonyManager.CALL_STATE_IDLE:
			Log.i(TAG, "CALL_STATE_IDLE 1");
            // 通话请求完成，返回初始状态
            NeedToUpdate(state,3);
            break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.i(TAG, "CALL_STATE_OFFHOOK 1");
			break;            
		case TelephonyManager.CALL_STATE_RINGING:
			Log.i(TAG, "CALL_STATE_RINGING 1");
			break;
		}
	}
	
	public void NeedToUpdate(int state,int newstate)
	{
		// From onCallStateChanged this compares CALL_STATE_IDLE, which is 0, with 3, so the
		// broadcast is always scheduled.
		if(state!=newstate)
		{
			handler.removeCallbacks(mupdateCalllog);
			handler.postDelayed(mupdateCalllog, 1500);
		}
	}
	
	private class updateCalllog implements Runnable 
	{
        public void run() 
        {
        	Intent intent = new Intent("therehaveacallhandoff");
    		mContext.sendBroadcast(intent);
        }
    }
}
