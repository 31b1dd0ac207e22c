/*
 * Sells bus tickets for one line that arrives as a serialized BusLineBean. initViews fills in the
 * route, departure time, per-seat price and stop grid from the bean, and a counter recomputes the
 * total each time the seat count changes. The travel date starts as today and can be replaced
 * through CalenDateActivity2, whose result returns in onActivityResult under request code 0. The
 * pay button checks login and phone binding first. submitOrder then checks the count and date,
 * posts the order, stores any refreshed ACCESS-TOKEN header in AppConfig, and either hands the
 * order to PayTicketActivity or closes.
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.carpool.bus.util.CounterView;
import com.cyrevik.app.carpool.bus.util.OnCountChangeListener;
import com.cyrevik.app.dialogactivity.CalenDateActivity2;
import com.cyrevik.app.domain.BusLineBean;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.pay.PayTicketActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BuyTicketActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Route, price, total, agreement link, date and departure-time labels. All are bound in
	 * initViews, so they are null until onCreate has run it.
	 */
	private TextView tv_money, tv_busstart, tv_busend, tv_allmoney,
			tv_xieyi, tv_data, tv_busstart_time;

	private CounterView cv_counter;

	private RelativeLayout rl_tujin, re_data;

	private Context context;
	/**
	 * Stops along the way. initViews replaces this list with the bean's own list, and the stop
	 * adapter then holds that same list object.
	 */
	private List<String> waystations = new ArrayList<String>();
	private ExpandGridView gridView;
	private Button btn_pay;
	private TicketStopAdapter stopAdapter;
	private BusLineBean busLine;
	/**
	 * price is the per-seat fare string from the bean, date is the chosen travel day, and
	 * departureDateTime is that day joined with the bus departure time. price stays null when no
	 * bean arrived.
	 */
	private String price,date,departureDateTime;

	/**
	 * Starts at one so the count matches the initial total, which initViews sets to a single seat
	 * price.
	 */
	private int ticketCount = 1; // 购票数量

	/**
	 * Keeps ticketCount in step with the counter and redraws the total from BigDecimalUtils.mul of
	 * the count and the per-seat price. It relies on price having already been set from the bean.
	 */
	private OnCountChangeListener counterCallback = new OnCountChangeListener() {

		@Override
		public void change(int count) {
			BuyTicketActivity.this.ticketCount = count;
			tv_allmoney.setText(BigDecimalUtils.mul(String.valueOf(count), price));
		}
	};

	/**
	 * Binds every view and wires the click listeners and the counter. The screen is filled only
	 * when a BusLineBean came in under the "busLineBean" extra; without one, the labels, price and
	 * date stay unset.
	 */
	private void initViews() {

		cv_counter = (CounterView) findViewById(R.id.cv_counter);
		cv_counter.setMaxValue(50); // 设置购票最大数量为50
		cv_counter.setCallback(counterCallback);

		rl_tujin = (RelativeLayout) findViewById(R.id.rl_tujin);
		re_data = (RelativeLayout) findViewById(R.id.re_data);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		tv_data = (TextView) findViewById(R.id.tv_data);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_xieyi.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		re_data.setOnClickListener(this);
		tv_busstart_time = (TextView) findViewById(R.id.tv_busstart_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_busstart = (TextView) findViewById(R.id.tvbus_start);
		tv_busend = (TextView) findViewById(R.id.tvbus_end);
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);

		busLine = (BusLineBean) getIntent().getSerializableExtra("busLineBean");

		if (busLine != null) {
			tv_busstart.setText(busLine.getOrigin());
			tv_busend.setText(busLine.getDestination());
			tv_busstart_time.setText(busLine.getDptime());
			tv_money.setText("¥ " + busLine.getWayprice() + "元");
			tv_allmoney.setText(busLine.getWayprice());
			price = busLine.getWayprice();

			// Today's date is the default travel day, and departureDateTime is built from it here,
			// once, together with the line's departure time.
			date = CalendarUtils.date();
			tv_data.setText(date + "  " + CalendarUtils.getWeekday(date));
			departureDateTime = date + " " +busLine.getDptime();
			// 等车途经站
			waystations = busLine.getWaystation();
			// With no stops, the whole stop row is hidden. The adapter below is still created, and
			// it reports zero items for a null list.
			if( waystations == null || waystations.size() == 0 ){
				rl_tujin.setVisibility(View.GONE);
			}
			// context must already have been set by onCreate, because the adapter inflates its
			// rows from it.
			stopAdapter = new TicketStopAdapter(context, waystations);
			gridView = (ExpandGridView) findViewById(R.id.gridview);
			gridView.setAdapter(stopAdapter);
		}


	}

	/**
	 * 提交购票数据到服务器
	 */
	private void submitOrder() {

		// The checks run in order (count, date, then time of day), and each failure returns before
		// any request is sent.
		if( ticketCount == 0 ){
			DialogUtils.showErrorDialog(this, "请选择出行人数");
			return;
		}
		if( TextUtils.isEmpty(date) ){
			DialogUtils.showErrorDialog(this, "请选择出行日期");
			return;
		}
		// nowDate pairs the chosen date with the current clock time, so it can be compared with
		// departureDateTime in the same date-time form.
		String nowDate = date + " " + DateUtils2.getNowtime2();
		int a = DateUtils2.compare_date2(departureDateTime,nowDate);
		// This applies only to travel today: unless compare_date2 returns 1 for departure against
		// now, the user is sent back to the date picker instead of ordering. A later date skips
		// this check.
		if (date.equals(CalendarUtils.date()) && a != 1) {
			startActivityForResult(new Intent(context, CalenDateActivity2.class), 0);
			return;
		}

		// The fields sent are a ticket type fixed at 1, the line id as train_number, the seat
		// count as a string, and the departure as the chosen date, a space and the line's
		// departure time.
		RequestParams params = new RequestParams();
		params.put("ticket_type",1);
		params.put("train_number", busLine.getId());
		params.put("ticket_count", String.valueOf(ticketCount));
		params.put("departure",date+" "+ busLine.getDptime());
		String url = "https://api.carpool.example/mobile/order/payment/tickets";
		params.toString();

		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Any non-empty ACCESS-TOKEN header replaces the app-wide AppConfig.accessToken,
				// so later requests pick up the refreshed value.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String result = new String(response);
				JSONObject jsonObject = JSON.parseObject(result);
				int code = jsonObject.getIntValue("code");
				// Code 0 means the order was created. Code 1001 calls DeviceTokenUtils.gettoken,
				// and any other code leaves the screen as it is.
				if( code == 0 ){
					JSONObject data = jsonObject.getJSONObject("data");
					String infoid = data.getString("infoid");
					String cates = data.getString("cates");
					String amount = data.getString("amount");
					String ordername = data.getString("name");
					String order = data.getString("ordersn");
					int charged = data.getIntValue("charged");
					// An unpaid order passes its number, amount, seat count, date, name, infoid
					// and cates on to PayTicketActivity. In both branches this screen finishes, so
					// Back does not return to it.
					if( charged == 0 ){// 未支付
						Intent intent = new Intent();
						intent.setClass(context, PayTicketActivity.class);
						intent.putExtra("order", order);
						intent.putExtra("money", amount);
						intent.putExtra("ticket_count", String.valueOf(ticketCount));
						intent.putExtra("strdata", date);
						intent.putExtra("ordername", ordername);
						intent.putExtra("infoid", infoid);
						intent.putExtra("type", cates);
						startActivity(intent);
						finish();
					}else{
						finish();
					}
				}else if( code == 1001 ){
					DeviceTokenUtils.gettoken(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the date picker, opened both from the date row and from submitOrder.
		// date takes the returned "data" value even when it is empty, which makes submitOrder ask
		// for a date again; the label changes only for a non-empty value. If no Intent comes back,
		// the read throws and the catch leaves date untouched.
		if (requestCode == 0) {
			String value;
			try {
				value = data.getStringExtra("data");
				date = value;
				if (!StringUtils.isEmpty(value)) {
					tv_data.setText(value + "  " + CalendarUtils.getWeekday(value));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_data://时间
			startActivityForResult(new Intent(context, CalenDateActivity2.class), 0);
			break;
		case R.id.tv_xieyi://协议
			Intent intent = new Intent(context,AgreeOnActivity.class);
			intent.putExtra("id", "101");
			startActivity(intent);
			break;
		case R.id.btn_pay:
			// Ordering needs both a login and a mobile_bind flag of "1". A logged-in user without
			// the flag goes to LoginBindActivity; anyone not logged in goes to LoginActivity.
			if (CommonUtils.checkLogin(context)) {
				String isBind = UserInfoCache.getInstance(context).getUserInfo("mobile_bind");
				if( isBind.equals("1")){
					submitOrder();
				}else{
					startActivity(new Intent(context,LoginBindActivity.class));
				}
			} else {
				startActivity(new Intent(context,LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_buyticket);
		// context is set before initViews because the stop adapter and the Intents built later all
		// use it.
		context = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Feeds the way-station grid. stops is the list handed in, which on this screen is the
	 * activity's waystations list itself.
	 */
	public class TicketStopAdapter extends BaseAdapter {
		private Context context;
		private List<String> stops = new ArrayList<String>();

		public TicketStopAdapter(Context ctx, List<String> list) {
			this.context = ctx;
			this.stops = list;
		}

		@Override
		public int getCount() {
			// A line without stations hands over no list (the row is hidden above).
			return stops == null ? 0 : stops.size();
		}

		@Override
		public Object getItem(int position) {
			return stops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through the tag holder. A new row inflates item_channel, hides its
		 * delete icon and stores the holder; a reused row only gets new text.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			StopViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new StopViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, null);
				viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.ivDelete);
				viewHolder.stopView = (TextView) convertView.findViewById(R.id.tvChannel);

				viewHolder.deleteView.setVisibility(View.GONE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StopViewHolder) convertView.getTag();
			}

			// 根据position，获取channelName展示
			viewHolder.stopView.setText(stops.get(position));

			// The delete handler removes the stop at this row's position from the shared
			// waystations list and refreshes the grid.
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					waystations.remove(position);
					stopAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class StopViewHolder {
			ImageView deleteView;
			TextView stopView;
		}
	}
}
