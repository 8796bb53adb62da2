/*
 * Shows the call-history rows of PhoneCallHistory in a ListView, newest first, each with a name, a
 * number and a relative time label. onCreate shows a loading dialog and starts DisplayCallLogTask,
 * whose background step only posts a message, so loadCallHistory queries the provider and fills
 * the list on the main thread through mHandler, then dismisses the dialog. Broadcasts trigger a
 * reload, a saveAllCallLogRecord run on a new thread, or a stopService call, and a handler message
 * 111 deletes rows before reloading. HaveOpenCallRecord is set in onCreate and cleared in
 * onDestroy, and it gates both the handler and the receivers.
 */
package com.selvomex.phone;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.selvomex.R;
import com.selvomex.baseActivity;
import com.selvomex.settings.Resource;
import com.selvomex.tools.Log;
import com.selvomex.ui.MainListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ilandroid.sky.util.PhoneCallHistory;

public class PhoneCallRecord extends baseActivity {
	private final String TAG = "PhoneCallRecord";
	/**
	 * Keys of each row map. The same keys, in column order, are handed to MainListAdapter so it
	 * knows which value goes to which view.
	 */
	private final String ITEM_TEXT = "text";
	private final String ITEM_CONTENT = "content";
	private final String ITEM_INFO_TEXT = "infotext";
	private final String ITEM_CALL_TYPE = "icontype";
	private final String ITEM_CALL_DISTINCTNUM = "icondistinctnum";
	public static final int MENU_CLEAR = Menu.FIRST;
	private Context mcontext = null;
	private ListView recordList = null;
	MainListAdapter mListAdapter;
	private TextView mTextView = null;
	/**
	 * True from onCreate until onDestroy. Handler messages and broadcasts that arrive outside that
	 * window are ignored.
	 */
	private boolean HaveOpenCallRecord = false;
	static final String INTENAL_ACTION_PhoneCallRecord = "INTENAL_ACTION_PhoneCallRecord";
	private static final int MSG_PROGRESS_LOADING = 9;
	private static final int MSG_PROGRESS_LOADING_COMPLETION = 10;
	private static final int MSG_PROGRESS_QUERY_CALLLOG = 11;
	/**
	 * Only one loading dialog is kept. Each new loading message replaces it, and onDestroy
	 * dismisses it.
	 */
	private ProgressDialog mProgressBar;

	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity. Every list
	 * update, dialog and delete below therefore runs on the UI thread, and this handler is also
	 * passed to MainListAdapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (HaveOpenCallRecord) {
				switch (msg.what) {
				case MSG_PROGRESS_LOADING:
					// Dismisses any dialog still showing before a new one is made, so repeated
					// reloads do not stack dialogs.
					if (null != mProgressBar)
						mProgressBar.dismiss();
					mProgressBar = new ProgressDialog(mContext);
					mProgressBar.setIndeterminate(true);
					mProgressBar.setMessage("正在加载，请稍候...");
					mProgressBar.show();
					break;
				case MSG_PROGRESS_LOADING_COMPLETION:
					if (null != mProgressBar)
						mProgressBar.dismiss();
					break;
				case MSG_PROGRESS_QUERY_CALLLOG:
					// The provider query runs here on the UI thread, not in the AsyncTask.
					loadCallHistory();
					break;
				// 111 deletes rows whose callnumber equals the "number" value when which is 1, and
				// every row otherwise. Either way the list is reloaded afterwards.
				case 111:
					// which 为 1 时删除该号码的记录，否则删除全部记录
					int getWhich = msg.getData().getInt("which");
					String number = msg.getData().getString("number");
					if (getWhich == 1) {
						PhoneCallRecord.this.getContentResolver().delete(PhoneCallHistory.CONTENT_URI,"callnumber=?", new String[]{number});
						loadCallHistory();
						break;
					} else {
						PhoneCallRecord.this.getContentResolver().delete(PhoneCallHistory.CONTENT_URI, null, null);
						loadCallHistory();
						break;
					}
				}
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HaveOpenCallRecord = true;
		mcontext = this;
		registerReceivers();
		setContentView(R.layout.phonecallrecord);
		// Views must be bound before the load task runs, since loadCallHistory() writes into
		// recordList and mTextView.
		setupControl();
		// The dialog message is queued before the task posts its query message. Since both go
		// through the same handler queue, the dialog appears before loading starts.
		sendMessage(MSG_PROGRESS_LOADING);
		new DisplayCallLogTask().execute();
	}

