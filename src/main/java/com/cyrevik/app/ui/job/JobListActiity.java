/*
 * Lets the user pick one option from a server-provided list. The intent's type chooses the title
 * and which array of the resource response fills the list, and a tap returns that option's name
 * and id to the caller as the activity result. onCreate must create the progress dialog before
 * initViews, because loadResources shows it straight away. The shared items list is handed to the
 * adapter before the response arrives, so rows appear when the response adds to that list and the
 * adapter is notified.
 */
package com.cyrevik.app.ui.job;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.JobListAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class JobListActiity extends BaseActivity  {
	private int type;
	private Context context;
	private JobListAdapter adapter;
	private ListView listView;
	
	private List<SectionItem> items = new ArrayList<SectionItem>();
	private Map<String, List<SectionItem>> itemsByKey = new HashMap<String, List<SectionItem>>();
	ProgressDialog progressDialog;
	private void initViews() {
		// 0: 薪资水平 2: 工作年限 3: 学历要求
		type = getIntent().getIntExtra("type", -1);
		TextView title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);
		switch (type) {
		case 0:
			title.setText("薪资水平");
			loadResources();
			break;
		case 2:
			title.setText("工作年限");
			loadResources();
			break;
		case 3:
			title.setText("学历要求");
			loadResources();
			break;
		default:
			break;
		}
		adapter = new JobListAdapter(context);
		adapter.setDataSource(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The option name goes back under result and its id under id; for example, tapping
				// position 2 returns the third loaded option.
				intent.putExtra("result", items.get(position).getItemName());
				intent.putExtra("id", items.get(position).getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	
	/**
	 * One request fetches every resource category, and only the array that matches type is kept.
	 */
	private void loadResources() {
		progressDialog.setMessage("正在配置信息...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		HttpHelper.get("https://www.jobsite.example/xfapi/index.php?act=zhaopin&op=getresource", new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				String json = new String(responseBody);
				try{
					JSONObject result = JSON.parseObject(json);
					// The word error anywhere in the raw body takes the error branch.
					if(!json.contains("error")){
						JSONObject datas = result.getJSONObject("datas");
						JSONArray resources = null;
						switch (type) {
						case 0:
							resources = datas.getJSONArray("compensation");
							break;
						case 2:
							resources = datas.getJSONArray("work_experience");
							break;
						case 3:
							resources = datas.getJSONArray("education");
							break;
						default:
							break;
						}
						// Rows are added in server order. items is not cleared first, and this
						// request runs only once per onCreate.
						for (int i = 0; i < resources.size(); i++) {
							JSONObject object = resources.getJSONObject(i);
							SectionItem item = new SectionItem();
							item.setId(object.getString("id"));
							item.setItemName(object.getString("title"));
							items.add(item);
						}
						adapter.notifyDataSetChanged();
					}else{
						JSONObject error = result.getJSONObject("datas");
						Toast.makeText(context, error.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joblist); 
        context = this;
        progressDialog=new ProgressDialog(context);
        initViews();
    }
}
