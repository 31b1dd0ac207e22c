/*
 * Lets the user finish binding a bank card. The holder name and card number arrive as intent
 * extras, and the bank list is fetched from the server. The user picks a bank and card type in a
 * picker and enters a phone number, then the assembled card is posted to the bind endpoint.
 * loadBanks fills the parallel bankNames and bankCodes lists, which the picker and the submit
 * button both index. It also creates the shared bankCard that the pick listener and the submit
 * handler fill in before bindBank sends it.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.BankCard;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.widget.OptionPicker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BankInfoActivity2 extends BaseActivity {

	private Context context;
	private RelativeLayout typeLayout;
	private TextView typeText;
	private EditText phoneEdit;
	private Button nextButton;
	private BankCard bankCard;
	private OptionPicker optionPicker;
	/**
	 * Parallel lists filled together in loadBanks: the bank at index i in bankNames has its code
	 * at index i in bankCodes. That is how the submit handler turns the picker's selected index
	 * into a code.
	 */
	private List<String> bankNames = new ArrayList<String>();
	private List<String> bankCodes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_info2);
		context = this;

		// loadBanks must run before initViews because it creates bankCard, which both click
		// listeners write to. Its request is asynchronous, so the picker shows whatever banks have
		// arrived by the time the row is tapped.
		loadBanks();
		initViews();
	}

	/**
	 * Posts the card with the cached user key. On code 200 it shows success if the response has no
	 * error field and failure otherwise, and it closes the activity in both cases. Any other code
	 * leaves the screen open with no message.
	 */
	private void bindBank(final BankCard card) {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("bank_code", card.getBankCode());
		params.put("bank_name", card.getName());
		params.put("bank_type", card.getType());
		params.put("bank_card", card.getNumber());
		params.put("member_truename", card.getBankUser());
		HttpHelper.post("https://api.example/xfapi/index.php?act=predeposit&op=add_bind", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject responseJson = JSON.parseObject(new String(responseBody));

				if (responseJson.getInteger("code") == 200) {
					if(responseJson.getString("error")==null){
						Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			}
		});
	}

	private void loadBanks() {
		bankCard = new BankCard();
		bankCard.setBankUser(getIntent().getStringExtra("bank_user"));
		bankCard.setNumber(getIntent().getStringExtra("bank_num"));
		HttpHelper.post("https://api.example/xfapi/index.php?act=member&op=get_banks", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject responseJson = JSON.parseObject(new String(responseBody));
				// A reply with any code other than 200 adds nothing, so both lists stay empty.
				if (responseJson.getInteger("code") == 200) {
					JSONArray jsonArray = responseJson.getJSONArray("datas");
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						bankNames.add(jsonObject.getString("bank_name"));
						bankCodes.add(jsonObject.getString("bank_code"));
					}
				}
			}
		});
	}

	private void initViews() {
		typeLayout = (RelativeLayout) findViewById(R.id.re_type);
		typeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is rebuilt on every tap, so it reflects the current bankNames, and
				// the submit handler reads the most recent instance.
				optionPicker = new OptionPicker((Activity) context, bankNames, new String[] { "储蓄卡", "信用卡" });
				optionPicker.setAnimationStyle(R.style.Animation_CustomPopup);
				optionPicker.setTopBackgroundColor(0xffeeeeee);
				optionPicker.setCancelText(getResources().getString(R.string.cancel));
				optionPicker.setSubmitText(getResources().getString(R.string.ok));
				optionPicker.setCancelTextColor(0xff33b5e5);
				optionPicker.setSubmitTextColor(0xff33b5e5);
				optionPicker.setTextColor(0xff33b5e5, 0xffcccccc);
				optionPicker.setLineColor(0xffcccccc);
				optionPicker.setOffset(3);
				// Preselects the middle bank: with 7 banks the index is 3, and with none it is 0.
				optionPicker.setSelectedIndex(bankNames.size() / 2);
				optionPicker.setTextSize(14);
				optionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
					@Override
					public void onOptionPicked(String option, String option2) {
						typeText.setText(option);
						// Maps the second column to the type code sent to the server: the first
						// label becomes "0" and the second "1". Any other value returns before the
						// bank name is stored, leaving the card unchanged.
						if (option2.equals("储蓄卡")) {
							bankCard.setType("0");
						} else if(option2.equals("信用卡")) {
							bankCard.setType("1");
						} else {
							return;
						}
						bankCard.setName(option);
					}
				});
				optionPicker.show();
			}
		});

		typeText = (TextView) findViewById(R.id.tv_type);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks submit until the picker has been opened and its index falls inside
				// bankCodes. For example, index 2 with 3 codes passes, while an empty list fails
				// every index.
				if (optionPicker == null || optionPicker.getSelectedOptionIndex() < 0
						|| optionPicker.getSelectedOptionIndex() >= bankCodes.size()) {
					Toast.makeText(context, "请选择银行类型", Toast.LENGTH_SHORT).show();
					return;
				}
				// The bank code is read from the picker here, at submit time, not in the pick
				// listener.
				bankCard.setBankCode(bankCodes.get(optionPicker.getSelectedOptionIndex()));
				if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
					Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					bankCard.setPhone(phoneEdit.getText().toString());
					bindBank(bankCard);
				}
			}
		});
	}
}
