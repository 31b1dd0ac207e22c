/*
 * Shows one lottery result taken from the intent's "data" map. A header view holds the name,
 * sales, pool, period and drawn numbers, and the list below it shows the entries under
 * "lotteryDetails" through LotteryAdapter. onCreate must fill data before setupViews runs, because
 * setupViews reads every header value and the detail list from it.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mob.tools.utils.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.LotteryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LotteryActivity extends BaseActivity {
	private Context context;

	private PullToRefreshListView listView;
	private LotteryAdapter adapter;
	private HashMap<String, Object> data = new HashMap<>();

	private TextView typeText;
	private TextView timeText;
	private TextView goldText;
	private TextView salesText;
	private TextView numberText;
	private ListView headerListView;

	/**
	 * Rounds floating values to whole numbers before converting them to text: a Double 1234.6
	 * becomes Long 1235 and a Float 2.5f becomes Integer 3. Any other value is converted
	 * unchanged.
	 */
	private String formatValue(Object value) {
		return value instanceof Double ? R.toString(Long.valueOf(Math.round((Double) value)))
				: value instanceof Float ? R.toString(Integer.valueOf(Math.round((Float) value))) : R.toString(value);
	}

	/**
	 * Each null argument is replaced by an empty string before setText.
	 */
	private void bindHeader(final String type, final String sales, final String gold,
	                        final String time, final String number) {
		typeText.setText(type == null ? "" : type);
		timeText.setText(time == null ? "" : time);
		goldText.setText(gold == null ? "" : gold);
		salesText.setText(sales == null ? "" : sales);
		numberText.setText(number == null ? "" : number);
	}

	@SuppressWarnings("unchecked")
	private void setupViews() {
		TextView title = (TextView) findViewById(com.cyrevik.app.R.id.title);
		title.setText("彩票查询结果");
		listView = (PullToRefreshListView) findViewById(com.cyrevik.app.R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// getRefreshableView returns the inner ListView. The header is added to it before
		// setAdapter, which is the order older ListView versions require.
		headerListView = listView.getRefreshableView();
		View view = LayoutInflater.from(context).inflate(com.cyrevik.app.R.layout.life_lottery_header, null);
		headerListView.addHeaderView(view);
		typeText = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_type);
		timeText = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_time);
		goldText = (TextView) view.findViewById(com.cyrevik.app.R.id.tv_gold);
		salesText = (TextView) findViewById(com.cyrevik.app.R.id.tv_sell);
		numberText = (TextView) findViewById(com.cyrevik.app.R.id.tv_num);

		// For a number string such as "[1, 2, 3]", commas become spaces and the brackets are
		// dropped, giving "1  2  3" with two spaces where ", " stood.
		bindHeader(R.toString(data.get("name")), formatValue(data.get("sales")),
				formatValue(data.get("pool")), R.toString(data.get("period")),
				R.toString(data.get("lotteryNumber")).replace(",", " ").replace("[", "").replace("]", ""));

		// This local list shadows the field, so the map itself is read through this.data.
		ArrayList<HashMap<String, Object>> data = R.forceCast(this.data.get("lotteryDetails"));
		adapter = new LotteryAdapter(context, data);
		headerListView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.cyrevik.app.R.layout.activity_life_list);
		context = this;

		data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		setupViews();
	}
}
