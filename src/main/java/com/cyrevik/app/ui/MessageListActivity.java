/*
 * Shows a list of advertisements, starting from the list passed in the launching Intent's
 * "message" extra, and lets the user re-query it by area and category. onCreate fetches the
 * category names once into adTypeNames. Tapping the country or city button records the area in
 * areaType and drops down a popup listing those names. Picking a name calls loadAdvertisements,
 * which clears the advertisings list the list adapter was built on, requests the matching entries
 * and refills it. Both requests are asynchronous HttpHelper calls whose callbacks mutate the
 * fields the adapters read.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.AdvertisingAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Advertising;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MessageListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private Button countryButton;
	private Button cityButton;
	private Button publishButton;
	private PopupWindow popupWindow;

	private AdTypeAdapter adTypeAdapter;
	private AdvertisingAdapter advertisingAdapter;
	private ListView listView;

	// 1 本市 0 全国
	private int areaType = 0;

	/**
	 * Filled by loadAdTypes and shown by the popup adapter; a popup opened before that response
	 * arrives shows no entries.
	 */
	private List<String> adTypeNames = new ArrayList<>();
	/**
	 * Replaced in onCreate by the Intent extra before the adapter is built; loadAdvertisements
	 * then clears and refills that list in place rather than reassigning the field.
	 */
	private List<Advertising> advertisings = new ArrayList<>();

	String messageType = "二手";

	private void showPopup(View view) {
		// A fresh layout, adapter and PopupWindow are built on each call, so the popup lists
		// adTypeNames as it stands when the button is tapped.
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.popupwindow_notice, null, true);

		ListView lv = (ListView) container.findViewById(R.id.pop_listview);

		adTypeAdapter = new AdTypeAdapter(context, R.layout.pop_item, R.id.tv_title, adTypeNames);
		lv.setAdapter(adTypeAdapter);

		popupWindow = new PopupWindow(container, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// Focusable plus a non-null background and outside touch let a tap outside the popup, or
		// the back key, dismiss it without choosing a type.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		popupWindow.showAsDropDown(view);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen name is combined with the areaType the button click has just set, so
				// choosing a type after the city button loads that type for the current city only.
				loadAdvertisements(adTypeNames.get(position));
				popupWindow.dismiss();
			}

		});
	}

	// 获取广告类别
	private void loadAdTypes() {
		// Appends each datas[i].adc_type to adTypeNames, then appends "全部" after any successful
		// response, even when code is not 200; a failed request adds nothing and only shows a
		// toast. Example: datas holding two types gives three entries, the last being 全部.
		String url = "https://shop.example/xfapi/index.php?act=adv&op=getAdc_type";
		HttpHelper.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String response = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(response);
				int code = jsonObject.getInteger("code");
				if (code == 200) {
					JSONArray array = jsonObject.getJSONArray("datas");
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						String typeName = object.getString("adc_type");
						adTypeNames.add(typeName);
					}
				}
				adTypeNames.add("全部");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Clearing and notifying first empties the on-screen list at once, so results from the
	 * previous filter are not shown while the request is pending; on a non-200 code or a
	 * JSONException the list stays empty.
	 */
	private void loadAdvertisements(String type) {
		advertisings.clear();
		advertisingAdapter.notifyDataSetChanged();

		String city = MYApplication.getInstance().getCity();

		RequestParams requestParams = new RequestParams();
		// An empty value sends no area; in the city area the stored city name gets the 市 suffix,
		// so a city value "X" is sent as "X市".
		requestParams.put("adver_area", areaType == 1 ? city + "市" : "");
		// The 全部 entry is sent as an empty adc_type.
		requestParams.put("adc_type", type.equals("全部") ? "" : type);
		String url = "https://shop.example/xfapi/index.php?act=adv&op=getAdvertisement";
		HttpHelper.get(url, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = JSON.parseObject(response);
					int code = jsonObject.getInteger("code");
					if (code == 200) {
						JSONArray array = jsonObject.getJSONArray("datas");
						// Each record is copied into a new Advertising and appended in server
						// order; notifyDataSetChanged runs once after the loop.
						for (int i = 0; i < array.size(); i++) {
							JSONObject object = array.getJSONObject(i);
							Advertising advertising = new Advertising();
							advertising.setId(object.getString("id"));
							advertising.setUserId(object.getString("adver_memberid"));
							advertising.setName(object.getString("adver_membername"));
							advertising.setContent(object.getString("adver_content"));
							advertising.setType(object.getString("adc_type"));
							advertising.setPhone(object.getString("adver_mobile"));
							advertising.setImg(object.getString("adver_img"));
							advertising.setTime(object.getString("adver_time"));

							advertisings.add(advertising);
						}
						advertisingAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "获取公告错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * areaType is set before the popup opens because the popup's item click reads it when building
	 * the request; the two buttons' backgrounds and text colors are swapped to mark which area is
	 * selected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_country:
			areaType = 0;
			countryButton.setBackgroundResource(R.drawable.top_radio_pressed);
			countryButton.setTextColor(getResources().getColor(R.color.white));
			cityButton.setBackgroundResource(R.drawable.top_radio_normal);
			cityButton.setTextColor(getResources().getColor(R.color.black1));
			showPopup(countryButton);
			break;
		case R.id.btn_city:
			areaType = 1;
			countryButton.setBackgroundResource(R.drawable.top_radio_normal);
			countryButton.setTextColor(getResources().getColor(R.color.black1));
			cityButton.setBackgroundResource(R.drawable.top_radio_pressed);
			cityButton.setTextColor(getResources().getColor(R.color.white));
			showPopup(cityButton);
			break;
		default:
			break;
		}
	}

	/**
	 * loadAdTypes is started first so the names can arrive while the views are set up; the
	 * advertisings field is replaced with the Intent's list before the adapter is created, since
	 * the adapter receives whatever list the field holds at that moment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		context = MessageListActivity.this;
		inflater = LayoutInflater.from(context);

		loadAdTypes();

		advertisings = (List) getIntent().getSerializableExtra("message");

		countryButton = (Button) findViewById(R.id.btn_country);
		countryButton.setOnClickListener(this);
		cityButton = (Button) findViewById(R.id.btn_city);
		cityButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		advertisingAdapter = new AdvertisingAdapter(context, advertisings);
		listView.setAdapter(advertisingAdapter);

		publishButton = (Button) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("url", "https://shop.example/wap/tmpl/member/chat_unitary.html");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class AdTypeAdapter extends ArrayAdapter<String> {
		private int itemLayout;
		private int textViewId;
		private Context context;

		public AdTypeAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			this.itemLayout = resource;
			this.textViewId = textViewResourceId;
			this.context = context;
		}

		/**
		 * Inflates a new row for every position without using convertView, then sets the single
		 * TextView to the type name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String adType = getItem(position);
			View view = LayoutInflater.from(context).inflate(itemLayout, null);
			TextView textView = (TextView) view.findViewById(textViewId);
			textView.setText(adType);
			return view;
		}
	}
}
