/*
 * Fetches the full job category tree, flattens it into one list of section items and shows them in
 * a grid with sticky section headers. Tapping an entry opens either the hot-job screen or the job
 * search screen. onCreate reads generalId from the launching intent, wires the publish and search
 * buttons, and starts the category request. The success callback fills items and then attaches
 * HotMoreAdapter, which reads that same list for both header and cell views. The publish button
 * asks the server for the user's company and opens the publish form or the company form.
 */
package com.cyrevik.app.ui.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.general.GeneralSearchActivity;
import com.cyrevik.app.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HotMoreActivity extends BaseActivity {
	private GridView gridView;
	private Context context;
	/**
	 * Flat list of every category child, filled by the success callback; HotMoreAdapter reads it
	 * by position for headers and cells alike, so the order here is the display order.
	 */
	private List<SectionItem> items = new ArrayList<SectionItem>();
	/**
	 * Passed on from the launching intent to every screen this activity opens.
	 */
	private String generalId;

	private void findGridView() {
		gridView = (GridView) findViewById(R.id.grid);
	}

	/**
	 * Wires the publish and search taps and starts the category request; the grid gets an adapter
	 * only once that request succeeds.
	 */
	private void setupListenersAndLoad() {
		findViewById(R.id.tv_publish).setOnClickListener(
				new ThrottledClickListener() {

					@Override
					public void onMultiClick(View v) {
						goPublish();
					}
				});
		findViewById(R.id.search).setOnClickListener(
				new ThrottledClickListener() {

					@Override
					public void onMultiClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, GeneralSearchActivity.class);
						intent.putExtra("generalId", generalId);
						intent.putExtra("searchType", "job_type");
						startActivity(intent);
					}
				});
		HttpHelper.get("https://api.jobs.example/xfapi/index.php?act=zhaopin&op=get_jobList",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(context, "服务器访问失败...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = JSON.parseObject(result);
							// Any response whose text contains "error" anywhere is handled as an
							// error response, and its message is read from datas.error.
							if (!result.contains("error")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("datas");
								// Each parent in datas becomes a section numbered from 1 in
								// response order, and each of its son entries becomes one item
								// carrying that number and the parent's name. For datas [{name A,
								// son [x, y]}, {name B, son [z]}] the list becomes x(1, A), y(1,
								// A), z(2, B).
								for (int i = 0; i < jsonArray.size(); i++) {
									JSONObject o = jsonArray.getJSONObject(i);
									JSONArray json = o.getJSONArray("son");
									for (int j = 0; j < json.size(); j++) {
										JSONObject o2 = json.getJSONObject(j);
										SectionItem item = new SectionItem();
										item.setSection(i+1);
										item.setSectionName(o.getString("name"));
										item.setId(o2.getString("id"));
										item.setItemName(o2.getString("name"));
										item.setLabel(o2.getString("ids"));
										items.add(item);
									}
								}
								// The adapter is attached only after every item has been added, so
								// no change notification is needed here.
								gridView.setAdapter(new HotMoreAdapter());
							} else {
								Toast.makeText(
										context,
										jsonObject.getJSONObject("datas")
												.getString("error"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "服务器访问失败...",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Serves the flat items list to the sticky-header grid: consecutive items with the same header
	 * id share one header, so items must stay grouped by section.
	 */
	public class HotMoreAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the section number set during parsing, which starts at 1.
			return items.get(position).getSection();
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderHolder holder;
			if (convertView == null) {
				holder = new HeaderHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_job_header, parent, false);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			// The header title is the parent category name copied into each item of that section.
			holder.titleText.setText(items.get(position).getSectionName());
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_job_grid, parent, false);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.titleText.setText(items.get(position).getItemName());

			// A new listener is set on every bind because a recycled view may now show a different
			// position; the listener reads the item at the captured position when tapped.
			holder.titleText.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onMultiClick(View v) {
					// The first section holds the hot jobs
					if (items.get(position).getSection() == 1) {
						// Hot items pass their label, the "ids" field, as hotId. Other items pass
						// their own id as typeId, the category JobSearchActivity filters by.
						startActivity(new Intent(context, JobHotActivity.class)
								.putExtra("generalId", generalId).putExtra(
										"hotId", items.get(position).getLabel()));
					} else {
						startActivity(new Intent(context,
								JobSearchActivity.class)
								.putExtra("generalId", generalId)
								.putExtra("typeId", items.get(position).getId()));
					}

				}
			});
			return convertView;
		}

		class ItemHolder {
			public TextView titleText;
		}

		class HeaderHolder {
			public TextView titleText;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_more);
		// onPause and onResume read title for page analytics.
		title = "HomeJobAll";
		context = this;
		generalId = getIntent().getStringExtra("generalId");
		setupListenersAndLoad();
		findGridView();
	}

	/**
	 * Sends the cached user key to ask for the user's company. A response with an id opens the
	 * publish form with that company's id and name, and one without opens the company form with
	 * isPublish set. Error responses show datas.error, and failed requests show the error message.
	 */
	private void goPublish() {
		final RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.get("https://api.jobs.example/xfapi/index.php?act=zhaopin&op=get_company", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(context, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = JSON.parseObject(result);
							if (!result.contains("error")) {
								// A company id in the response means the user already has a company
								if (result.contains("id")) {
									JSONObject o = jsonObject
											.getJSONObject("datas");
									startActivity(new Intent(context,
											JobPublishActivity.class).putExtra(
											"companyId", o.getString("id"))
											.putExtra("companyName",
													o.getString("company_name")));
								} else {
									startActivity(new Intent(context,
											JobCompanyActivity.class)
											.putExtra("isPublish", true));
								}

							} else {
								Toast.makeText(
										context,
										jsonObject.getJSONObject("datas")
												.getString("error"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "服务器访问失败...",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and page start use the same title, so the analytics calls pair up.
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
