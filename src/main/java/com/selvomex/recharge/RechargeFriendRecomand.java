/*
 * Turns the shared login layout into a friend-recommendation screen. onCreate hides the login
 * widgets, relabels the register button and loads the stored user info; if the stored id or
 * password is missing, or the id is shorter than three characters, it starts KClogin. Tapping the
 * button reloads the user info, formats the recommendation SMS text with the stored id and opens
 * an SMS compose screen. Both onCreate and the tap log an action code through
 * Resource.appendJsonAction, with the time elapsed since startTime.
 */
package com.selvomex.recharge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.settings.Resource;
import com.selvomex.tools.Log;
import com.selvomex.tools.UserInfo;

public class RechargeFriendRecomand extends Activity{
	private LinearLayout mLinearLayout1 ;
	private Button mLogin,mRegister;
	private TextView mTextView_showinforegister,mTextView_justGone;
	private TextView mTextView_title,mTextView_tips;
	private Spinner mSpinner_justGone;
	private EditText mEditText_acount,mEditText_pwd;
	private final String TAG = RechargeFriendRecomand.class.getSimpleName();
	Context mcontext = this;
	/**
	 * Set in onCreate before the button gets its listener, so the click handler can always compute
	 * elapsed milliseconds from it.
	 */
	Long startTime;
	UserInfo mUserInfo = null;
	/**
	 * Points to the same activity as mcontext; this is the one passed to loadUserInfo.
	 */
	Context mcontxt = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login);
       
        
        // 初始化界面内容
       startTime = System.currentTimeMillis();
       // startTime was read on the line above, so the elapsed value logged here is only the gap
       // between two clock reads.
       Resource.appendJsonAction(1121, System.currentTimeMillis()-startTime) ;
       mTextView_title = (TextView) findViewById(R.id.titile);
       mTextView_title.setText("推荐好友");
       // The title text is set but the view is hidden, so the heading does not show.
       mTextView_title.setVisibility(View.GONE);
       mTextView_tips= (TextView) findViewById(R.id.tips);
       mTextView_tips.setText(getString(R.string.friendrecomandInfo));
       
       // The login layout is shared, so its account and password block, login button, fields, info
       // text and spinner are each hidden to leave only the tips text and one button.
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
       mTextView_justGone=(TextView)findViewById(R.id.v_showmoreinfo);
       mTextView_justGone.setVisibility(View.GONE);
       mSpinner_justGone=(Spinner)findViewById(R.id.spinner_package);
       mSpinner_justGone.setVisibility(View.GONE);
       mRegister =( Button) findViewById(R.id.e_register);
       // The register button is reused as the send-recommendation trigger.
       mRegister.setText("现在推荐");
       mRegister.setOnClickListener(mRegisterListener);
       mUserInfo = new UserInfo();
       mUserInfo.loadUserInfo(mcontxt);
       
         Log.i(TAG,"kc 2011");
       // The check reads the fields filled by loadUserInfo. Example: id "12" has length 2, below
       // 3, so KClogin starts; id "12345" with a non-null password leaves the empty branch and
       // stays here.
       if (mUserInfo!=null && mUserInfo.id_of_kc !=null && mUserInfo.password_of_kc!=null  && mUserInfo.id_of_kc.length()>=3) {
    	 } else {
    		 Log.i(TAG,"kc 2011 login");
    		 Intent intent = new Intent();  
             intent.setClass(RechargeFriendRecomand.this, KClogin.class);  
             // With SINGLE_TOP, a KClogin already on top of the task gets the intent through
             // onNewIntent instead of a second copy being stacked.
             intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
             startActivity(intent); //启动KClogin 
			
		}
       // The field is dropped after the check; the click handler loads its own fresh UserInfo.
       mUserInfo = null;

	   // 设置通知栏提示
	  Resource.setNotiTitle(RechargeFriendRecomand.this);
       }
	
	//发送推荐短信
	private OnClickListener mRegisterListener = new OnClickListener(){
    	public void onClick(View view) {
    		    Log.i("friendrecomand", ""+(System.currentTimeMillis()-startTime));
    		    Resource.appendJsonAction(1122, System.currentTimeMillis()-startTime);
    		    // A new local UserInfo is loaded on each tap, so a login finished in KClogin after
    		    // onCreate is picked up.
    		    UserInfo mUserInfo = new UserInfo();
    		    mUserInfo.loadUserInfo(mcontxt);
    		         // Create the text message
    		         String noti = getString(R.string.friendrecomandSms);
    		         // The stored id replaces the format specifier in the string resource; a null
    		         // id would be formatted as the text "null".
    		         String msgString = String.format(noti,mUserInfo.id_of_kc);
    		         // An empty smsto address lets the user pick recipients in the SMS app.
    		         // Without an app for ACTION_SENDTO, such as on a tablet, the tap does nothing.
    		         Intent sendIntent=new Intent(Intent.ACTION_SENDTO
    		        		,Uri.fromParts("smsto", "", null)
    		        		);
    		         // SMS apps read "sms_body" as the pre-filled message text.
    		         sendIntent.putExtra("sms_body", msgString);  
    		         try {
    		             startActivity(sendIntent);
    		         } catch (ActivityNotFoundException e) {
    		             e.printStackTrace();
    		         }

			   }
	};
   
}
