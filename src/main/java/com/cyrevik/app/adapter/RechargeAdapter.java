/*
 * Shows recharge options as tiles that can be tapped only while the adapter-wide checked flag is
 * on. A tap on an enabled tile sends the phone number, a card value, the type and the cached user
 * key to a check endpoint. On a 200 code with no error it opens AllPayActivity with the option's
 * money and content, the phone and the type. setPhone must be called before a tap, because the
 * phone is read at request time.
 */
package com.cyrevik.app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.ContentMoneyItem;
import com.cyrevik.app.ui.pay.AllPayActivity;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.List;
import java.util.Vector;

import org.apache.http.Header;

public class RechargeAdapter extends SingleLayoutAdapter {

	private Activity activity;
	private List<ContentMoneyItem> items;
	private LayoutInflater inflater;
	private int type;// 充值类别
	/**
	 * Holds one flag per item, sized once in the constructor. If items grows later, elementAt for
	 * a new position throws ArrayIndexOutOfBoundsException.
	 */
	private Vector<Boolean> checkedStates = new Vector<Boolean>();
	private String phone;
	private com.loopj.android.http.AsyncHttpClient httpClient;

	public RechargeAdapter(Activity activity, List<ContentMoneyItem> items,
			int type) {
		super(activity);
		this.activity = activity;
		this.items = items;
		this.type = type;
		this.httpClient = new com.loopj.android.http.AsyncHttpClient();

		this.inflater = LayoutInflater.from(activity);

		for (int i = 0; i < items.size(); i++) {
			checkedStates.add(false);
		}
	}

	/**
	 * Type 1 sends the item's content as cardnum and type 2 sends its desc. Any other type sends
	 * no cardnum at all.
	 */
	private void checkTelephone(int position) {
		RequestParams params = new RequestParams();
		params.put("phoneno", phone);
		if (type == 1) {
			params.put("cardnum", items.get(position).getContent());
		} else if (type == 2) {
			params.put("cardnum", items.get(position).getDesc());
		}

		params.put("type", type);
		params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
		HttpHelper.get(
				"https://shop.example/xfapi/index.php?act=voucher_center&op=telcheck",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						// Decodes the body with the platform default charset before parsing it as
						// JSON.
						String result = new String(bytes);
						JSONObject json = JSON.parseObject(result);
						// Any code other than 200 is dropped without a message. Within the datas
						// object, an error key is shown as a toast instead of going on to payment.
						if (json.getIntValue("code") == 200) {
							json = json.getJSONObject("datas");
							if (json.containsKey("error")) {
								Toast.makeText(activity,
										json.getString("error"),
										Toast.LENGTH_SHORT).show();
							} else {
								
								String pId = json.getString("pid");
								// A missing pid makes this equals call throw NullPointerException.
								// The pID extra is added only when pid is not "0", so the pay
								// screen can tell the two cases apart by whether the extra is
								// present.
								if(pId.equals("0")) {
									// 去支付
									activity.startActivity(new Intent(activity, AllPayActivity.class)
											.putExtra("money", items.get(position).getMoney()).putExtra("payMoney", items.get(position).getContent())
											.putExtra("phone", phone).putExtra("type", type));
								} else {
									// 去支付
									activity.startActivity(new Intent(activity, AllPayActivity.class)
											.putExtra("money", items.get(position).getMoney()).putExtra("payMoney", items.get(position).getContent())
											.putExtra("phone", phone).putExtra("type", type).putExtra("pID", pId));
								
								}
								
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// Builds the toast text from the body if there is one, otherwise from the
						// throwable's message, otherwise an empty string.
						String result = bytes != null ? new String(bytes)
								: (throwable != null ? throwable.getMessage() : "");
						Toast.makeText(activity, result, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_recharge;
	}

	@Override
	protected SingleLayoutViewHolder createViewHolder(View layout) {
		RechargeViewHolder holder = new RechargeViewHolder();
		holder.layout = (LinearLayout) layout.findViewById(R.id.layout);
		holder.tagView = (TextView) layout.findViewById(R.id.tv_tag);
		holder.priceView = (TextView) layout.findViewById(R.id.tv_money);
		return holder;
	}

	/**
	 * View.setBackground needs API 16, which is what the TargetApi annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void bindViewHolder(View layout, Object data,
			SingleLayoutViewHolder holder, final int i) {
		RechargeViewHolder rholder = (RechargeViewHolder) holder;
		rholder.item = items.get(i);
		// With an empty desc, both texts are cleared and the price is hidden, so a recycled tile
		// does not show old values. With a desc, the price shows only when money is non-empty; for
		// example, money "9.8" gives "售价9.8元".
		if (!TextUtils.isEmpty(items.get(i).getDesc())) {
			rholder.tagView.setText(rholder.item.getDesc());

			if (TextUtils.isEmpty(items.get(i).getMoney())) {
				rholder.priceView.setVisibility(View.GONE);
			} else {
				rholder.priceView.setVisibility(View.VISIBLE);
				rholder.priceView.setText("售价" + items.get(i).getMoney() + "元");
			}
		} else {
			rholder.tagView.setText("");
			rholder.priceView.setText("");
			rholder.priceView.setVisibility(View.GONE);
		}

		// 绑定是否被选中事件
		if (checkedStates.elementAt(i)) {
			rholder.layout.setBackground(activity.getResources().getDrawable(
					R.drawable.tag_bg_selector));
			rholder.tagView.setTextColor(activity.getResources().getColor(
					R.color.lightgreen));
			rholder.priceView.setTextColor(activity.getResources().getColor(
					R.color.lightgreen));
		} else {
			rholder.layout.setBackground(activity.getResources().getDrawable(
					R.drawable.tag_bg_unenabled));
			rholder.tagView.setTextColor(activity.getResources().getColor(
					R.color.text_light_grey));
			rholder.priceView.setTextColor(activity.getResources().getColor(
					R.color.text_light_grey));
		}

		// 绑定事件
		rholder.layout.setOnClickListener(new View.OnClickListener() {
			// The position i is captured as final at bind time. Taps are ignored while the flag
			// for that position is false.
			public void onClick(View v) {
				if (checkedStates.elementAt(i)) {
					checkTelephone(i);

				}
			}
		});
	}

	private class RechargeViewHolder extends SingleLayoutViewHolder {
		private LinearLayout layout;
		private TextView tagView;
		private TextView priceView;
		private ContentMoneyItem item;
	}

	/**
	 * Sets every flag to the same value, so the tiles are all enabled or all disabled together.
	 * notifyDataSetChanged then rebinds them with the matching colours.
	 */
	public void changeState(boolean flag) {
		for (int i = 0; i < items.size(); i++) {
			checkedStates.setElementAt(flag, i);
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取数据元素个数
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Stores the number that checkTelephone sends as phoneno and passes on to the pay screen. It
	 * is null until set.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
