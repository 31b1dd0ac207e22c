/*
 * Shows one red packet's details: the sender's avatar and name, the greeting, the amount, a status
 * line and a list of claim logs. initInfo stores the data object and a chatType in the arguments.
 * initViews copies "logs_list" into logs for LogsAdapter and reads "bonus_info" for the header
 * views. The status text is chosen by chatType and by how many shares have been claimed. A tap on
 * the check-records text starts RPRecordActivity through this fragment's onClick.
 */
package com.cyrevik.app.redpacket;

import android.content.Context;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RPSinglePacketDetailFragment extends Fragment implements
		View.OnClickListener {

	private Context context;
	private ListView listView;
	private JSONObject detailData;
	/**
	 * Shared by reference with LogsAdapter, so entries added here appear as rows.
	 */
	private List<JSONObject> logs = new ArrayList<JSONObject>();
	private LogsAdapter adapter;
	/**
	 * Defaults to 0 when the arguments don't supply it; only the value 1 takes a separate status
	 * branch in initViews.
	 */
	private int chatType = 0; // 区分是群聊还是单聊

	private void initViews(View view) {
		if (getArguments() != null) {
			// Both keys must match the ones initInfo writes.
			chatType = getArguments().getInt("chatType", 0);
			detailData = (JSONObject) getArguments().getSerializable(
					"money_detail");
			JSONArray jsonArray = detailData.getJSONArray("logs_list");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				logs.add(object);
			}
		}
		// All header fields come from this nested object, while the rows come from "logs_list".
		JSONObject bonusInfo = detailData.getJSONObject("bonus_info");
		ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView senderView = (TextView) view
				.findViewById(R.id.tv_money_sender);
		TextView greetingView = (TextView) view.findViewById(R.id.tv_greeting);
		TextView moneyAmountView = (TextView) view
				.findViewById(R.id.tv_money_amount);
		TextView checkRecordsView = (TextView) view
				.findViewById(R.id.tv_check_records);
		TextView statusView = (TextView) view
				.findViewById(R.id.tv_money_status);

		View statusLayout = view.findViewById(R.id.status_layout);
		listView = (ListView) view.findViewById(R.id.listView);
		// context must already be set by onCreateView, because the adapter inflates rows with it.
		adapter = new LogsAdapter(context, logs);
		listView.setAdapter(adapter);
		// This fragment handles the click, and onClick picks the action by view id.
		checkRecordsView.setOnClickListener(this);

		AppConfig.imageLoader.displayImage(bonusInfo.getString("from_member_avatar"), avatarView);
		// The nickname pattern from resources is filled with the packet owner's name.
		senderView.setText(String.format(getResources().getString(
				R.string.money_detail_nickname), bonusInfo
				.getString("bonus_owner_name")));
		greetingView.setText(bonusInfo.getString("bonus_title"));
		moneyAmountView.setText(String.format(getResources().getString(
				R.string.money_detail_money_unit), bonusInfo
				.getString("bonus_price")));


		// Total number of shares; getInteger is unboxed into an int here.
		int bonus_nums=bonusInfo.getInteger("bonus_nums");
		if (chatType == 1) {
			// For chatType 1 the status is the share count followed by the formatted taken text.
			// For example, 1 share gives "1" followed by the pattern filled with the price.
			statusView.setText(bonus_nums+ String.format(getResources()
					.getString(R.string.money_status_taken), bonusInfo
					.getString("bonus_price")));
		} else {
			int bonus_getnum = bonusInfo.getInteger("bonus_getnum");
			// Any nonzero difference, negative included, shows the available text with claimed
			// count, total, claimed sum and price in that order; for example, 3 of 5 claimed
			// passes 3 and 5 first. A zero difference shows the all-taken text.
			if ((bonus_nums- bonus_getnum) != 0) {
				statusView.setText(String
						.format(getResources().getString(
								R.string.group_money_available_sender),
								bonus_getnum, bonus_nums, bonusInfo
										.getString("logs_sumprice"), bonusInfo
										.getString("bonus_price")));
			} else {
				// With no arguments, format only processes escapes in the pattern, such as %%
				// becoming %.
				statusView.setText(String.format(getResources().getString(
						R.string.money_is_out)));
			}

		}
	}

	/**
	 * Factory method: both values go into the arguments Bundle, so they survive the fragment being
	 * recreated.
	 */
	public static RPSinglePacketDetailFragment initInfo(JSONObject data,
			int chatType) {
		RPSinglePacketDetailFragment fragment = new RPSinglePacketDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("money_detail", data);
		arguments.putInt("chatType", chatType);
		fragment.setArguments(arguments);
		return fragment;
	}

	// 时间格式转化
	public String getDateToString(String datetime) {
		// Uses the default locale and time zone, with a new formatter on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		long time = Long.valueOf(datetime);
		// Treats the value as epoch seconds and scales it to milliseconds; "1500000000" becomes
		// 1500000000000. Non-numeric input throws NumberFormatException.
		return sdf.format(new Date(time * 1000));

	}

	/**
	 * Inner, not static, because rows call the fragment's getDateToString.
	 */
	private class LogsAdapter extends BaseAdapter {
		private List<JSONObject> records;
		private Context context;

		public LogsAdapter(Context context, List<JSONObject> records) {
			this.records = records;
			this.context = context;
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
			// New rows inflate their layout and cache the child views in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rp_details_list_item, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_item_avatar_icon);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.tv_item_money_amount);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_money_to_user);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject object = records.get(position);
			AppConfig.imageLoader.displayImage(object.getString("bonus_user_avater"),
					holder.avatarView);
			// Takes resources from the adapter's own context rather than from getActivity.
			String moneyAmountString = context.getResources().getString(
					R.string.money_detail_money_unit);
			// Here the amount is passed to the pattern as the raw string from "logs_price".
			holder.amountView.setText(String.format(moneyAmountString,
					object.getString("logs_price")));


			holder.nameView.setText(object.getString("bonus_user_name"));

			// "logs_time" must be an epoch-seconds string for getDateToString.
			holder.timeView.setText(getDateToString(object.getString("logs_time")));
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that rebinding a recycled row skips lookups.
	 */
	private static class ViewHolder {
		ImageView avatarView;
		TextView amountView;
		TextView nameView;
		TextView timeView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before initViews because both the adapter and the row inflation use it.
		context = getActivity();
		View view = inflater.inflate(R.layout.rp_fragment_single_packet_detail,
				null);
		initViews(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the check-records view is handled; other ids fall through the switch and do
		// nothing.
		switch (v.getId()) {
		case R.id.tv_check_records:
			Intent intent = new Intent();
			// An explicit intent with no extras: RPRecordActivity loads its own records from the
			// server.
			intent.setClass(context, RPRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

}
