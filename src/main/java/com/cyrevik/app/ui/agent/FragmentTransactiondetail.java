/*
 * Shows an agent's product prices fetched from a remote endpoint whose URL is built from the
 * cached user id, either as a read-only RecyclerView list (type 1) or as an expandable list whose
 * groups each hold a grid of selectable prices (type 2). Server data is parsed into the shared
 * groupList and childLists, which both adapters read. Tapping a grid cell records one price per
 * category in selectedPrices and re-serializes it into selectedPricesJson. The confirm button
 * posts that string and, on success, reloads in read-only mode. The change button reloads in
 * selectable mode.
 */
package com.cyrevik.app.ui.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.agent.adapter.PriceAdapter;
import com.cyrevik.app.ui.agent.adapter.PriceGridAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.MapUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Handles clicks for the confirm and change buttons, which onClick tells apart by view id.
 */
public class FragmentTransactiondetail extends Fragment implements View.OnClickListener {

    private Context context;
    //RecyclerView
    public RecyclerView priceRecyclerView;
    /**
     * Holds a reference to groupList, so it shows whatever parseGroups last put there once
     * notified.
     */
    protected PriceAdapter priceAdapter;
    //ExpandableList
    private ExpandableListView priceExpandableList;
    /**
     * groupList and childLists are parallel: childLists at index i holds the child objects of
     * groupList at index i.
     */
    private List<JSONObject> groupList = new ArrayList<>();
    private List<List<JSONObject>> childLists = new ArrayList<>();
    /**
     * Scratch list that parseGroups replaces for each group before adding it to childLists.
     */
    private List<JSONObject> currentChildren;
    //ListView底部
    private TextView footerView;
    //TextView
    private TextView sureMoneyButton;
    private TextView changeMoneyButton;
    //价格列表
    private String selectedPricesJson = "";
    /**
     * Maps cate_id to the chosen price id, so each category keeps at most one choice.
     */
    Map<String, String> selectedPrices = new HashMap<String, String>();
    //缓存用户的id
    private String unionId;
    private String requestUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout here; child views are looked up in initView through getView(),
        // which returns this view once onCreateView has returned.
        View view = inflater.inflate(R.layout.fragment_transactiondetail, container, false);

