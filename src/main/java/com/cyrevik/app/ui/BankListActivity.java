/*
 * Lists the user's bound bank cards and lets them add or remove one. onResume reloads the list
 * from the server each time the screen comes forward. That way a card added in BankInfoActivity,
 * which the list footer opens, shows up on return. Tapping a card opens a two-option dialog whose
 * delete choice posts the card's bind id; on success that card is dropped from the shared cards
 * list the adapter displays. Analytics page tracking opens in onResume and closes in onPause under
 * the title set in onCreate.
 */
package com.cyrevik.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.BankCardAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.BankCard;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BankListActivity extends BaseActivity {

	private Context context;
	private ListView listView;
	private BankCardAdapter adapter;
	/**
	 * Backing list owned by this activity and shared with the adapter. Every change is followed by
	 * notifyDataSetChanged so the ListView stays in step.
	 */
	private List<BankCard> cards = new ArrayList<BankCard>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banklist);
		title = "MyWalletBankcard";
		context = this;

		listView = (ListView) findViewById(R.id.list);
		// The footer is added to the ListView, so it takes the position right after the last card.
		View footer = LayoutInflater.from(context).inflate(R.layout.item_bank_list_footer, null);
		listView.addFooterView(footer);
		TextView tv = (TextView) footer.findViewById(R.id.tv_footer);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BankListActivity.this, BankInfoActivity.class));
			}
		});
		adapter = new BankCardAdapter(context, cards);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Filters out the footer: with 3 cards the footer sits at position 3, fails the
				// check and opens no dialog.
				if (position < cards.size()) {
					showDeleteDialog(position);
				}
			}
		});
	}

	/**
	 * show is called before the window's content is replaced, because the dialog builds its
	 * default content when first shown and would overwrite a layout set earlier.
	 */
	private void showDeleteDialog(final Integer position) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alertdialog);
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_content1.setText("删除");
		tv_content1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is asynchronous, so the dialog closes at once without waiting for the
				// response.
				delete(position);
				dialog.cancel();
			}
		});
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content2.setText("取消");
		tv_content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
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
				String res = new String(responseBody);
				// Clears before parsing so old cards vanish even when the response is not code 200
				// or holds no cards.
				cards.clear();
				adapter.notifyDataSetChanged();
				JSONObject responseJson = JSON.parseObject(res);
				if (responseJson.getInteger("code") == 200) {
					JSONArray jsonArray = responseJson.getJSONArray("datas");

					// An empty datas array shows a no-data toast and leaves the list empty.
					if(jsonArray.size()!= 0) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							BankCard bankCard = new BankCard();
							bankCard.setId(jsonObject.getString("bind_id"));
							bankCard.setIcoImg(jsonObject.getString("ico_img"));
							bankCard.setListImg(jsonObject.getString("list_img"));
							bankCard.setTime(jsonObject.getString("bind_time"));
							bankCard.setName(jsonObject.getString("bank_name"));
							bankCard.setNumber(jsonObject.getString("bank_card"));
							bankCard.setBankCode(jsonObject.getString("bank_code"));
							bankCard.setType(jsonObject.getString("bank_type"));
							cards.add(bankCard);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Sends the bind id of the card at position. On code 200 with no error inside datas, the card
	 * then at that position is removed locally, so the list updates without reloading.
	 */
	private void delete(final Integer position) {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("bind_id", cards.get(position).getId());
		HttpHelper.post("https://api.example/xfapi/index.php?act=predeposit&op=delete_bind", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject responseJson = JSON.parseObject(new String(responseBody));

				if (responseJson.getInteger("code") == 200) {
					JSONObject datas = responseJson.getJSONObject("datas");
					if(datas.getString("error")==null){
						BankCard bankCard = cards.get(position);
						cards.remove(bankCard);
						adapter.notifyDataSetChanged();

						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);

		// Reloading here rather than in onCreate refreshes the list after returning from the
		// add-card screen or any other activity.
		loadBinds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