	/**
	 * Removes any pending message with the same what before sending, so at most one of each kind
	 * waits in the queue. For example, two quick reloads leave one loading message.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}

	/**
	 * Each receiver registered here is unregistered in onDestroy. Adding one here without removing
	 * it there leaks the registration.
	 */
	private void registerReceivers() {
		registerReceiver(displayCallLogReceiver,
				new IntentFilter(INTENAL_ACTION_PhoneCallRecord));
		registerReceiver(listenPhoneStateReceiver, new IntentFilter(
				"therehaveacallhandoff"));
		registerReceiver(stopServiceReceiver, new IntentFilter(
				ACTION_LOADED_CALLLOG_COMPLETED));
	}

	/**
	 * The control binding
	 */
	private void setupControl() {
		recordList = (ListView) findViewById(R.id.list);
		mTextView = (TextView) findViewById(R.id.empty);
	}

	protected void onPause() {
		super.onPause();

	}

	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that messages still queued and broadcasts arriving late do nothing once the
		// views are gone.
		HaveOpenCallRecord = false;
		unregisterReceiver(displayCallLogReceiver);
		unregisterReceiver(listenPhoneStateReceiver);
		unregisterReceiver(stopServiceReceiver);
		if (null != mProgressBar)
			mProgressBar.dismiss();
	}

	/**
	 * Show the call log in the phone and stored in the internal database of the
	 * phone
	 */

	public void showAllRecord() {
		Cursor mCursor = RecordQueryAll();
		recordList.setAdapter(null);
		boolean havedata = false;
		Log.i(TAG, "showAllRecord");
		if (mCursor != null) {
			Log.i(TAG, "mCursor  not=null");
			Integer num = mCursor.getCount();
			Log.i(TAG, "num=" + num);
			if (num > 0) {
				havedata = true;
			}
			// The loop ends when the position equals the row count, which is where moveToNext
			// leaves the cursor after the last row.
			mCursor.moveToFirst();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			while (mCursor.getPosition() != num) {

				String s = Integer.toString(mCursor.getPosition());
				Log.i(TAG, s + " , "
						+ mCursor.getString(mCursor
								.getColumnIndex("callname")) + " , "
						+ mCursor.getString(mCursor.getColumnIndex("callnumber"))
								+ "\n");
				Map<String, Object> item = new HashMap<String, Object>();
				item.put(ITEM_TEXT, mCursor.getString(mCursor
						.getColumnIndex("callname")));
				item.put(ITEM_CONTENT, mCursor.getString(mCursor
						.getColumnIndex("callnumber")));
				// Integer.parseInt throws if calldistinctnum is null or not numeric, which aborts
				// the whole list build.
				int calldistnum = Integer.parseInt(mCursor.getString(mCursor
						.getColumnIndex("calldistinctnum")));
				// This overwrites the number with calldistnum + 1 as an Integer. For example, a
				// distinct count of 3 shows 4 in place of the number, while counts of 0 or 1 keep
				// the number.
				if (calldistnum > 1)
					item.put(ITEM_CONTENT, calldistnum + 1);
				item.put(ITEM_CALL_TYPE, mCursor.getString(mCursor
						.getColumnIndex("calltype")));
				String timestamp = mCursor.getString(mCursor
						.getColumnIndex("calltimestamp"));
				// The timestamp is taken as milliseconds since the epoch, the unit that new
				// Date(long) expects.
				Long oldtime = Long.valueOf(timestamp);
				Log.i(TAG, "timestamp=" + timestamp + "=");
				Calendar cal = Calendar.getInstance();
				String Tday = new SimpleDateFormat("yyyy-MM-dd").format(cal
						.getTime());
				// Today's and yesterday's dates are formatted as yyyy-MM-dd and compared as
				// strings with the row's date. They are recomputed for every row.
				cal.add(Calendar.DATE, -1);

				String Yday = new SimpleDateFormat("yyyy-MM-dd").format(cal
						.getTime());
				String OldDay = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(oldtime));
				String showTime;
				if (OldDay.equals(Tday)) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					showTime = sdf.format(new Date(oldtime));
				} else if (OldDay.equals(Yday)) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					showTime = "昨天 " + sdf.format(new Date(oldtime));
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					showTime = sdf.format(new Date(oldtime));
					// Strips leading zeros from the day first, then from the month. Starting from
					// 03月05日 14:20, index 3 goes, giving 03月5日 14:20, then index 0 goes, giving
					// 3月5日 14:20. Reversing the order would shift the day digit away from index 3.
					if ('0' == showTime.charAt(3))
						showTime = showTime.substring(0, 3)
								+ showTime.substring(4);
					if ('0' == showTime.charAt(0))
						showTime = showTime.substring(1);

				}
				item.put(ITEM_INFO_TEXT, showTime);
				data.add(item);

				mCursor.moveToNext();
			}
			// The first column key is null, and only four keys are given here, with no
			// distinct-count column.
			MainListAdapter mListAdapter = new MainListAdapter(
					PhoneCallRecord.this, mHandler, new String[] {
							null, ITEM_TEXT,
							ITEM_CONTENT, ITEM_INFO_TEXT }, data, 2);
			recordList.setAdapter(mListAdapter);
			recordList.setDivider(this.getResources().getDrawable(R.drawable.list_divider)); 
			mCursor.close();
		} else {
			Log.i(TAG, "mCursor =null");
		}
		// The empty-state view is shown only when the cursor had no rows or was null.
		if (havedata) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// The back key opens a confirm dialog instead of leaving directly. Cancel only closes
			// the dialog.
			new AlertDialog.Builder(mcontext)
					.setTitle(getResources().getString(R.string.kc_alt))
					.setMessage(getString(R.string.quitask))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent postActionIntent = new Intent(
											Resource.actionService).setPackage(getPackageName());
									startService(postActionIntent);// 重新启动服务
									finish();
									ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
									// Called after finish(), with this app's own package name.
									activityMgr.restartPackage(getPackageName());
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();
			// Returning true consumes the back key, so the activity does not finish unless OK is
			// pressed.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	static final String ACTION_LOADED_CALLLOG_COMPLETED = "ACTION_LOADED_CALLLOG_COMPLETED";
	private BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i(TAG,
					"have been received=================finished===============");
			// Stops the service that matches ACTION_LOADED_CALLLOG_COMPLETED within this package
			// when that action is broadcast.
			Intent i = new Intent(ACTION_LOADED_CALLLOG_COMPLETED).setPackage(mcontext.getPackageName());
			mcontext.stopService(i);
		}

	};

	/**
	 * Reloads the list on INTENAL_ACTION_PhoneCallRecord, only while the activity is open. The
	 * progress dialog is shown first, and loadCallHistory() dismisses it.
	 */
	private BroadcastReceiver displayCallLogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i(TAG,
					"have been received=====displayCallLogReceiver======");
			if (HaveOpenCallRecord) {
				sendMessage(MSG_PROGRESS_LOADING);
				new DisplayCallLogTask().execute();
			}
		}
	};

	private BroadcastReceiver listenPhoneStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i(TAG,
					"===============listenPhoneStateReceiver======================");
			if (HaveOpenCallRecord) {
				// saveAllCallLogRecord runs on a plain thread, off the UI thread, and only while
				// the activity is open.
				new Thread() {
					public void run() {
						saveAllCallLogRecord();
					}
				}.start();
			}
		}

	};

	/**
	 * A plain holder for one call. The no-arg constructor sets the same defaults as the field
	 * initializers, including -999 for calltimestamp.
	 */
	class singleRecord {
		public String callName = "";
		public String callNumber = "";
		public long calltimestamp = -999;
		public String calltimelength = "";

		public singleRecord() {
			callName = "";
			callNumber = "";
			calltimestamp = -999;
			calltimelength = "";
		}

		public singleRecord(String mcallName, String mcallNumber,
				long mcalltimestamp, String mcalltimelength) {
			this.callName = mcallName;
			this.callNumber = mcallNumber;
			this.calltimestamp = mcalltimestamp;
			this.calltimelength = mcalltimelength;
		}
	}

	private void loadCallHistory() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		// The begin and end times are only logged to measure how long the load takes.
		String beginTime = simpleDateFormat.format(new Date());
		Log.i(TAG, "test time read begin:" + beginTime);
		// Closed below once the list is built, so the activity does not manage it.
		Cursor mCursor = getContentResolver().query(
				PhoneCallHistory.CONTENT_URI,
				null,
				null,
				null,
				"calltimestamp desc");
		mHandler.sendEmptyMessage(1111);
		boolean havedata = false;
		if (mCursor != null) {
			Integer num = mCursor.getCount();
			Log.i(TAG, "num=" + num);
			if (num > 0) {
				havedata = true;
			}
			mCursor.moveToFirst();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// Rows come back sorted by calltimestamp descending, so the list shows the newest call
			// first.
			while (mCursor.getPosition() != num) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put(ITEM_TEXT, mCursor.getString(mCursor
						.getColumnIndex("callname")));
				// A null or non-numeric calldistinctnum throws here and stops the load before the
				// dialog is dismissed.
				int calldistnum = Integer.parseInt(mCursor.getString(mCursor
						.getColumnIndex("calldistinctnum")));
				item.put(ITEM_CONTENT, mCursor.getString(mCursor
						.getColumnIndex("callnumber")));
				// loadCallHistory() stores the distinct count under its own key and passes that key to
				// the adapter as a fifth column.
				item.put(ITEM_CALL_DISTINCTNUM, calldistnum);
				item.put(ITEM_CALL_TYPE, mCursor.getString(mCursor
						.getColumnIndex("calltype")));
				String timestamp = mCursor.getString(mCursor
						.getColumnIndex("calltimestamp"));
				Long oldtime = Long.valueOf(timestamp);
				Log.i(TAG, "timestamp=" + timestamp + "=");
				Calendar cal = Calendar.getInstance();
				String Tday = new SimpleDateFormat("yyyy-MM-dd").format(cal
						.getTime());
				cal.add(Calendar.DATE, -1);

				String Yday = new SimpleDateFormat("yyyy-MM-dd").format(cal
						.getTime());
				String OldDay = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(oldtime));
				String showTime;
				if (OldDay.equals(Tday)) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					showTime = sdf.format(new Date(oldtime));
				} else if (OldDay.equals(Yday)) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					showTime = "昨天 " + sdf.format(new Date(oldtime));
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					showTime = sdf.format(new Date(oldtime));
					if ('0' == showTime.charAt(3))
						showTime = showTime.substring(0, 3)
								+ showTime.substring(4);
					if ('0' == showTime.charAt(0))
						showTime = showTime.substring(1);

				}
				item.put(ITEM_INFO_TEXT, showTime);
				data.add(item);
				mCursor.moveToNext();
			}
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

			String endTime = simpleDateFormat1.format(new Date());
			Log.i(TAG, "test time read end time:" + endTime);
			// Unlike showAllRecord, the number is kept as it is, and the distinct count goes to
			// the adapter under its own fifth key.
			mListAdapter = new MainListAdapter(
					mContext, mHandler, new String[] {
							null, ITEM_TEXT,
							ITEM_CONTENT, ITEM_INFO_TEXT,
							ITEM_CALL_DISTINCTNUM }, data, 2);
			recordList.setAdapter(mListAdapter);
			recordList.setDivider(this.getResources().getDrawable(R.drawable.list_divider)); 
			mCursor.close();
		} else {
			Log.i(TAG, "mCursor =null");
		}
		// With no rows, the empty view is shown and given the no-records text.
		if (havedata) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("没有通话记录.");
		}
		// Dismisses the loading dialog shown before the task started.
		mHandler.sendEmptyMessage(MSG_PROGRESS_LOADING_COMPLETION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records action code 1041 with the current time each time the activity resumes, then logs
		// the accumulated array.
		Resource.appendJsonAction(1041, System.currentTimeMillis());
		Log.i("record", "" + Resource.allJsonArrayObject);
	}

	/** 通过异步任务通知主线程查询通话记录 */
	class DisplayCallLogTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The background thread only posts a message, so the query and the view updates run on
			// the UI thread inside mHandler.
			mHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			return null;
		}
	}
}
