/*
 * Single-list dropdown panel whose rows come from a server request for compensation options,
 * headed by a fixed entry with an empty id. The parsed SectionItems are appended to a list that
 * the ChooseItemAdapter shares by reference, and then the adapter is notified. A row click updates
 * the highlight, records the row name as showText and reports the item to the
 * OnRightSelectListener. Failures are shown as toasts.
 */
package com.cyrevik.app.widget.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ViewRight extends RelativeLayout implements ExpandPanel {
    public interface OnRightSelectListener {
        public void getValue(String showText, SectionItem item);
    }

    private ListView listView;
    private List<SectionItem> items = new ArrayList<SectionItem>();
    private OnRightSelectListener selectListener;
    private ChooseItemAdapter adapter;
    private Context context;
    /**
     * Placeholder that stays until a row is clicked while a listener is set.
     */
    private String showText = "item1";

    public ViewRight(Context context) {
        super(context);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_distance, this, true);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ChooseItemAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(17);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                if (null != selectListener) {
                    // showText changes only when a listener is set. The listener gets an empty
                    // string as its text argument, so the name is read through getShowText.
                    showText = items.get(position).getItemName();
                    selectListener.getValue("", items.get(position));
                }
            }
        });
        // Starts the asynchronous fetch; the list stays empty until onSuccess runs.
        loadResources(context);
    }

    private void loadResources(final Context context) {
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "https://shop.example/xfapi/index.php?act=zhaopin&op=getresource";
        httpClient.get(HttpHelper.url(url), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport or HTTP failure shows a fixed toast and leaves the list unchanged.
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Any body containing the substring error anywhere takes the error branch.
                    // That branch expects datas to be an object with an error field.
                    if (!result.contains("error")) {
                        JSONObject tmp = object.getJSONObject("datas");
                        // The options are under datas.compensation. Each element's id becomes the
                        // item id and its title becomes the row name.
                        JSONArray array = tmp.getJSONArray("compensation");
                        //adddata
                        SectionItem item1 = new SectionItem();
                        item1.setId("");
                        item1.setItemName("不限");
                        // Rows are appended without clearing, so this fixed entry is at position 0
                        // only if the list was empty before the response.
                        items.add(item1);
                        for (int j = 0; j < array.size(); ++j) {
                            JSONObject t = array.getJSONObject(j);
                            SectionItem item = new SectionItem();
                            item.setId(t.getString("id"));
                            item.setItemName(t.getString("title"));
                            items.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        JSONObject tmp = object.getJSONObject("datas");
                        // Uses the context field stored by init, the same object the constructor
                        // received.
                        Toast.makeText(ViewRight.this.context, tmp.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only logged; the list is left as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public String getShowText() {
        return showText;
    }

    @Override
    public void hide() {
    }

    public void setItems(List<SectionItem> items) {
        // Skips the copy when given this same list, for example from getItems, because clearing it
        // first would leave nothing to add back. The adapter is notified in both cases.
        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(OnRightSelectListener onSelectListener) {
        selectListener = onSelectListener;
    }

    @Override
    public void show() {
    }
}
