/*
 * Shows one system message fetched from the server, using the id passed in the launching intent's
 * extras. The fetch runs on a background thread. getbocastContent first posts message 0, which
 * shows a progress dialog, then requests JSON for the id. When the result is 0, it marks the
 * matching local Notice row as used and posts 111 with the content. Any other result, a null
 * response or an exception posts 222. mHandler runs on the main thread, closes the dialog and sets
 * the text.
 */
package com.selvomex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;

import org.ilandroid.sky.util.Notice;

public class SystemBrocastInfo extends Activity {
	private final String TAG = "SystemBrocastInfo";
	private TextView mContent;
	ContentResolver mContentResolver;
	ProgressDialog mProgress;
	String Sid = null;
	String STitle = null;
	String Scontent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.systembrocast);
		mContentResolver = this.getContentResolver();
		mContent = (TextView) this.findViewById(R.id.content);
		Resource.setNotiTitle(this);
		// 获取传递过来的数据
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			Sid = bundle.getString("id");
			STitle = bundle.getString("title");

			// The fetch starts only when both id and title are present; otherwise the content view
			// stays empty.
			if (Sid != null && STitle != null) {
				new Thread(new Runnable() {
					public void run() {
						getbocastContent(Sid);
					}
				}).start();
			}
		}
	}

	/**
	 * 111 and 222 update the view only after message 0 has created mProgress. Message 0 is sent
	 * first from the same thread, so it is handled first.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgress = new ProgressDialog(mcontext);
				mProgress.setMessage("正在获取新消息,请稍候...");
				mProgress.show();
				break;
			case 111:
				if (mProgress != null) {
					mProgress.dismiss();
					Bundle mBundle = msg.getData();
					String getS = mBundle.getString("content");
					mContent.setText(getS);
				}
				break;
			case 222:
				if (mProgress != null) {
					mProgress.dismiss();
					mContent.setText("获取消息失败了");
				}
				break;
			}
		}
	};

	Context mcontext = this;

	public void getbocastContent(String id) {
		mHandler.sendEmptyMessage(0);
		String url = Resource.uri_prefix + "/sysmsg/s?id=" + id + "&pv="
				+ Resource.pv + "&v=" + Resource.v;
		HttpTools mleon = new HttpTools();
		JSONObject jObj = mleon.doGetMethod(url, mleon.isWifi(mcontext));
		Log.i(TAG, "url=" + url);
		if (jObj != null) {
			try {
				Log.i(TAG, "JSONObject=" + jObj.toString());
				Object gObjtemp = jObj.get("result");
				// The result is parsed from its string form. A non-numeric value throws and is
				// reported as 222 by the generic catch.
				int gresult = Integer.parseInt(gObjtemp.toString());
				switch (gresult) {
				case 0: {
					// 更新本地数据库
					ContentValues values = new ContentValues();
					values.put("messageuse", "yes");
					// Sets messageuse to "yes" on every Notice row whose messageid equals the
					// requested id.
					mContentResolver.update(Notice.CONTENT_URI, values,
							"messageid=?", new String[] { id });
					Object contentObject = jObj.get("content");
					if (contentObject != null) {
						Log.i(TAG, "content=" + contentObject.toString());
					}
					Message msg = new Message();
					Bundle mBundle = new Bundle();
					mBundle.putString("content", contentObject.toString());
					msg.what = 111;
					msg.setData(mBundle);
					mHandler.sendMessage(msg);
				}
					break;
				default:
					mHandler.sendEmptyMessage(222);
					break;
				}

			} catch (JSONException e) {
				mHandler.sendEmptyMessage(222);
				e.printStackTrace();

			} catch (Exception e) {
				mHandler.sendEmptyMessage(222);
				e.printStackTrace();

			}
		} else {
			mHandler.sendEmptyMessage(222);
		}
	}
}
