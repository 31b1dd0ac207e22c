/*
 * Manages the lines a driver runs. loadLines fetches them from the myline endpoint into the shared
 * lines list, which backs ChangeBusLineAdapter. The adapter is then wrapped so the add-line view
 * appears as a header when there are no lines and as a footer otherwise. Row child clicks act on
 * each line's operation flag, where "1" is running and "0" is stopped: editing a running line
 * first stops it through the settings endpoint, stopping a running line first shows the platform
 * rules, and resuming posts operation "1". Editing builds a BusLineBean from the row's JSON and
 * opens BusLineDetailActivity with classtype "1".
 */
package com.cyrevik.app.carpool.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ChangeBusLineAdapter;
import com.cyrevik.app.dialog.SureDialog;
import com.cyrevik.app.dialog.StopBusDialog;
import com.cyrevik.app.domain.BusLineBean;
import com.cyrevik.app.utils.HeaderFooterRecyclerAdapter;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChangeBuslineActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	public RecyclerView recyclerView;
	protected ChangeBusLineAdapter lineAdapter;
	/**
	 * Row data for the adapter. createAdapter passes this same list, so loadLines clears and
	 * refills it in place rather than replacing it.
	 */
	protected List<JSONObject> lines = new ArrayList<>();
	/**
	 * Wrapper around lineAdapter that carries headerView. A new one is built and set on the
	 * RecyclerView after each successful load.
	 */
	HeaderFooterRecyclerAdapter footerAdapter;
	/**
	 * Owner id from the "user_id" extra. It is passed on only when adding a new line.
	 */
	private String userId;
	private TextView addLineView;
	/**
	 * The inflated bus_header layout holding the add-line button. The same view is added as a
	 * header when the list is empty and as a footer otherwise.
	 */
	private View headerView;

	/**
	 * Appends each object of the array to lines, then sets a fresh wrapper with headerView as its
	 * footer. Callers clear lines first, so items are not doubled.
	 */
	private void showLines(JSONArray array) {
		JSONObject jsonObject;
		for (int i = 0; i < array.size(); i++) {
			jsonObject = array.getJSONObject(i);
			lines.add(jsonObject);
		}
		lineAdapter.notifyDataSetChanged();
		footerAdapter = new HeaderFooterRecyclerAdapter(lineAdapter);
		footerAdapter.addFooterView(headerView);
		recyclerView.setAdapter(footerAdapter);
	}

	/**
	 * 打开或关闭班次
	 */
	private void updateLineStatus(final String tripId, final String operation) {
		// Posts train_number and operation to the settings endpoint. On code 0 it reloads the
		// list, and only a resume ("1") shows the restored toast. Code 1004 shows the server's
		// message, and other codes do nothing.
		RequestParams params = new RequestParams();
		params.put("train_number", tripId);
		params.put("operation", operation);// 修改状态 0表示停运，1表示开通
		String url = "https://api.carpool.example/mobile/coach/settings";
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] bodyBytes) {
				// A non-empty ACCESS-TOKEN header replaces AppConfig.accessToken; each success
				// handler in this class does the same.
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String result = new String(bodyBytes);
				try {
					JSONObject jsonObject = JSON.parseObject(result);
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						loadLines();
						if ("1".equals(operation)) {
							showToast2("班次已恢复");
						}
					} else if (code == 1004) {

						String str = jsonObject.getString("message");
						showToast2(str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] errorResponse, Throwable e) {

			}
		});

	}

	/**
	 * 显示确认停止班次的对话框
	 */
	private void showStopConfirmDialog(String msg, final String tripId, final JSONObject child) {
		// Only the right button acts. It stops the line through openLineDetail with operation "0",
		// which opens the editor once the stop succeeds, and then closes the dialog.
		final SureDialog ringDialog = new SureDialog(context, msg, true, false);
		ringDialog.show();
		ringDialog.setOnRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openLineDetail(tripId, "0", child);

				ringDialog.dismiss();
			}

		});
	}

	/**
	 * 注意事项对话框
	 */
	private void showRuleDialog(String title, String content, final String tripId) {
		// The left button confirms the stop by posting operation "0"; the right button only
		// cancels.
		final StopBusDialog ringDialog = new StopBusDialog(context, title,
				content, true, true);
		ringDialog.show();
		ringDialog.setOnLeftBtnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateLineStatus(tripId, "0");
						ringDialog.dismiss();
					}

				});

		// 取消
		ringDialog.setOnRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ringDialog.dismiss();
			}
		});
	}

	/**
	 * Creates the adapter over the shared lines list and keeps it in lineAdapter.
	 */
	private ChangeBusLineAdapter createAdapter() {
		lineAdapter = new ChangeBusLineAdapter(lines);
		return lineAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changebusline);
		context = this;
		// loadLines runs before initRecyclerView, but its response is handled only after onCreate
		// returns, by which time recyclerView, headerView and lineAdapter exist. onResume then
		// calls loadLines again; each response clears lines before filling it, so the list holds
		// only one copy.
		loadLines();
		initRecyclerView();
		setupItemClicks();

	}

	/**
	 * 打开班次进入编辑状态
	 */
	private void openLineDetail(final String tripId, final String operation,
								final JSONObject child) {
		// Makes the same settings call as updateLineStatus, but a successful stop opens the editor
		// for child instead of reloading. A failure that has a body shows that body as a toast.
		RequestParams params = new RequestParams();
		params.put("train_number", tripId);
		params.put("operation", operation);// 修改状态 0表示停运，1表示开通
		String url = "https://api.carpool.example/mobile/coach/settings";
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] errorResponse, Throwable error) {
				if (errorResponse != null) {
					String result = new String(errorResponse);
					showToast2(result);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] bodyBytes) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String result = new String(bodyBytes);
				try {
					JSONObject jsonObject = JSON.parseObject(result);
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						// The bean copies from the row the id, owner, both endpoints with their
						// coordinates, non-empty stops, departure time, price and travel time.
						// Coordinates arrive as strings and are parsed with Double.valueOf. A
						// missing or non-numeric value, or a missing waystation array, throws into
						// the catch and nothing opens.
						JSONArray waystation = child.getJSONArray("waystation");
						BusLineBean busLineBean = new BusLineBean();
						busLineBean.setId(child.getString("id"));
						busLineBean.setUser_id(child.getString("user_id"));
						busLineBean.setOrigin(child.getString("origin"));
						busLineBean
								.setDestination(child.getString("destination"));
						busLineBean.setOlng(Double.valueOf(child
								.getString("olng")));
						busLineBean.setOlat(Double.valueOf(child
								.getString("olat")));
						busLineBean.setDlng(Double.valueOf(child
								.getString("dlng")));
						busLineBean.setDlat(Double.valueOf(child
								.getString("dlat")));
						List<String> list = new ArrayList<String>();
						// An empty stop array leaves the bean's waystation unset. Blank entries
						// are dropped, so ["A", "", "B"] becomes [A, B].
						if (waystation.size() != 0) {
							for (int key = 0; key < waystation.size(); key++) {// 循环遍历
								if (!StringUtils
										.isEmpty(waystation.get(key).toString())) {
									list.add(waystation.get(key).toString());
								}
							}
							busLineBean.setWaystation(list);
						}
						busLineBean.setDptime(child.getString("dptime"));
						busLineBean.setWayprice(child.getString("wayprice"));
						busLineBean.setWaytime(child.getString("waytime"));
						startActivity(new Intent(context, BusLineDetailActivity.class)
								.putExtra("classtype", "1").putExtra(
										"busLineBean", busLineBean));
					} else if (code == 1004) {

						String str = jsonObject.getString("message");
						showToast2(str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * userId is read here because this runs once, from onCreate. The bare lineAdapter is set first
	 * and is replaced by a header/footer wrapper when the first load finishes.
	 */
	private void initRecyclerView() {

		userId = getIntent().getStringExtra("user_id");

		RecyclerView.LayoutManager llManager = new LinearLayoutManager(this);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// 添加item间距
		recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context,
				LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
		// 添加头部
		headerView = LayoutInflater.from(this).inflate(R.layout.bus_header,
				null);
		addLineView = (TextView) headerView.findViewById(R.id.tv_addline);
		addLineView.setOnClickListener(this);
		lineAdapter = createAdapter();
		lineAdapter
				.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
		recyclerView.setAdapter(lineAdapter);
		recyclerView.setLayoutManager(llManager);

	}

	/**
	 * 获取注意事项
	 */
	private void fetchRules(final String lineId) {

		// Requests the rules with id 105. On code 0 it shows their title and content in the stop
		// dialog for lineId; any other outcome shows nothing.
		RequestParams params = new RequestParams();
		params.put("id", 105);
		String url = "https://api.carpool.example/mobile/platforms/rules";
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String result = new String(bytes);
				try {
					JSONObject jsonObject = JSON.parseObject(result);
					Integer code = jsonObject.getInteger("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						String content = data.getString("content");
						String title = data.getString("title");
						String content1 = data.getString("content");
						showRuleDialog(title, content1, lineId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	private void setupItemClicks() {
		// Child clicks read the row's JSONObject from the adapter data at position. Both branches
		// sit in try blocks, so a malformed row is only logged.
		lineAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
			switch (view.getId()) {
				case R.id.tv_changeway://编辑
					try {
						JSONObject child = (JSONObject) baseQuickAdapter.getData()
								.get(position);
						String status = child.getString("operation");// 1开通中0关闭
						String lineId = child.getString("id");
						// 对班次状态进行判断
						if (status.equals("1")) {
							showStopConfirmDialog("修改班次请先暂停该班次服务", lineId, child);
						} else {
							// A line that is not running opens in the editor directly, with the
							// same bean fields that openLineDetail builds after a stop.
							JSONArray waystation = child.getJSONArray("waystation");
							BusLineBean busLineBean = new BusLineBean();
							busLineBean.setId(child.getString("id"));
							busLineBean.setUser_id(child.getString("user_id"));
							busLineBean.setOrigin(child.getString("origin"));
							busLineBean.setDestination(child
									.getString("destination"));
							busLineBean.setOlng(Double.valueOf(child
									.getString("olng")));
							busLineBean.setOlat(Double.valueOf(child
									.getString("olat")));
							busLineBean.setDlng(Double.valueOf(child
									.getString("dlng")));
							busLineBean.setDlat(Double.valueOf(child
									.getString("dlat")));
							List<String> list = new ArrayList<String>();
							if (waystation.size() != 0) {
								for (int key = 0; key < waystation.size(); key++) {// 循环遍历
									if (!StringUtils.isEmpty(waystation.get(key)
											.toString())) {
										list.add(waystation.get(key).toString());
									}
								}
								busLineBean.setWaystation(list);
							}
							busLineBean.setDptime(child.getString("dptime"));
							busLineBean.setWayprice(child.getString("wayprice"));
							busLineBean.setWaytime(child.getString("waytime"));
							startActivity(new Intent(context,
									BusLineDetailActivity.class).putExtra(
									"classtype", "1").putExtra("busLineBean",
									busLineBean));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.tv_goway:
					try {
						JSONObject child = (JSONObject) baseQuickAdapter.getData()
								.get(position);
						String lineId = child.getString("id");
						String status = child.getString("operation");
						// A running line goes through the rules dialog before it is stopped; any
						// other status is resumed at once with operation "1".
						if ("1".equals(status)) {
							// 获取注意事项
							fetchRules(lineId);
						} else {
							updateLineStatus(lineId, "1");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		});

	}

	private void loadLines() {
		RequestParams params = new RequestParams();
		String url = "https://api.carpool.example/mobile/coach/myline";
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] bodyBytes) {
				for (Header header : headers) {
					if (header.getName().equals("ACCESS-TOKEN")) {
						if (!StringUtils.isEmpty(header.getValue())) {
							AppConfig.accessToken = header.getValue();
						}
					}
				}
				String result = new String(bodyBytes);
				try {
					JSONObject jsonObject = JSON.parseObject(result);
					int code = jsonObject.getIntValue("code");
					if (code == 0) {
						// "data": {
						JSONObject data = jsonObject.getJSONObject("data");
						// "list": [
						JSONArray list = data.getJSONArray("list");
						// With no lines, the list is cleared and headerView becomes the wrapper's
						// header, so the add-line button still shows; otherwise showLines puts it
						// in the footer.
						if (list == null || list.size() == 0) {
							lines.clear();
							footerAdapter = new HeaderFooterRecyclerAdapter(
									lineAdapter);
							footerAdapter.addHeaderView(headerView);
							recyclerView.setAdapter(footerAdapter);
							lineAdapter.notifyDataSetChanged();
							return;
						}
						lines.clear();
						showLines(list);
					} else if (code == 1004) {

						String str = jsonObject.getString("message");
						showToast2(str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] errorResponse, Throwable e) {

			}

		});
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
		// Reloads on every resume, including a return from BusLineDetailActivity, so the list
		// shows what the server currently holds.
		loadLines();
	}

	/**
	 * onclick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Adding a line opens BusLineDetailActivity with only user_id, without the classtype
			// and bean extras that the edit path sends.
			case R.id.tv_addline: // 增加路线
				startActivity(new Intent(context, BusLineDetailActivity.class)
						.putExtra("user_id", userId));
				break;
			default:
				break;
		}

	}

}
