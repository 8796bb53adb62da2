/*
 * Holds a phone-type EditText as the dialog's view, plus a watcher that callers attach to that
 * field. On each edit the watcher checks the trimmed text with Util.checkPhone.
 */
package com.selvomex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import or.ilandroid.kc.util.Util;

/**
 * Asks for a phone number; the watcher enables the positive button only for a valid number.
 */
public class CustomDialog extends AlertDialog {
	public EditText mEditText;

	public TextWatcher mPhoneNumberTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			Button ok = getButton(DialogInterface.BUTTON_POSITIVE);
			// getButton gives null until the dialog is shown and its buttons exist, so edits made
			// before that are skipped.
			if (ok != null) {
				ok.setEnabled(Util.checkPhone(s.toString().trim()));
			}
		}
	};

	public CustomDialog(Context context) {
		super(context);
		mEditText = new EditText(context);
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		setView(mEditText);
	}
}
