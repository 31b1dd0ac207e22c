/*
 * Lists the red packets the user has sent, under a header with the user's avatar, name, total
 * amount and sent count. initInfo stores the data object under "packetOut". onCreateView sets
 * context, then initViews copies the object's "list" entries into records, fills the header and
 * attaches a SendAdapter that shares the list. Each row shows the packet type label, amount, start
 * date, app name and a sent-count status.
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

public class RPRecordSendFragment extends Fragment {

	private Context context;
	/**
	 * Shared by reference with the adapter and cleared before each refill, because a recreated
	 * view calls initViews again on the same fragment.
	 */
	private List<JSONObject> records = new ArrayList<JSONObject>();
	private ListView listView;
	private SendAdapter adapter;

	private JSONObject sendData;

	private void initViews(View view) {
		if (getArguments() != null) {
			// The key must match the one initInfo writes.
			sendData = (JSONObject) getArguments().getSerializable(
					"packetOut");
			JSONArray jsonArray = sendData.getJSONArray("list");
			records.clear();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				records.add(object);
			}
		}
		// The sent count and the total sum are read as strings for the header.
		String bonus_outnum = sendData
				.getString("bonus_outnum");
		String logs_sumprice =sendData
				.getString("logs_sumprice");

		// context must be set before this inflate, which onCreateView does first.
		View header = LayoutInflater.from(context).inflate(
				R.layout.rp_send_record_list_header, null);
		ImageView avatarView = (ImageView) header
				.findViewById(R.id.iv_avatar);
		TextView usernameView = (TextView) header
				.findViewById(R.id.tv_username);
		TextView totalAmountView = (TextView) header
				.findViewById(R.id.tv_send_money_amount);
		TextView totalCountView = (TextView) header
				.findViewById(R.id.tv_send_money_count);
		listView = (ListView) view.findViewById(R.id.listView);
		// Added before setAdapter, which older ListViews require; the header then takes ListView
		// position 0.
		listView.addHeaderView(header);
		
		AppConfig.imageLoader.displayImage(UserInfoCache.getInstance(context)
				.getUserInfo("avatar"), avatarView);
		usernameView.setText(UserInfoCache.getInstance(context).getUserInfo(
				"username"));
		String countString  = getActivity().getResources().getString(
				R.string.money_detail_money_unit);
		// The money-unit pattern from resources is filled with the sum as a string.
		totalAmountView.setText(String.format(countString, logs_sumprice));
		totalCountView.setText(bonus_outnum);

		adapter = new SendAdapter(context, records);
		listView.setAdapter(adapter);
	}

	public static RPRecordSendFragment initInfo(JSONObject data) {
		RPRecordSendFragment fragment = new RPRecordSendFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("packetOut", data);
		fragment.setArguments(arguments);
		return fragment;
	}

	// 时间格式转化
	public String getDateToString(String datetime) {
		// Formats in the device's default locale and time zone, with a new formatter on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		// Input is epoch seconds as a decimal string, for example "1500000000" becomes
		// 1500000000000 ms. Non-numeric input throws NumberFormatException.
		long time = Long.valueOf(datetime);
		return sdf.format(new Date(time*1000));

	}
	/**
	 * Inner, not static, because getView needs the fragment's getActivity and getDateToString.
	 */
	private class SendAdapter extends BaseAdapter {
		private List<JSONObject> records;
		private Context context;

		public SendAdapter(Context context, List<JSONObject> records) {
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
			// Inflates and caches the child views only for new rows; recycled rows read the holder
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rp_send_record_list_item, null);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.tv_money_type);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.tv_item_money_amount);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.dealerView = (TextView) convertView
						.findViewById(R.id.tv_dealer_name);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.tv_item_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject object=records.get(position);
			// Type 0 shows "随机红包" (random), 1 shows "固定红包" (fixed) and 2 shows "单个红包" (single);
			// any other value sets no text.
			switch (object.getInteger("bonus_gettype")) {
			case 0:
				holder.typeView.setText("随机红包");
				break;
			case 1:
				holder.typeView.setText("固定红包");
				break;
			case 2:
				holder.typeView.setText("单个红包");
				break;
			default:
				break;
			}

			String moneyAmountString = getActivity().getResources()
					.getString(R.string.money_detail_money_unit);
			// Unlike the header's string sum, each row formats "bonus_price" as a double.
			holder.amountView.setText(String.format(moneyAmountString,
					object.getDouble("bonus_price")));

			// The row date comes from "bonus_start_date" in epoch seconds, not from a log time.
			holder.timeView.setText(getDateToString(object.getString("bonus_start_date")));

			// The dealer line always shows the app name.
			holder.dealerView.setText(getActivity().getResources().getString(
					R.string.app_name));


			// Prefixes "已发出" (sent) to the raw count; a count of 5 gives "已发出5".
			holder.statusView.setText("已发出" + object.getString("bonus_nums"));

			return convertView;
		}

	}

	/**
	 * Caches one row's child views so that rebinding a recycled row needs no lookups.
	 */
	private static class ViewHolder {
		TextView typeView;
		TextView amountView;
		TextView timeView;
		TextView dealerView;
		TextView statusView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Inflates through an inflater taken from the activity, using the same layout as the
		// received fragment, with no parent.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.rp_record_fragment, null);
		initViews(view);
		return view;
	}

}