        return view;
    }

    /**
     * Needs getView() and context, so it can only run from onActivityCreated or later.
     */
    private void initView() {
        sureMoneyButton = (TextView) getView().findViewById(R.id.tv_suremoney);
        changeMoneyButton = (TextView) getView().findViewById(R.id.tv_chagemoney);
        changeMoneyButton.setOnClickListener(this);
        sureMoneyButton.setOnClickListener(this);
        footerView = (TextView) LayoutInflater.from(context).inflate(R.layout.price_footer_layout, null);
        priceExpandableList = (ExpandableListView) getView().findViewById(R.id.expandableList);
        priceExpandableList.addFooterView(this.footerView);
        priceRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        priceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // createAdapter also assigns priceAdapter itself, so the assignment here is redundant but
        // harmless.
        priceAdapter = createAdapter();
        priceRecyclerView.setAdapter(priceAdapter);
    }

    /**
     * 加载价格列表
     *
     * @param type 1 显示价格列表，其他显示可选择的分组
     */
    private void loadPrices(final int type) {
        RequestParams params = new RequestParams();
        // With no cached user id nothing is requested and the views keep their current state.
        if (!StringUtils.isEmpty(unionId)) {
            // The same field is reused by submitPrices, which skips the save if unionId is
            // empty there.
            requestUrl = EncryptUtils.encrypt("https://wxapi.api.example/v1/agent-product-price", unionId);
            HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json = new String(responseBody);
                    try {
                        JSONObject jsonObject = JSON.parseObject(json);
                        // The branch is chosen by a plain substring test on the raw body, so any
                        // response containing the text "error" anywhere takes the error path,
                        // which reads its message from datas.error.
                        if (!json.contains("error")) {
                            JSONArray priceArray = jsonObject.getJSONArray("datas");
                            // A missing or empty datas array leaves visibility and lists untouched
                            // and shows no message.
                            if (priceArray != null && priceArray.size() != 0) {
                                if (type == 1) {
                                    priceRecyclerView.setVisibility(View.VISIBLE);
                                    priceExpandableList.setVisibility(View.GONE);
                                } else {
                                    priceRecyclerView.setVisibility(View.GONE);
                                    priceExpandableList.setVisibility(View.VISIBLE);
                                }
                                // The expandable adapter is rebuilt on every load, even in type 1
                                // where its list is hidden.
                                parseGroups(priceArray);
                                PriceGroupAdapter adapter = new PriceGroupAdapter(getActivity(), groupList, childLists);
                                priceExpandableList.setAdapter(adapter);
                                priceExpandableList.setGroupIndicator(null);
                                // Every group is expanded so that each group's single grid row is
                                // visible without tapping the header.
                                for (int i = 0; i < groupList.size(); i++) {
                                    priceExpandableList.expandGroup(i);
                                }
                            }
                        } else {
                            ToastUtils.showShort(context, jsonObject.getJSONObject("datas").getString("error"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 解析组列表
     *
     * @param priceArray
     */
    private void parseGroups(JSONArray priceArray) {
        groupList.clear();
        childLists.clear();
        // Walks the array from the end, so groups are listed in reverse server order; for example
        // server groups [A, B, C] become groupList [C, B, A], with childLists in the same order.
        for (int i = priceArray.size() - 1; i >= 0; i--) {
            currentChildren = new ArrayList<>();
            JSONObject groupObj = priceArray.getJSONObject(i);
            this.groupList.add(groupObj);
            // A group without a "data" array yields null here, and the size call then throws into
            // the caller's catch, leaving the lists only partly filled.
            JSONArray children = groupObj.getJSONArray("data");
            for (int j = 0; j < children.size(); j++) {
                JSONObject childObj = children.getJSONObject(j);
                currentChildren.add(childObj);
            }
            this.childLists.add(currentChildren);
        }
        // The RecyclerView adapter shares groupList, so it is notified after the lists are
        // rebuilt.
        this.priceAdapter.notifyDataSetChanged();
    }

    /**
     * 创建价格列表适配器
     */
    private PriceAdapter createAdapter() {
        // Passes the live groupList rather than a copy, which is what lets parseGroups update the
        // list in place.
        priceAdapter = new PriceAdapter(groupList);
        return priceAdapter;
    }

    /**
     * 保存选择的价格
     */
    private void submitPrices() {
        RequestParams params = new RequestParams();
        // Without a cached user id there is nothing to save against.
        if (StringUtils.isEmpty(unionId)) {
            return;
        }
        requestUrl = EncryptUtils.encrypt("https://wxapi.api.example/v1/agent-product-price", unionId);
        // Sends the serialized map, which stays the empty string if no grid cell has been tapped
        // since the fragment was created.
        params.put("datas", selectedPricesJson);
        HttpHelper.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                JSONObject data;
                try {
                    data = JSON.parseObject(json);
                    if (!json.contains("error")) {
                        // After a successful save the read-only list is reloaded to show the
                        // stored prices.
                        loadPrices(1);
                    } else {
                        ToastUtils.showShort(context, data.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // unionId is read once here, and loadPrices and submitPrices both depend on it. The
        // request is asynchronous, so its callback uses the views that initView assigns right
        // after it is started.
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        loadPrices(1);
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_suremoney:
                // The buttons are swapped at once, whatever the outcome of the request.
                submitPrices();
                sureMoneyButton.setVisibility(View.GONE);
                changeMoneyButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_chagemoney:
                // Type 2 switches to the expandable grid so prices can be chosen.
                loadPrices(2);
                sureMoneyButton.setVisibility(View.VISIBLE);
                changeMoneyButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Gives each group exactly one child row, a GridView that shows all of that group's prices.
     * Header text comes from each group's "title" field.
     */
    class PriceGroupAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<JSONObject> groups;
        private List<List<JSONObject>> childLists;
        /**
         * Overwritten on each getChildView call, so it only ever refers to the last bound grid.
         */
        private GridView childGrid;

        public PriceGroupAdapter(Context context, List<JSONObject> groups, List<List<JSONObject>> childLists) {
            this.context = context;
            this.groups = groups;
            this.childLists = childLists;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.childLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.priceexpandablelist_item, null);
            }
            // The cast requires the root view of priceexpandablelist_item to be a GridView.
            childGrid = (GridView) convertView;
            // A new grid adapter is created on every bind. The fragment records the chosen prices
            // separately in selectedPrices.
            final PriceGridAdapter gridAdapter = new PriceGridAdapter(context);
            gridAdapter.setData(this.childLists.get(groupPosition), 100);
            childGrid.setAdapter(gridAdapter);
            childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View convertView,
                                        int position, long id) {
                    // Marks the tapped cell in this grid's adapter and redraws it.
                    gridAdapter.setSeclection(position);
                    gridAdapter.notifyDataSetChanged();
                    try {
                        // Later taps in the same category replace the earlier choice; for example,
                        // tapping price id 7 and then id 9 in cate_id 3 leaves {3: 9}.
                        String cateId = (childLists.get(groupPosition).get(position)).getString("cate_id");
                        String priceId = (childLists.get(groupPosition).get(position)).getString("id");
                        selectedPrices.put(cateId, priceId);
                        // The whole map is serialized again after every tap, so the string always
                        // matches the current choices.
                        selectedPricesJson = MapUtils.getMapToString(selectedPrices);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group, the grid itself, whatever the number of prices in the
            // group.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View groupView = convertView;
            if (groupView == null) {
                groupView = View.inflate(this.context, R.layout.priceexpandablelist_group, null);
            }
            TextView groupText = (TextView) groupView.findViewById(R.id.tv_group);
            groupText.setText((this.groups.get(groupPosition)).getString("title"));
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false leaves click handling to the grid's own item listener.
            return false;
        }
    }

    /**
     * The lifecycle overrides below only call the superclass and add no behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
