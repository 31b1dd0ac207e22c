/*
 * Shows a single-choice list and hands the picked entry back to the caller as the activity result.
 * With the "flag" extra 0 it loads forum categories from the server, and each row holds one
 * category's JSON text. With any other flag it offers three fixed visibility labels. A tap puts
 * the item on the launching intent and finishes with result code 1 for a category or 2 for
 * visibility, the codes that ForumTextPublishActivity switches on.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ForumTypeListActivity extends BaseActivity {

    private Context context;
    /**
     * 0 means category mode and any other value means visibility mode. It is read once in onCreate
     * and used by both the row binding and the click handler.
     */
    private int mode = 0;
    /**
     * Shared with the adapter through setDataSource, so filling this list and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<String> items = new ArrayList<>();
    private ListView listView;
    private SimpleListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        context = this;
        mode = getIntent().getIntExtra("flag", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(mode == 0 ? "选择分类" : "谁可以看");
        initAdapter();
        refreshData();
    }

    private void initAdapter() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new SimpleListAdapter<String, SimpleListAdapter.ItemViewHolder>(context) {
            @Override
            protected SimpleListAdapter.ItemViewHolder createViewHolder(int viewType, ViewGroup parent) {
                return new ItemViewHolder(View.inflate(getContext(), R.layout.item_life_cook, null));
            }

            @Override
            protected void bindViewHolder(ItemViewHolder holder, int position, final String item) {
                TextView tv = (TextView) holder.getView(R.id.tv_content);
                if (mode == 0) {
                    // In category mode each item is a serialized JSON object, so it is parsed
                    // again to show category_name.
                    com.alibaba.fastjson.JSONObject type = com.alibaba.fastjson.JSONObject.parseObject(item);
                    tv.setText(type.getString("category_name"));
                } else {
                    tv.setText(item);
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mode == 0) {
                            // The launching intent is reused as the result and carries the raw
                            // item string.
                            setResult(1, getIntent().putExtra("type", item));
                        } else {
                            setResult(2, getIntent().putExtra("visicty", item));
                        }
                        finish();
                    }
                });
            }
        };
        adapter.setDataSource(items);
        listView.setAdapter(adapter);
    }

    private void refreshData() {
        // Cleared first so that a repeated refresh does not duplicate rows.
        items.clear();
        if (mode == 0) {
            fetchCategories();
        } else {
            items.add("公开");
            items.add("好友圈");
            items.add("隐私");
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchCategories() {
        HttpHelper.get("https://forum.example/xfapi/index.php?act=dynamic&op=index", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "服务器访问失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] response) {
                String json = new String(response);
                com.alibaba.fastjson.JSONObject mJsonObject = JSON.parseObject(json);
                // As on the publish screen, a body that contains "error" anywhere is treated as an
                // error, and the message is taken from datas.error.
                if (!json.contains("error")) {
                    com.alibaba.fastjson.JSONObject mDatasObject = mJsonObject.getJSONObject("datas");
                    JSONArray info_list = mDatasObject.getJSONArray("category_list");
                    for (int i = 0; i < info_list.size(); i++) {
                        com.alibaba.fastjson.JSONObject cateJosn = info_list.getJSONObject(i);
                        // Each category is stored serialized again, so the whole object, including
                        // its id, can be returned to the caller.
                        items.add(cateJosn.toJSONString());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    com.alibaba.fastjson.JSONObject error = mJsonObject.getJSONObject("datas");
                    Toast.makeText(context, error.getString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
