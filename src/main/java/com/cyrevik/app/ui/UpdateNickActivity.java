/*
 * Lets the user edit a nickname prefilled from the "username" entry of UserInfoCache. A text
 * watcher enables the submit button only while the field holds text. On a valid click the trimmed
 * value is written back to the cache, and the activity finishes with RESULT_OK and a "name" extra.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.widget.CleanEditText;

public class UpdateNickActivity extends BaseActivity {

	private CleanEditText nickInput;

	private Button submitButton;


    private Context context;

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick);
        title="MyAccountinfoNickname";
        context = this;
        // Captured as final so the click handler compares against the value shown when the screen
        // opened, not any later cache state.
        final String oldNick = UserInfoCache.getInstance(this).getUserInfo("username");

        nickInput = (CleanEditText) findViewById(R.id.et_nick);
        nickInput.setText(oldNick);
        // Places the cursor after the prefilled text.
        nickInput.setSelection(nickInput.length());

        nickInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Despite its name, true means the field is non-empty, so clearing every character
				// disables submit.
				boolean isNull = nickInput.getText().length() > 0;
				
				
				if(isNull){
					submitButton.setEnabled(true);
				}else {
					submitButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String nick = nickInput.getText().toString().trim();
				// An unchanged, empty or "0" nickname does nothing: no result is set and the
				// screen stays open. For example, " Bob " with an old nickname of "Bob" trims to
				// "Bob" and is ignored.
				if (oldNick.equals(nick) || nick.equals("") || nick.equals("0")) {
					
				}else{
					UserInfoCache.getInstance(UpdateNickActivity.this)
					.setUserInfo("username", nick);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("name", nick);
                    // 设置结果，并进行传送
                    UpdateNickActivity.this.setResult(RESULT_OK, mIntent);
                    finish();

				}
			}
		});

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the title set in onCreate; page end here pairs with page start in
        // onResume.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
