/*
 * Lists the red packets the user has received, under a header with the user's avatar, name, total
 * amount and count. initInfo stores the data object under "packetIn". onCreateView sets context
 * before calling initViews, which copies the object's "list" entries into records, fills the
 * header and attaches a ReceivedAdapter. The adapter draws one row per entry from that same list,
 * using the fragment's getDateToString and its activity's resources.
 */
package com.cyrevik.app.redpacket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RPRecordReceiverFragment extends Fragment {

	private Context context;
	/**
	 * The adapter holds this same list by reference. The field outlives the view, so initViews
	 * clears it before refilling; otherwise a recreated view would show each entry twice.
	 */
	private List<JSONObject> records = new ArrayList<JSONObject>();
	private TextView receivedAmountView;
	private TextView receivedCountView;
	private TextView bestCountView;
	private ListView listView;
	private ReceivedAdapter adapter;
	private JSONObject packetIn;

	private void initViews(View view) {
		if (getArguments() != null) {
			// The key must match the one initInfo writes.
			packetIn = (JSONObject) getArguments().getSerializable(
					"packetIn");
			JSONArray jsonArray = packetIn.getJSONArray("list");
			records.clear();
			// Copies each array element in order, so row positions follow the server's order.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				records.add(object);
			}
		}
		// Both header values are read as strings and are shown without any numeric conversion.
		String bonus_getnum = packetIn
				.getString("bonus_getnum");
		String logs_sumprice = packetIn
				.getString("logs_sumprice");

		// The header needs context, so onCreateView must assign context before it calls initViews.
		View header = LayoutInflater.from(context).inflate(
				R.layout.rp_received_record_list_header, null);
		ImageView avatarView = (ImageView) header
				.findViewById(R.id.iv_avatar);
		TextView usernameView = (TextView) header
				.findViewById(R.id.tv_username);
		receivedAmountView = (TextView) header
				.findViewById(R.id.tv_received_money_amount);
		receivedCountView = (TextView) header
				.findViewById(R.id.tv_received_count);
		bestCountView = (TextView) header.findViewById(R.id.tv_best_count);
		listView = (ListView) view.findViewById(R.id.listView);
		// The header is added before setAdapter, as older platform ListViews require. It takes
		// ListView position 0, while the adapter still receives record indexes starting at 0.
		listView.addHeaderView(header);

		AppConfig.imageLoader.displayImage(UserInfoCache.getInstance(context)
				.getUserInfo("avatar"), avatarView);
		usernameView.setText(UserInfoCache.getInstance(context).getUserInfo(
				"username"));
		String moneyAmount = getActivity().getResources().getString(
				R.string.money_detail_money_unit);
		// The money-unit pattern from resources is filled with the sum as received from the
		// server.
		receivedAmountView.setText(String.format(moneyAmount, logs_sumprice));
		receivedCountView.setText(bonus_getnum);
		bestCountView.setText("0");
		
		// The adapter gets the fragment's context and the shared records list.
		adapter = new ReceivedAdapter(context, records);
		listView.setAdapter(adapter);
	}

	public static RPRecordReceiverFragment initInfo(JSONObject data) {
		RPRecordReceiverFragment fragment = new RPRecordReceiverFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("packetIn", data);
		fragment.setArguments(arguments);
		return fragment;
	}

	// 时间格式转化
	public String getDateToString(String datetime) {
		// A new formatter is built on each call, in the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		// The string is read as whole seconds since the epoch and scaled to milliseconds:
		// "1500000000" becomes 1500000000000. A non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		long time = Long.valueOf(datetime);
		return sdf.format(new Date(time * 1000));

	}

	/**
	 * Inner, not static, because getView calls the fragment's getActivity and getDateToString.
	 */
	private class ReceivedAdapter extends BaseAdapter {
		private List<JSONObject> records;
		private Context context;

		public ReceivedAdapter(Context context, List<JSONObject> records) {
			this.context = context;
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each row's id is its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row inflates its layout and looks up its child views. Recycled rows get
			// them back from the tag, so the tag must be set on every inflate.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rp_received_record_list_item, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_record_avatar_icon);
				holder.randomIconView = (ImageView) convertView
						.findViewById(R.id.iv_random_icon);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.tv_item_money_amount);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_money_to_user);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.msgView = (TextView) convertView
						.findViewById(R.id.tv_item_money_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject object = records.get(position);
			AppConfig.imageLoader.displayImage(object.getString("from_member_avatar"),
					holder.avatarView);
			// Unboxed into an int; the value decides whether the random icon is shown.
			int bonus_gettype=object.getInteger("bonus_gettype");
			holder.nameView.setText(object.getString("bonus_owner_name"));
			// The icon is shown only for type 0. Both branches set the visibility because a
			// recycled row still carries the previous row's setting.
			if (bonus_gettype == 0) {
				holder.randomIconView.setVisibility(View.VISIBLE);
			} else {
				holder.randomIconView.setVisibility(View.GONE);
			}

			// getActivity must be non-null while rows are drawn, meaning the fragment is still
			// attached.
			String moneyAmountString = getActivity().getResources()
					.getString(R.string.money_detail_money_unit);
			// Here the pattern is filled with a double from "logs_price", not a string as in the
			// header.
			holder.amountView.setText(String.format(moneyAmountString,
					object.getDouble("logs_price")));


			// "logs_time" goes through getDateToString, so it must be an epoch-seconds string.
			holder.timeView.setText(getDateToString(object.getString("logs_time")));

			// Every row's message line shows the app name, not a value from the record.
			holder.msgView.setText(getActivity().getResources().getString(
					R.string.app_name));
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		ImageView avatarView;
		ImageView randomIconView;
		TextView amountView;
		TextView nameView;
		TextView timeView;
		TextView msgView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.rp_record_fragment, null);
		initViews(view);
		return view;
	}
}
