/*
 * Top-up screen for phone credit or mobile data, chosen by the "payType" extra (1 or 2). The grid
 * first shows local amounts from a string-array resource. Once the phone field holds exactly 11
 * characters, the adapter is enabled and server denominations for that number replace the shared
 * items list. Picking a contact fills the phone field, which starts the same lookup through the
 * text watcher. Analytics page names also depend on payType.
 */
package com.cyrevik.app.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.RechargeAdapter;
import com.cyrevik.app.domain.ContentMoneyItem;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class RechargeActivity extends BaseActivity
{

	private Context context;
	private TextView titleText,regionText;
	private ImageView contactImage;
	private EditText phoneEdit;
	private GridView rechargeGrid;
	private RechargeAdapter adapter;
	/**
	 * Shared with the adapter: buildItems returns this same list, so loadDenominations refills it
	 * in place and notifyDataSetChanged is enough to show the new entries.
	 */
	private List<ContentMoneyItem> items = new ArrayList<ContentMoneyItem>();
	
	private final int defaultType = 1;
	// 1 话费充值，2 流量充值
	private int payType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = RechargeActivity.this;
		setContentView(R.layout.activity_recharge);
		// Without the extra this is -1: no title is set, buildItems yields an empty grid, and no
		// analytics page is recorded.
		this.payType = getIntent().getIntExtra("payType", -1);
		initViews();
	}
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		regionText = (TextView) findViewById(R.id.tv_region);
		contactImage = (ImageView) findViewById(R.id.iv_img);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		rechargeGrid = (GridView) findViewById(R.id.gridview_recharge);
		if (payType == 1) {
			titleText.setText("话费充值");
		} else if (payType == 2) {
			titleText.setText("流量充值");
		}
		adapter = new RechargeAdapter(this, buildItems(), payType);
		rechargeGrid.setAdapter(adapter);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked, not the digits. Typing the 11th digit or pasting a
				// full number starts a request, and deleting one character disables the adapter
				// again.
				if (s.length() == 11) {
					adapter.changeState(true);
					loadDenominations();
				} else {
					adapter.changeState(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		contactImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Clears the shared list as soon as it is called and again on success, then fills it from the
	 * "denomination" array, with "price" as the money.
	 */
	private void loadDenominations() {
		items.clear();
		RequestParams params = new RequestParams();
		params.put("phoneno", phoneEdit.getText().toString());
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("type", payType);
		HttpHelper.get("https://mall.example/xfapi/index.php?act=voucher_center&op=getTelPrice", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String r = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(r);
				if (jsonObject.getIntValue("code") == 200) {
					if (!r.contains("error")) {
						JSONObject datas = jsonObject.getJSONObject("datas");
						String game_area = datas.getString("game_area");
						regionText.setText(game_area);
						JSONArray array = datas.getJSONArray("denomination");
						if (array != null && !array.isEmpty()) {
							items.clear();
							for (int i = 0; i < array.size(); i++) {
								JSONObject object = array.getJSONObject(i);
								ContentMoneyItem item = new ContentMoneyItem();
								item.setContent(object.getString("denomination"));
								item.setDesc(object.getString("desc"));
								item.setMoney(object.getString("price"));
								items.add(item);
							}
							adapter.setPhone(phoneEdit.getText().toString());
							adapter.notifyDataSetChanged();
						} else {
							// An empty or missing denomination array leaves the list cleared and
							// shows a data-error toast.
							Toast.makeText(context, "数据异常，暂时无法使用", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, jsonObject.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){  
		    // 从联系人中选取号码
		    case 1:  
		    	// For a picked contact, HAS_PHONE_NUMBER must equal "1" before its phone rows are
		    	// queried by contact id. Dashes and spaces are stripped, so "138-0000 0000"
		    	// becomes the 11 characters "13800000000", which triggers loadDenominations
		    	// through the watcher.
		    	if(resultCode==RESULT_OK && data!=null){
		            Uri uri = data.getData(); 
		            if (uri!=null) {
			    		Cursor cursor = managedQuery(uri, null, null, null, null);
			    		if (cursor.moveToFirst()) {
								String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
								String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
								if (Boolean.parseBoolean(hasPhoneNumber.equalsIgnoreCase("1") ? "true" : "false")) {
									Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
									String phoneNumber = null;
									// When the contact has several phone rows, the last one wins.
									while (cursorPhone.moveToNext())
										phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									phoneNumber = phoneNumber.replace("-", "").replace(" ", "");
									phoneEdit.setText(phoneNumber);
									cursorPhone.close();
				    		    }else{
									Toast.makeText(context, "号码异常，获取失败，您的选项可能为非手机号数据", Toast.LENGTH_SHORT).show();
								}
			    		}
			    		break;
		            }

		    	}
		        return;  

		    default:  
		        break;
		}  
		super.onActivityResult(requestCode, resultCode, data);  
	}
	/**
	 * Chooses the pay1 or pay2 array by payType, appends one item per string to the items field,
	 * and returns that same field.
	 */
	private List<ContentMoneyItem> buildItems() {
		List<String> moneys = new ArrayList<String>();
		if (payType == 1) {
			moneys = Arrays.asList(getResources().getStringArray(R.array.pay1));
		} else if (payType == 2) {
			moneys = Arrays.asList(getResources().getStringArray(R.array.pay2));
		}
		for (int i = 0; i < moneys.size(); i++) {
			ContentMoneyItem item = new ContentMoneyItem(moneys.get(i));
			items.add(item);
		}
		return items;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The page name started here must match the one ended in onPause, and both are chosen by
		// the same payType test.
		if (payType == 1)
			MobclickAgent.onPageStart("HomeRechargeCellphone"); //手机话费
		else if (payType == 2)
			MobclickAgent.onPageStart("HomeRechargeFlow"); //手机流量
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (payType == 1)
			MobclickAgent.onPageEnd("HomeRechargeCellphone");
		else if (payType == 2)
			MobclickAgent.onPageEnd("HomeRechargeFlow");
		MobclickAgent.onPause(this);
	}
	
}
