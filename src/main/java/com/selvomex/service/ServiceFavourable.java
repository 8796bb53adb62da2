/*
 * Shows the offers text from Util.getFavourableInfo on the shared login layout, with a fallback
 * message when that text is empty. The login widgets are hidden, and the register button becomes
 * an acknowledge button. Action codes go through Resource.appendJsonAction with the time elapsed
 * since startTime: one code when the screen opens, and another both on the button and on every key
 * press. startTime is set at the top of onCreate, so the button and key handlers can read it.
 */
package com.selvomex.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvomex.R;
import com.selvomex.settings.Resource;

import or.ilandroid.kc.util.Util;

public class ServiceFavourable extends Activity {
	private LinearLayout mLinearLayout1 ;
	private Button mLogin,mRegister;
	private TextView mTextView_showinforegister;
	private TextView mTextView_title,mTextView_tips;
	private EditText mEditText_acount,mEditText_pwd;
	Context mcontext = this;
	/**
	 * Boxed Long set in onCreate; the click and key handlers subtract it from the current time.
	 */
	Long startTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login);
        
        // 初始化界面内容
        startTime = System.currentTimeMillis();
        // startTime was set on the line above, so the elapsed value here is only the gap between
        // two clock reads.
        Resource.appendJsonAction(1111, System.currentTimeMillis()-startTime) ;
       mTextView_title= (TextView) findViewById(R.id.titile);
        mTextView_title.setVisibility(View.GONE);
       mTextView_tips= (TextView) findViewById(R.id.tips);
       //开始优惠查询
       String favourableInfo =Util.getFavourableInfo(mcontext);
       // An empty result shows a "please check later" message instead of a blank page; any other
       // result is shown as is.
       if ("".equals(favourableInfo)) {
    	   mTextView_tips.setText("请稍后再查看！");
    	} else {
			mTextView_tips.setText(favourableInfo);
		}
       //优惠查询结束
       mLinearLayout1= (LinearLayout) findViewById(R.id.sublistacountpwd);
       mLinearLayout1.setVisibility(View.GONE);
       mLogin=(Button)findViewById(R.id.e_login);
       mEditText_acount = (EditText) findViewById(R.id.e_acount);
       mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
       mLogin.setVisibility(View.GONE);
       mEditText_acount.setVisibility(View.GONE);
       mEditText_pwd.setVisibility(View.GONE);
       mTextView_showinforegister=(TextView)findViewById(R.id.v_showinforegister);
       mTextView_showinforegister.setVisibility(View.GONE);
       
       mRegister =( Button) findViewById(R.id.e_register);
       mRegister.setText(getResources().getString(R.string.i_know));
       mRegister.setVisibility(View.VISIBLE);
       mRegister.setOnClickListener(new OnClickListener(){
		public void onClick(View arg0) {
			// The same action code, 2112, is recorded here and in onKeyDown, so pressing back and
			// tapping the button log alike.
			Resource.appendJsonAction(2112, System.currentTimeMillis()-startTime); 
			ServiceFavourable.this.finish();
			}
       });

	// 设置通知栏提示
	Resource.setNotiTitle(ServiceFavourable.this);
   }
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){  
	       Log.i("favourate", ""+(System.currentTimeMillis()-startTime));
	       Resource.appendJsonAction(2112, System.currentTimeMillis()-startTime); 
	       // Passing the event to the superclass keeps the default handling, so back still
	       // finishes the activity.
	       return super.onKeyDown(keyCode, event);
	   }
		
   }
