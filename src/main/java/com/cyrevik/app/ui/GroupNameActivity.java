/*
 * Lets the user enter a new group name, shown against the current name passed in as a hint, and
 * returns it to the caller. The confirm button is enabled only while the field holds text. On
 * confirm the name is sent back in the "group_name" extra with RESULT_OK.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

public class GroupNameActivity extends BaseActivity {

	private Context context;
	private EditText et_name;
	private ImageView et_delete;
	private Button btn_confirm;

	private void initViews() {
		et_name = (EditText) findViewById(R.id.et_text);
		String groupname = getIntent().getStringExtra("group_name");
		// The current name is a hint, not text, so the field starts empty and the button keeps its
		// state from the layout until the user types.
		et_name.setHint(groupname);
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// btn_confirm is assigned further down in initViews. That is safe because this
				// callback only fires once the user edits the text.
				if (et_name.getText().length() > 0) {
					btn_confirm.setTextColor(0xffffffff);
					btn_confirm.setEnabled(true);
				}else{
					// The pale colour marks the disabled state, and white marks the enabled one.
					btn_confirm.setTextColor(0xffd0efc6);
					btn_confirm.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_delete = (ImageView) findViewById(R.id.et_delete);
		et_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second empty check in case the button is pressed while the field is empty.
				if (et_name.getText().toString().equals("")) {
					Toast.makeText(context, "名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("group_name", et_name.getText().toString());
					// The caller reads the new name from "group_name" in its onActivityResult.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupname);
		context = this;
		initViews();
	}
}
