/*
 * Shows a grid of categories and opens a search screen for the one tapped. The intent's type
 * chooses the source: 1 takes the child types of generalId from TypeListCache, 2 fetches
 * second-hand categories from the server, and any other value leaves the grid empty. Both loaders
 * fill the shared categories list that initGridView gave the adapter, so onCreate sets up the grid
 * before loading. A tap sends the item's id, generalId and the tag title to GeneralSearchActivity
 * for type 1 or SecondSearchActivity for type 2.
 */
package com.cyrevik.app.ui.secondsell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CategoryAdapter;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.general.GeneralSearchActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CategoryActivity extends BaseActivity {

    private Context context;

    /**
     * Backing list handed to the adapter. It is cleared and refilled in place and never replaced,
     * so the adapter keeps showing the current contents after notifyDataSetChanged.
     */
    private List<SectionItem> categories = new ArrayList<>();

    private CategoryAdapter adapter;
    private String generalId;
    //1-通用 2-二手
    private int type;

    private MyGridView gridView;

    private void loadChildTypes() {
        List<SectionItem> arrays = TypeListCache.getInstance(context).getChildType(generalId);
        // When ListUtils.notEmpty rejects the cached list, the grid keeps what it had and no
        // refresh is made.
        if (ListUtils.notEmpty(arrays)) {
            categories.clear();
            categories.addAll(arrays);
            adapter.notifyDataSetChanged();
        }

    }

    private void loadCategories() {
        String url = "https://ncweb.service.example/xfapi/index.php?act=second_hand&op=get_cate";
        HttpHelper.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    int code = json.getIntValue("code");
                    // Only code 200 is handled; any other code is dropped without a message.
                    if (code == 200) {
                        // The raw body text is searched for "error". When it is found, datas is
                        // read as an object and its error string is shown instead of a list.
                        if (!response.contains("error")) {
                            JSONArray data = json.getJSONArray("datas");
                            // An empty array returns before the clear, so categories shown earlier
                            // stay on screen.
                            if (data.size() == 0) return;
                            categories.clear();
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject obj = data.getJSONObject(i);
                                SectionItem item = new SectionItem();
                                item.setId(obj.getString("id"));
                                item.setItemName(obj.getString("name"));
                                item.setImg(obj.getString("img"));
                                categories.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            JSONObject obj = json.getJSONObject("datas");
                            Toast.makeText(context, obj.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged and the grid is left unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initGridView() {
        gridView = (MyGridView) findViewById(R.id.gridView);

        adapter = new CategoryAdapter(context, categories);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type is fixed in onCreate. When it is neither 1 nor 2, a tap starts nothing.
                if (type == 1) {
                    startActivity(new Intent(context, GeneralSearchActivity.class)
                            .putExtra("generalId", generalId)
                            .putExtra("typeId", categories.get(position).getId())
                            .putExtra("tag", title));
                } else if (type == 2) {
                    startActivity(new Intent(context, SecondSearchActivity.class)
                            .putExtra("generalId", generalId)
                            .putExtra("typeId", categories.get(position).getId())
                            .putExtra("tag", title));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        context = this;

        title = getIntent().getStringExtra("tag");
        generalId = getIntent().getStringExtra("generalId");
        // A missing extra gives 0, which matches neither loader below, so nothing is loaded.
        type = getIntent().getIntExtra("type", 0);

        initGridView();

        switch (type) {
            case 1:
                loadChildTypes();
                break;
            case 2:
                loadCategories();
                break;
        }
    }
}
