/*
 * Lists the user's shopping red packets in a plain ListView. onCreate builds the list, then
 * loadRedPackets sends the cached user key to the red packet endpoint. When the reply's code is
 * 200 and datas has no error, each redpacket_list entry is appended as a raw fastjson JSONObject
 * to the list shared with HistoryAdapter. An error string in datas is shown as a toast, and a
 * network failure or JSON parse failure shows a generic server-failure toast.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.HistoryAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShopRedActivity extends BaseActivity {

	private ListView listView;
	private HistoryAdapter redPacketAdapter;
	/**
	 * Given to HistoryAdapter in initViews and only appended to afterwards. Entries stay as
	 * JSONObjects rather than beans.
	 */
	private List<JSONObject> redPacketList = new ArrayList<JSONObject>();
	private Context context;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		initViews();
		loadRedPackets();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("购物红包");
		listView = (ListView) findViewById(R.id.list);
		redPacketAdapter = new HistoryAdapter(context, redPacketList);
		listView.setAdapter(redPacketAdapter);
	}

	private void loadRedPackets() {
		RequestParams params = new RequestParams();
		UserInfoCache mCache = UserInfoCache.getInstance(context);
		// The key stored in UserInfoCache identifies the user to the endpoint.
		params.put("key", mCache.getUserInfo("key"));
		String url = "https://ncweb.shopapp.example/xfapi/index.php?act=member_redpacket&op=redpacket_list";
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String data = new String(responseBody);
					JSONObject json = JSON.parseObject(data);
					Integer code = json.getInteger("code");
					// A reply with any other code changes nothing and shows no message.
					if (code == 200) {
						JSONObject datas = json.getJSONObject("datas");
						if (datas.containsKey("error")) {
							String errorData = datas.getString("error");
							Toast.makeText(context, errorData,
									Toast.LENGTH_SHORT).show();
						} else {
							// Entries are appended without clearing first, and the only request is
							// the one made from onCreate.
							JSONArray arrayList = datas
									.getJSONArray("redpacket_list");
							for (int i = 0; i < arrayList.size(); i++) {
								JSONObject redPacketObject = arrayList
										.getJSONObject(i);
								redPacketList.add(redPacketObject);
							}
							redPacketAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
