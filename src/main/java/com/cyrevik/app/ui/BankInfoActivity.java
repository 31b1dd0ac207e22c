/*
 * First step of entering bank details, where the user supplies the account holder and the card
 * number. Both fields use the same kind of watcher, which checks both fields on every edit, and
 * enables Next only when neither is empty. Next passes the two values as "bank_num" and
 * "bank_user" to BankInfoActivity2 and finishes this screen.
 */
package com.cyrevik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class BankInfoActivity extends BaseActivity {
	private ImageButton deleteButton;
	private Button nextButton;
	private EditText personInput;
	private EditText bankNumInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bank_info);

		bindViews();
	}

	private void bindViews() {
		personInput = (EditText) findViewById(R.id.et_person);
		personInput.addTextChangedListener(new FieldWatcher());

		bankNumInput = (EditText) findViewById(R.id.et_bank_num);
		bankNumInput.addTextChangedListener(new FieldWatcher());

		// Its visibility follows the holder field only and does not depend on the card number.
		deleteButton = (ImageButton) findViewById(R.id.ib_delete);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BankInfoActivity.this, BankInfoActivity2.class);
				intent.putExtra("bank_num", bankNumInput.getText().toString());
				intent.putExtra("bank_user", personInput.getText().toString());
				startActivity(intent);

				// Finishing here means back from the next step does not return to this form.
				finish();
			}
		});
	}

	/**
	 * Each field gets its own instance, but each instance reads both fields, so the outcome is the
	 * same whichever field changed.
	 */
	class FieldWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean isEnable = false;
			boolean isEnable2 = false;

			if (personInput.getText().length() > 0)
				isEnable = true;

			if (bankNumInput.getText().length() > 0)
				isEnable2 = true;

			if (isEnable) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}

			// Next is enabled only when both fields hold at least one character.
			if (isEnable & isEnable2) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
