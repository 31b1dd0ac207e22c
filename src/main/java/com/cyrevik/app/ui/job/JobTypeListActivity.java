/*
 * Lets the user pick a job category from a two-level list and returns it to the caller. On create
 * it fetches the category tree. Each top-level name goes into categoryNames in server order, and
 * that entry's son array becomes a SectionItem list stored under the name in categoryMap. The
 * adapter is built only after parsing. A child click resolves the group name by position and then
 * the child, and finishes with RESULT_OK carrying the item name as result and its id as id.
 */
package com.cyrevik.app.ui.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ExpandableTypeAdapter;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class JobTypeListActivity extends BaseActivity {
	
	private Context context;
	
	private ExpandableListView listView;
	
	private ExpandableTypeAdapter adapter;
	
	/**
	 * Groups are keyed by name; categoryNames supplies their order, which a HashMap does not keep.
	 */
	private Map<String, List<SectionItem>> categoryMap = new HashMap<String, List<SectionItem>>();
	
	private List<String> categoryNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobtype_list);
		context = this;
		listView = (ExpandableListView) findViewById(R.id.expandablelistview);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// groupPosition indexes categoryNames, the same list and order the adapter
				// received.
				String name = categoryNames.get(groupPosition);
				Intent data = new Intent();
				data.putExtra("result", categoryMap.get(name).get(childPosition).getItemName());
				data.putExtra("id", categoryMap.get(name).get(childPosition).getId());
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		});
		loadCategories();
	}
	
	private void loadCategories() {
		HttpHelper.get("https://api.example/xfapi/index.php?act=zhaopin&op=get_cate", new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject parse = JSON.parseObject(result);
					// The check is a substring search over the whole response text. When it
					// matches, datas is read as an object holding the error message.
					if (!result.contains("error")) {
						JSONArray array = parse.getJSONArray("datas");
						for (int i = 0; i < array.size(); i++) {
							JSONObject item = array.getJSONObject(i);
							String name = item.getString("name");
							categoryNames.add(name);
							JSONArray jArray = item.getJSONArray("son");
							List<SectionItem> list = new ArrayList<SectionItem>();
							for (int j = 0; j < jArray.size(); j++) {
								JSONObject item2 = jArray.getJSONObject(j);
								SectionItem sectionItem = new SectionItem();
								sectionItem.setId(item2.getString("id"));
								sectionItem.setItemName(item2.getString("name"));
								list.add(sectionItem);
							}
							categoryMap.put(name, list);
						}
						adapter = new ExpandableTypeAdapter(context, categoryNames, categoryMap);
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(context,parse.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

}
