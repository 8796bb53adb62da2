package com.selvomex.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast reused for every message, so a new text replaces the one still showing.
 */
public class CustomToast {
	private Context mContext;
	private Toast mToast;

	public CustomToast(Context context) {
		mContext = context;
	}

	public void show(String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
