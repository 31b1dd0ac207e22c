package com.cyrevik.app.ui.secondsell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CategoryAdapter;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Picks the category of a second-hand item being published, from the same second_hand/get_cate
 * list that CategoryActivity shows. The chosen name goes back as "type" and its id as "typeId".
 */
public class SecondSellTypeActivity extends BaseActivity {
    private final List<SectionItem> categories = new ArrayList<>();
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondsell_type);
        MyGridView gridView = (MyGridView) findViewById(R.id.gridView);
        adapter = new CategoryAdapter(this, categories);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SectionItem item = categories.get(position);
                setResult(RESULT_OK, new Intent().putExtra("type", item.getItemName()).putExtra("typeId", item.getId()));
                finish();
            }
        });
        loadCategories();
    }

    private void loadCategories() {
        HttpHelper.get("https://ncweb.service.example/xfapi/index.php?act=second_hand&op=get_cate", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (json.getIntValue("code") != 200) {
                        return;
                    }
                    Object datas = json.get("datas");
                    if (datas instanceof JSONArray) {
                        categories.clear();
                        for (int i = 0; i < ((JSONArray) datas).size(); i++) {
                            JSONObject obj = ((JSONArray) datas).getJSONObject(i);
                            SectionItem item = new SectionItem();
                            item.setId(obj.getString("id"));
                            item.setItemName(obj.getString("name"));
                            item.setImg(obj.getString("img"));
                            categories.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (datas instanceof JSONObject) {
                        showToast2(((JSONObject) datas).getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("访问服务器失败");
            }
        });
    }
}
