/*
 * Shows an account menu as a list of eight icon-and-text rows and starts a different screen for
 * each tapped row. performItemClick relies on the row order built in onCreate. A second path sets
 * the caller phone number on the server: showSetPhoneNumberDialog collects the number, sendMessage
 * posts a progress message, and setPhoneNumber calls the server on a worker thread. The worker
 * leaves the result text in msgString and posts a message back through mHandler, which dismisses
 * the progress dialog and shows that text in a toast on the UI thread.
 */
package com.selvomex.ui;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.recharge.RechargeFriendRecomand;
import com.selvomex.recharge.RechargePackageInfo;
import com.selvomex.service.AboutInfo;
import com.selvomex.service.ServiceFavourable;
import com.selvomex.service.ServiceGetPwd;
import com.selvomex.service.ServicePackageInfo;
import com.selvomex.service.ServiceRebind;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;
import com.selvomex.tools.MD5;
import com.selvomex.tools.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import or.ilandroid.kc.util.CustomLog;

public class AcountManager extends ListActivity {

	private MainListAdapter mListAdapter;

	private final String ITEM_ICON = "icon";
	private final String ITEM_TEXT = "text";
	private TextView mTextView;
	/**
	 * Stays -1 until the first tap, then holds the last tapped position.
	 */
	private int nListClickedPos = -1;
	private Context mContext = this;
	private final String TAG = "MainPhonecallList";
	/**
	 * Written by the setPhoneNumber worker thread before it posts OPERATION_SET_PHONE_NUMBER and
	 * read by the handler; result codes without a case leave the previous text in place, which is
	 * null on the first call.
	 */
	private String msgString = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maillistitem);
		mToast = new CustomToast(this);
		mTextView = (TextView) findViewById(R.id.mainlist_title);
		mTextView.setVisibility(View.GONE);

		// The order of these entries fixes the positions switched on in performItemClick: 0 is the
		// favourable item and 7 the about item.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(AddItem(R.drawable.favourable, getResources().getString(R.string.cz_yhhd)));
		data.add(AddItem(R.drawable.zhanghu2, getResources().getString(R.string.cz_czkc)));
		data.add(AddItem(R.drawable.zhanghu3, getResources().getString(R.string.cz_qhmm)));
		data.add(AddItem(R.drawable.zhanghu4, getResources().getString(R.string.cz_bdsj)));
		data.add(AddItem(R.drawable.zhanghu5,
				getResources().getString(R.string.cz_tjhy)));
		data.add(AddItem(R.drawable.zhanghu1, getResources().getString(R.string.cz_zfsm)));
		data.add(AddItem(R.drawable.zhanghu6, getResources().getString(R.string.cz_czsm)));
		data.add(AddItem(R.drawable.zhanghu8, getResources().getString(R.string.cz_gybz)));
		// The key array tells the adapter to read the Bitmap under ITEM_ICON and the label under
		// ITEM_TEXT from each map built by AddItem.
		MainListAdapter mListAdapter = new MainListAdapter(this,
				new String[] { ITEM_ICON, ITEM_TEXT }, data, 1);
		getListView().setAdapter(mListAdapter);
		Resource.setNotiTitle(AcountManager.this);
	}

	/**
	 * Decodes the drawable into a Bitmap on every call and pairs it with the label under the same
	 * keys handed to the adapter.
	 */
	public Map<String, Object> AddItem(int IconId, String ItemName) {
		Map<String, Object> item = new HashMap<String, Object>();
		Bitmap bm0 = BitmapFactory.decodeResource(getResources(), IconId);
		item.put(ITEM_ICON, bm0);
		item.put(ITEM_TEXT, ItemName);
		return item;

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position is recorded and the screen is started before the superclass handler runs.
		nListClickedPos = position;
		performItemClick(position);
		super.onListItemClick(l, v, position, id);
	}

	private void performItemClick(int position) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(this, ServiceFavourable.class);
			startActivity(intent);
			break;
		case 1:// 登录或注册
			// Records action 1011 with the current time through Resource.appendJsonAction before
			// opening login.
			Resource.appendJsonAction(1011, System.currentTimeMillis());
			intent.setClass(this, KClogin.class);
			startActivity(intent);
			break;

		case 2:// 找回密码
			intent.setClass(this, ServiceGetPwd.class);
			startActivity(intent);
			break;

		case 3:// 绑定手机
			intent.setClass(this, ServiceRebind.class);
			startActivity(intent);
			break;

		case 4:// 推荐好友
			intent.setClass(this, RechargeFriendRecomand.class);
			startActivity(intent);
			break;

		case 5:// 资费说明
			intent.setClass(this, ServicePackageInfo.class);
			startActivity(intent);
			break;

		case 6:// 充值说明
			intent.setClass(this, RechargePackageInfo.class);
			startActivity(intent);
			break;
		case 7:// 关于
			intent.setClass(this, AboutInfo.class);
			startActivity(intent);
			break;
		// Builds a feedback URL from Resource.v, adding the uid parameter only when a stored id is
		// non-empty, and opens it with ACTION_VIEW so any app that handles the URL shows it.
		case 8:
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.loadUserInfo(mContext);
			String id = mUserInfo.id_of_kc;
			String address;
			Log.i(TAG, "id----------->"+id);
			if(id==null||"".equals(id))
			{
				address = "http://support.vendor.example:8080/feedback/list.action?feedback.productId=kc&feedback.clientVer="+Resource.v+"&feedback.info=aboutkcandroid";
			}else{
				address = "http://support.vendor.example:8080/feedback/list.action?feedback.productId=kc&feedback.clientVer="+Resource.v+"&feedback.uid="+id+"&feedback.info=aboutkcandroid";
				
			}
			Log.i(TAG, "address:"+address);
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
		    startActivity(intent2);
			break;

		default:
			break;
		}
	}

	/**
	 * An id that is null or shorter than two characters sends the user to login and closes this
	 * activity; an id of exactly two characters passes here, although hasAccount would reject it.
	 */
	private void showSetPhoneNumberDialog() {
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		if(mUserInfo.id_of_kc==null || mUserInfo.id_of_kc.length()<2){
			Intent intent = new Intent();
			intent.setClass(this, KClogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return;
		}
		CustomDialog alertDialog = new CustomDialog(this);
		// The progress message is posted before the network thread starts, so the progress dialog
		// is queued on the UI thread before any result message can arrive.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {  
            @Override
            public void onClick(DialogInterface dialog, int which) {  
                String phoneNumber = ((CustomDialog) dialog).mEditText.getText().toString().trim();
            	sendMessage(MSG_PROGRESS_SET_PHONE_NUMBER);
            	setPhoneNumber(phoneNumber);
            }  
        });
		alertDialog.show();
		// answer is not filled by loadUserInfo, so a freshly loaded UserInfo puts an empty string
		// in the field.
		alertDialog.mEditText.setText(mUserInfo.answer);
		alertDialog.mEditText.addTextChangedListener(alertDialog.mPhoneNumberTextWatcher);
	}
	
	/**
	 * WEB侧服务器设置电话号码
	 * @param phoneNumber
	 */
	private void setPhoneNumber(final String phoneNumber) {
		CustomLog.i(TAG, "AccountManager.setPhoneNumber(final String phoneNumber)...");
		// The request runs off the UI thread, and all UI changes go back through mHandler.
		Thread newThread =new Thread(new Runnable() {   
            public void run() { 
        		UserInfo mUserInfo = new UserInfo();
        		mUserInfo.loadUserInfo(mContext);
        		mUserInfo.tostring();
        		JSONObject jObj2 = null;
        		 String urlStr = Resource.uri_prefix;
                 // The query carries the stored id, the MD5 of the stored password, the
                 // URL-encoded number and a sign equal to the MD5 of the id followed by
                 // Resource.key; only the number is encoded.
                 urlStr += "/mobile/setcaller?kcid="
                         + mUserInfo.id_of_kc
                         + "&pwd="
                         + MD5.md5(mUserInfo.password_of_kc) + "&caller="+encodeQueryParam(phoneNumber)
                         + "&sign="
                         + MD5.md5(mUserInfo.id_of_kc + Resource.key);
                 HttpTools mleon = new HttpTools();
     			 // The wifi flag from isWifi is passed through to doGetMethod; a null reply leads
     			 // to the failure message below.
     			 jObj2 = mleon.doGetMethod(urlStr,
     					mleon.isWifi(mContext));
     				CustomLog.i(TAG, "========jObj2=========" + jObj2);
                	 if (null != jObj2) {
                		 try {
                			Object gObjtemp = jObj2.get("result");
        			       // The result field is read through its string form, so both a numeric
        			       // and a string "0" map to the success case.
        			       int gresultMSG = Integer.valueOf(gObjtemp.toString());
        			       CustomLog.i(TAG, "============gresultMSG================" + gresultMSG);
   				    	   switch (gresultMSG) {
        			       case -10:
        						msgString = "系统繁忙，请稍后再试";	
        						break;
        				   	case -6:
        						msgString = "sign错误";			
        						break;
        				   	case -1:
        						msgString = "账户密码错误";
        						break;
        				   	// On success the number becomes both answer and phonecard_number and
        				   	// is saved with the other three login keys through saveUserInfo.
        				   	case 0:
        						msgString = "设置成功";
        						mUserInfo.answer = phoneNumber;
        						mUserInfo.phonecard_number = phoneNumber;
        						mUserInfo.saveUserInfo(mContext);
        						break;
        				   	case -2:
        						msgString = "已设置了该号码";
        						break;
        				   	case -12:
        						msgString = "用户每天最多可修改2次";
        						break;
        				   	case -20:
        						msgString = "同一接听手机号每天可设置3次";
        						break;
        				   	default:
        						break;
        				   	}
                		 } catch (JSONException e) {
                			 e.printStackTrace();
                		 }
        				 sendMessage(OPERATION_SET_PHONE_NUMBER);
                     } else {
                    	 	sendMessage(OPERATION_SET_PHONE_NUMBER_FAILED);
                     }
            	} 
            }); 
		newThread.start();  
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch only wraps the checked
	 * exception and is not expected to run.
	 */
	private static String encodeQueryParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * These codes serve both as Handler message types and as the selector for the progress dialog
	 * text.
	 */
	private static final int MSG_PROGRESS_SET_PHONE_NUMBER   = 0x00;
	private static final int OPERATION_SET_PHONE_NUMBER   = 0x01;
	private static final int OPERATION_SET_PHONE_NUMBER_FAILED   = 0x02;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {  
			switch(msg.what) {
			case MSG_PROGRESS_SET_PHONE_NUMBER:
				showProgressDialog(msg.what);
				break;
			case OPERATION_SET_PHONE_NUMBER:
				CustomLog.i(TAG, "=============OPERATION_SET_PHONE_NUMBER===============");
				if(mProgressDialog!=null)
			    {
					mProgressDialog.dismiss();
				}
				mToast.show(msgString, Toast.LENGTH_LONG);
				break;
			case OPERATION_SET_PHONE_NUMBER_FAILED:
				mToast.show("设置手机号码失败,请重试!", Toast.LENGTH_SHORT);
				if(mProgressDialog!=null)
			    {
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * Pending messages of the same type are removed before sending, so at most one of each type
	 * waits in the queue.
	 */
	private void sendMessage(int what){
	    Message msg = mHandler.obtainMessage(what);
	    mHandler.removeMessages(what);
	    mHandler.sendMessage(msg);
	}
	
	ProgressDialog mProgressDialog;
	/**
	 * Each call creates a new indeterminate dialog that the user cannot cancel; only the two
	 * result messages in mHandler dismiss it.
	 */
	private void showProgressDialog(int what) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		switch (what) {
		case MSG_PROGRESS_SET_PHONE_NUMBER:
			mProgressDialog.setMessage(getString(R.string.s_setting_jianting));
			break;
		}
		mProgressDialog.show();
	}
	
	/**
	 * Created in onCreate and used by the handler for the result toasts.
	 */
	CustomToast mToast;
	
}
