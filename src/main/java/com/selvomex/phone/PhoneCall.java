/*
 * Shows a number field filled in from Resource.inComingPhoneNumber. The call button checks the
 * trimmed number, then starts either KClogin or CallScreenActivity, and either one gets the number
 * as called_num.
 */
package com.selvomex.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.settings.Resource;
import com.selvomex.tools.UserInfo;

import or.ilandroid.kc.util.Util;

/**
 * The dial tab: a number field, filled from a tel: start, and a call button.
 */
public class PhoneCall extends Activity {
	private EditText mNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phonecall);
		mNumber = (EditText) findViewById(R.id.phone_number);
		mNumber.setText(Resource.inComingPhoneNumber);
		findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming first stops leading or trailing spaces from making a valid number fail
				// Util.checkPhone.
				call(mNumber.getText().toString().trim());
			}
		});
	}

	private void call(String number) {
		if (!Util.checkPhone(number)) {
			// An invalid number ends here with a toast, and no screen is started.
			Toast.makeText(this, "请输入正确的电话号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The saved user is loaded again on each tap, so a login made since this screen opened
		// counts. An id_of_kc that is null or shorter than two characters counts as logged out.
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(this);
		Intent intent = new Intent();
		intent.putExtra("called_num", number);
		// Logged out, KClogin goes on to the call screen after a successful login.
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length() < 2) {
			intent.setClass(this, KClogin.class);
		} else {
			intent.setClass(this, CallScreenActivity.class);
		}
		startActivity(intent);
	}
}
