/*
 * Shows a list of categories the user picks from before publishing. Entries come from
 * TypeListCache when it holds any, and otherwise from a network fetch that rebuilds that cache.
 * The items list is shared by the adapter, load_cate and the fetch callback, so each refill clears
 * and refills it in place and then calls notifyDataSetChanged. onCreate must run initViews before
 * load_cate, because load_cate notifies the adapter. Tapping a row opens GeneralNewPublishActivity
 * with the category id and label, and closes this screen.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.SimpleListAdapter;
import com.cyrevik.app.bean.IconCategory;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.http.HttpCallBuilder;
import com.cyrevik.app.http.callback.JsonCallback;
import com.cyrevik.app.ui.general.GeneralNewPublishActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ListViewActivity extends BaseActivity{

	private ListView listView;
	private CategoryAdapter adapter;
	private Context context;
	/**
	 * This list instance is handed to the adapter in initViews and is never reassigned, so
	 * changing its contents and then notifying is what updates the screen.
	 */
	private List<SectionItem> items = new ArrayList<SectionItem>();
	
	/**
	 * When the cache is non-empty it is shown directly and no request is made. Only an empty or
	 * missing cached list falls through to the network.
	 */
	private void load_cate(){
		if(ListUtils.notEmpty(TypeListCache.getInstance(context).getList())){
			items.clear();
			items.addAll(TypeListCache.getInstance(context).getList());
			adapter.notifyDataSetChanged();
		} else {
			load_cate2();
		}
	}

	private void load_cate2() {
		
		RequestParams params = new RequestParams();
		// update_time is sent only when both a stored headerUpdate value and a non-empty cached
		// list exist. params.toString() turns the parameters into a query string appended after
		// the trailing "&".
		if(!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("headerUpdate"))
				&&ListUtils.notEmpty(TypeListCache.getInstance(context).getList())){
			params.put("update_time", UserInfoCache.getInstance(context).getUserInfo("headerUpdate"));
		}
		
		String str = params.toString();
		HttpCallBuilder.get().url("https://ncweb.app.example/xfapi/index.php?act=home&op=getIconCategory&"+str)
		.build().execute(new JsonCallback<IconCategory>() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(context, "类型加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onResponse(IconCategory t, int i) {
				// Only code 200 is handled. Any other code, or an empty category list, leaves
				// items, the cache and the adapter untouched.
				if(t.getCode()==200){
					//记录分类更新时间
					String time = t.getDatas().getCreate_time();
					// The server's create_time is stored as headerUpdate and later becomes the
					// update_time parameter.
					UserInfoCache.getInstance(context).setUserInfo("headerUpdate", time);
					List<IconCategory.Category> temp = t.getDatas().getList();
					if(temp.size()!=0){
						for(int m = 0;m<temp.size();m++){
							IconCategory.Category category = temp.get(m);
							SectionItem item = new SectionItem();
							item.setId(category.getId());
							item.setItemName(category.getTitle());
							item.setImg(category.getImg());
							// The type arrives as a string. A non-numeric value makes
							// Integer.valueOf throw NumberFormatException here.
							item.setType(Integer.valueOf(category.getType()));
							item.setUrl(category.getUrl());
							item.setLabel(category.getYname());
							items.add(item);
							List<IconCategory.Child> list_child = category.getChild_list();
							// Each child becomes a JSON object with seven keys. The array is
							// stored under its parent's id through saveChildType, apart from the
							// parent list.
							JSONArray jsArray = new JSONArray();
							for(int a = 0;a<list_child.size();a++){
								JSONObject object = new JSONObject();
								object.put("id", list_child.get(a).getId());
								object.put("title", list_child.get(a).getTitle());
								object.put("img", list_child.get(a).getImg());
								object.put("url", list_child.get(a).getUrl());
								object.put("parent_id", list_child.get(a).getParent_id());
								object.put("type", list_child.get(a).getType());
								object.put("yname", list_child.get(a).getYname());
								jsArray.add(object);
							}
							if(jsArray != null){
								TypeListCache.getInstance(context).saveChildType(category.getId(), jsArray);
							}
						}
						// The list is saved first and then read back, so what is displayed is
						// exactly what the cache returns.
						TypeListCache.getInstance(context).saveList(items);
						items.clear();
						items.addAll(TypeListCache.getInstance(context).getList());
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.list);
		adapter = new CategoryAdapter(context);
		adapter.setDataSource(items);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		// title comes from the "tag" extra and names the analytics page in onResume and onPause.
		title = getIntent().getStringExtra("tag");
		// context must be set before initViews, because the adapter constructor and every cache
		// lookup use it.
		context = ListViewActivity.this;
		
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText("选择类型");
		
		initViews();
		load_cate();
	}
	
	private class CategoryAdapter extends SimpleListAdapter<SectionItem, SimpleListAdapter.ItemViewHolder>{

		private Context context;
		
		public CategoryAdapter(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected SimpleListAdapter.ItemViewHolder createViewHolder(int type, ViewGroup root) {
			return new SimpleListAdapter.ItemViewHolder(View.inflate(getContext(), R.layout.item_life_cook, null));
		}

		@Override
		protected void bindViewHolder(SimpleListAdapter.ItemViewHolder holder, int position, final SectionItem item) {
			TextView textView = (TextView) holder.getView(R.id.tv_content);
			textView.setText(item.getItemName());
			
			// The listener is set again on every bind and captures the final item, so a recycled
			// view always opens the category it currently shows.
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, GeneralNewPublishActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("class_id", item.getId());
					intent.putExtra("tag", item.getLabel());
					context.startActivity(intent);
					// Finishing after starting the publish screen removes the picker, so going
					// back does not return to it.
					finish();
				}
			});

		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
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
