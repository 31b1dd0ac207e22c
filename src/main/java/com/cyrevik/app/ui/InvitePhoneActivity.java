/*
 * Lists the phone's contacts through a PhoneInviteAdapter and reports this screen's start and end
 * to the analytics agent while it is in the foreground.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.PhoneInviteAdapter;
import com.cyrevik.app.db.ContactReader;
import com.cyrevik.app.domain.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class InvitePhoneActivity extends BaseActivity{
	private Context context;
	private ListView contactList;
	private TextView titleText;
	private PhoneInviteAdapter contactAdapter;
	private List<ContactItem> contacts = new ArrayList<>();
	/**
	 * Replaces the contacts list with what ContactReader returns and binds a new adapter to it.
	 * contactList must already be looked up, as onCreate does first.
	 */
	private void loadContacts()
	{
		contacts = new ContactReader(context).getPhoneInfo();
		contactAdapter = new PhoneInviteAdapter(context,contacts);
		contactList.setAdapter(contactAdapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("通讯录朋友");
		contactList = (ListView) findViewById(R.id.list);
		loadContacts();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddresslistNewfriendContact");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddresslistNewfriendContact");
	}
}
