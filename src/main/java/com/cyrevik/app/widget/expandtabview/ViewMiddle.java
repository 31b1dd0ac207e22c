/*
 * Two-level picker panel. The left list shows categories fetched from the server, and the right
 * list shows the subcategories of the tapped category. The fetch fills firstLevelItems and a
 * SparseArray mapping each category index to its subcategories. A category tap copies that
 * subcategory list into secondLevelItems, which secondAdapter shares by reference. Only a
 * subcategory tap updates showText and reaches the OnMiddleSelectListener.
 */
package com.cyrevik.app.widget.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.LinkedList;

import org.apache.http.Header;

public class ViewMiddle extends LinearLayout implements ExpandPanel {
    public interface OnMiddleSelectListener {
        public void getValue(SectionItem item);
    }

    private ListView firstListView;
    private ArrayList<SectionItem> firstLevelItems = new ArrayList<SectionItem>();
    private LinkedList<SectionItem> secondLevelItems = new LinkedList<SectionItem>();
    /**
     * Keyed by category position and filled as 0..n-1 in response order, so size() equals the
     * category count and every position below it has an entry.
     */
    private SparseArray<LinkedList<SectionItem>> children = new SparseArray<LinkedList<SectionItem>>();


    private ListView secondListView;
    /**
     * Both indexes stay 0. They seed the initial highlight and the scroll targets used by
     * setDefaultSelect.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    private ChooseItemAdapter firstAdapter;
    private ChooseItemAdapter secondAdapter;
    private OnMiddleSelectListener selectListener;
    private String showText = "不限";

    public ViewMiddle(Context context) {
        super(context);
        init(context);
    }

    public ViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region, this, true);
        firstListView = (ListView) findViewById(R.id.listView);
        secondListView = (ListView) findViewById(R.id.listView2);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));
        firstAdapter = new ChooseItemAdapter(context, firstLevelItems, R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
        firstAdapter.setTextSize(17);
        // Stores index 0 before any rows exist, so the name stays empty. The call is repeated once
        // the response has filled the list.
        firstAdapter.setSelectedPositionNoNotify(firstIndex);
        firstListView.setAdapter(firstAdapter);
        firstAdapter.setOnItemClickListener(new ChooseItemAdapter.OnItemClickListener() {
            public void onItemClick(View item, int position) {
                // Because keys are contiguous from 0, comparing with size() works as a key check.
                // For example, 5 categories give keys 0 to 4 and size 5.
                if (position < children.size()) {
                    secondLevelItems.clear();
                    // Cleared and refilled rather than replaced, because secondAdapter holds this
                    // exact instance.
                    secondLevelItems.addAll(children.get(position));
                    secondAdapter.notifyDataSetChanged();
                }
            }
        });

        // children is still empty during construction, so this step and the showText lookup below
        // are skipped and showText keeps its default.
        if (firstIndex < children.size()) {
            secondLevelItems.addAll(children.get(firstIndex));
        }
        secondAdapter = new ChooseItemAdapter(context, secondLevelItems, R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
        secondAdapter.setTextSize(15);
        secondAdapter.setSelectedPositionNoNotify(secondIndex);
        secondListView.setAdapter(secondAdapter);
        secondAdapter.setOnItemClickListener(new ChooseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                showText = secondLevelItems.get(position).getItemName();
                if (null != selectListener) {
                    selectListener.getValue(secondLevelItems.get(position));
                }
            }
        });

        if (secondIndex < secondLevelItems.size()) {
            showText = secondLevelItems.get(secondIndex).getItemName();
        }
        // The request is asynchronous: the panel first appears empty and is filled when onSuccess
        // runs.
        loadCategories(context);
    }

    private void loadCategories(final Context context) {
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "https://shop.example/xfapi/index.php?act=zhaopin&op=get_cate";
        httpClient.get(HttpHelper.url(url), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Response text containing "error" takes the error branch only when datas is
                    // an object rather than the category array.
                    if (!result.contains("error") || !(object.get("datas") instanceof JSONObject)) {
                        // Each category object supplies id, name and a son array of id/name
                        // objects. The index j becomes both the row position and the children key.
                        JSONArray array = object.getJSONArray("datas");
                        for (int j = 0; j < array.size(); ++j) {
                            JSONObject parent = array.getJSONObject(j);
                            JSONArray sonArray = parent.getJSONArray("son");
                            SectionItem pItem = new SectionItem();
                            pItem.setId(parent.getString("id"));
                            pItem.setItemName(parent.getString("name"));
                            firstLevelItems.add(pItem);

                            LinkedList<SectionItem> childArray = new LinkedList<SectionItem>();
                            for (int k = 0; k < sonArray.size(); ++k) {
                                JSONObject obj = sonArray.getJSONObject(k);
                                SectionItem sectionItem = new SectionItem();
                                sectionItem.setId(obj.getString("id"));
                                sectionItem.setItemName(obj.getString("name"));
                                childArray.add(sectionItem);
                            }
                            children.put(j, childArray);
                        }
                        // Repeated now that rows exist, so selectedName becomes the first
                        // category's name and row 0 is highlighted on redraw.
                        firstAdapter.setSelectedPositionNoNotify(firstIndex);
                        firstAdapter.notifyDataSetChanged();
                        // secondLevelItems is not refilled here. The right list keeps its earlier
                        // contents until a category is tapped.
                        secondAdapter.notifyDataSetChanged();
                        // Runs after the adapters are notified so both lists scroll to their
                        // stored indexes.
                        setDefaultSelect();
                    } else {
                        // In this branch datas is an object, and its error field is shown as a
                        // short toast.
                        JSONObject tmp = object.getJSONObject("datas");
                        Toast.makeText(context, tmp.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the lists keep their current contents.
                    e.printStackTrace();
                }
            }
        });
    }

    public SparseArray<LinkedList<SectionItem>> getChildren() {
        return children;
    }

    public String getShowText() {
        return showText;
    }

    @Override
    public void hide() {
    }

    public void setChildren(SparseArray<LinkedList<SectionItem>> items) {
        // Replaces the map reference. The category click handler reads this field at tap time, so
        // later taps use the new map, but the right list is not refreshed now.
        children = items;
        firstAdapter.notifyDataSetChanged();
    }

    public void setDefaultSelect() {
        // setSelection only scrolls each list; the adapters' highlighted rows are not changed.
        firstListView.setSelection(firstIndex);
        secondListView.setSelection(secondIndex);
    }

    public void setOnSelectListener(OnMiddleSelectListener onSelectListener) {
        selectListener = onSelectListener;
    }

    @Override
    public void show() {
    }
}
