/*
 * Shows a phone, verification-code and confirm form; only the confirm button has a listener, and
 * it runs submit and then closes the activity.
 */
package com.cyrevik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class BankInfoActivity3 extends BaseActivity {

	private EditText phoneEdit;
	private Button authButton;
	private EditText authEdit;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_auth);

		initViews();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		authButton = (Button) findViewById(R.id.btn_auth);
		authEdit = (EditText) findViewById(R.id.et_auth);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity closes immediately after submit returns, whatever submit did.
				submit();
				finish();
			}
		});
	}

	private void submit() {
	}
}
