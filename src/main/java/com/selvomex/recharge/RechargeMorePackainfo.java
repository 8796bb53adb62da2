/*
 * A static information screen built on the shared login layout. onCreate sets a title and puts the
 * package-information string resource in the tips view, then hides the login block, login button,
 * both input fields and the register hint. The register button becomes an acknowledge button that
 * closes the activity. It records no action code and sets no notification title.
 */
package com.selvomex.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvomex.R;

public class RechargeMorePackainfo extends Activity{
	private LinearLayout mLinearLayout1 ;
	private Button mLogin,mRegister;
	private TextView mTextView_showinforegister;
	private TextView mTextView_title,mTextView_tips;
	private EditText mEditText_acount,mEditText_pwd;
	
	Context mcontext = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setContentView(R.layout.login);
       // 初始化界面内容
      mTextView_title = (TextView) findViewById(R.id.titile);
		// Unlike the sibling info screens, this title is left visible.
		mTextView_title.setText("包月介绍");
       mTextView_tips= (TextView) findViewById(R.id.tips);
       mTextView_tips.setText(getString(R.string.morepackageinfo));
       // These widgets belong to the shared login layout and have no role on an information page,
       // so each is hidden.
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
       // Set explicitly so the button shows whatever its default visibility in the layout is.
       mRegister.setVisibility(View.VISIBLE);
       mRegister.setText(getResources().getString(R.string.i_know));
        mRegister.setOnClickListener(new OnClickListener(){
    	public void onClick(View arg0) {
    		// finish() returns the user to the activity below in the back stack.
    		RechargeMorePackainfo.this.finish();
    	}
       	
       });
       }

   
}
