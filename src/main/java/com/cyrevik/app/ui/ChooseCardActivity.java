package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.BankCardTailAdapter;
import com.cyrevik.app.domain.BankCard;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择提现银行卡: lists the bound cards (as BankListActivity loads them) and hands the picked one back
 * to WithdrawActivity as the Serializable extra "bank".
 */
public class ChooseCardActivity extends BaseActivity {

	private Context context;
	private BankCardTailAdapter adapter;
	private List<BankCard> cards = new ArrayList<BankCard>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecard);
		context = this;
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new BankCardTailAdapter(context, cards);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("bank", cards.get(position)));
				finish();
			}
		});
		loadBinds();
	}

	private void loadBinds() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		HttpHelper.post("https://api.example/xfapi/index.php?act=predeposit&op=get_binds", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject responseJson = JSON.parseObject(new String(responseBody));
				if (responseJson.getIntValue("code") != 200) {
					return;
				}
				JSONArray jsonArray = responseJson.getJSONArray("datas");
				cards.clear();
				for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					BankCard bankCard = new BankCard();
					bankCard.setId(jsonObject.getString("bind_id"));
					bankCard.setListImg(jsonObject.getString("list_img"));
					bankCard.setName(jsonObject.getString("bank_name"));
					bankCard.setNumber(jsonObject.getString("bank_card"));
					bankCard.setBankCode(jsonObject.getString("bank_code"));
					bankCard.setType(jsonObject.getString("bank_type"));
					bankCard.setBankUser(jsonObject.getString("member_truename"));
					cards.add(bankCard);
				}
				adapter.notifyDataSetChanged();
				if (cards.isEmpty()) {
					Toast.makeText(context, "暂无银行卡，请先添加", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
