/*
 * Lists the user's second-hand listings for one status, loads them page by page with
 * pull-to-refresh, and keeps the list in step with local broadcasts. newInstance stores a tab
 * name, and initView maps it to status 1 or 2, builds the empty view, wires the pull handlers and
 * calls setRefreshing. loadHistory sends key, status and page. Its reply replaces the shared
 * secondSells list on page 1 and is appended to it on later pages. page and secondSells are shared
 * by the pull handlers, loadHistory and HistoryReceiver, which reloads or removes items by index
 * when a broadcast arrives on com.cyrevik.action.Receiver.Second.
 */
package com.cyrevik.app.ui.secondsell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.SecondSellAdapter;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SecondHistoryFragment extends Fragment {


    private PullToRefreshListView listView;

    /**
     * 1-based page of the latest request. Pull-up raises it before loading, and a failed request
     * steps it back when it is above 1. For example, if page 3 fails, page becomes 2, so the next
     * pull-up asks for 3 again.
     */
    private int page = 1;

    private Context context;

    private List<SecondSell> secondSells = new ArrayList<>();

    private SecondSellAdapter adapter;


    /**
     * Sent to the server as the listing filter: 1 for the 出售中 tab and 2 for 已下架. Any other tab
     * name leaves it at 1.
     */
    private int status = 1;

    /**
     * Added over the activity's content and starting GONE. The list uses it only when page 1 comes
     * back empty.
     */
    View emptyView;

    /**
     * 刷新列表
     */
    private void loadHistory() {
        String url = "https://ncweb.service.example/xfapi/index.php?act=second_hand&op=gethistory";
        RequestParams params = new RequestParams();
        // The cached login key tells the server whose history to return.
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        params.put("key", key);
        params.put("status", status);
        params.put("page", page);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The refresh indicator is stopped on both outcomes, so the pull gesture is
                // released even on failure.
                listView.onRefreshComplete();
                if (page > 1) {
                    page = page - 1;
                }
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listView.onRefreshComplete();
                String response = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(response);
                    int code = json.getIntValue("code");
                    // Errors are detected by an "error" key in a "datas" object: such a reply has
                    // "datas" as an object rather than an array.
                    if (!(json.get("datas") instanceof JSONObject && json.getJSONObject("datas").containsKey("error"))) {
                        JSONArray data = json.getJSONArray("datas");
                        // An empty page 1 means there are no listings, so the list is cleared and
                        // the empty view is attached. An empty later page only shows a toast. page
                        // is not stepped back here, so the next pull-up asks for the page after
                        // it.
                        if (data.size() == 0) {
                            if (page == 1) {
                                listView.setEmptyView(emptyView);
                                secondSells.clear();
                            } else {
                                Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Page 1 replaces the list and later pages append to it. Both branches
                            // parse the same way.
                            if (page == 1) {
                                secondSells.clear();
                                parseSecondSells(data);
                            } else {
                                parseSecondSells(data);
                            }
                        }
                        // Runs for every reply that is not an error, including the empty cases, so
                        // a cleared list is redrawn.
                        adapter.notifyDataSetChanged();
                    } else {
                        JSONObject obj = json.getJSONObject("datas");
                        Toast.makeText(context, obj.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private LocalBroadcastManager localBroadcastManager;

    private IntentFilter receiverFilter;

    private HistoryReceiver historyReceiver;

    private void initView(View rootView) {
        Bundle bundle = getArguments();
        String name = null;
        if (bundle != null) {
            // The fragment must be created through newInstance so that name is present. The switch
            // below needs a non-null value.
            name = bundle.get("name").toString();
        }


        // Registered once per view creation; any earlier registration is dropped first, and the
        // last one is unregistered in onDestroy.
        if (historyReceiver != null) {
            localBroadcastManager.unregisterReceiver(historyReceiver);
        }
        historyReceiver = new HistoryReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.cyrevik.action.Receiver.Second");
        localBroadcastManager.registerReceiver(historyReceiver, receiverFilter);


        switch (name) {
            case "出售中":
                status = 1;
                break;
            case "已下架":
                status = 2;
                break;
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //空视图
        emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, getActivity(), 3, null, null);
        getActivity().addContentView(emptyView
                , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the reply replace the list instead of appending to it.
                page = 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //重新请求
                loadHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = page + 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //重新请求
                loadHistory();
            }
        });
        // The adapter is given the same secondSells list that loadHistory and the receiver change
        // in place.
        adapter = new SecondSellAdapter(getActivity(), getChildFragmentManager());
        adapter.setDataSource(secondSells);
        listView.setAdapter(adapter);
        listView.setRefreshing();
    }


    /**
     * Appends one SecondSell per array element. price is read as a float, and status, page_view
     * and collect_num as ints. Each element's img array is copied into a new list of URL strings.
     */
    private void parseSecondSells(JSONArray data) {
        for (int i = 0; i < data.size(); ++i) {
            JSONObject json = data.getJSONObject(i);
            SecondSell secondSell = new SecondSell();
            secondSell.setId(json.getString("id"));
            secondSell.setMoney(json.getFloat("price"));
            secondSell.setTitle(json.getString("title"));
            secondSell.setContent(json.getString("content"));
            secondSell.setUserID(json.getString("member_id"));
            secondSell.setState(json.getIntValue("status"));
            secondSell.setUrl(json.getString("detail"));
            secondSell.setTime(json.getString("soldout_day"));
            secondSell.setVisitors(json.getIntValue("page_view"));
            secondSell.setCollectors(json.getIntValue("collect_num"));
            secondSell.setType(json.getString("class_name"));
            List<String> imgs = new ArrayList<>();
            for (int j = 0; j < json.getJSONArray("img").size(); ++j) {
                String url = json.getJSONArray("img").getString(j);
                imgs.add(url);
            }
            secondSell.setImgs(imgs);
            secondSells.add(secondSell);
        }
    }

    /**
     * Stores the tab name under "name", which initView reads to choose the status.
     */
    public static SecondHistoryFragment newInstance(String name) {

        Bundle bundle = new Bundle();
        SecondHistoryFragment fragment = new SecondHistoryFragment();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set before initView, which uses it for the empty view, the date labels and
        // the request.
        View rootView = inflater.inflate(R.layout.fragment_second_history, null);
        context = getActivity();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the fragment gets no broadcasts after it is
        // destroyed.
        localBroadcastManager.unregisterReceiver(historyReceiver);
    }


    class HistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The index extra is the list position of the affected item, 0 when absent.
            // remove(int) removes by position, so it must be within the list.
            int action = intent.getIntExtra("index", 0);
            // type 2 reloads page 1. type 3 removes the item locally on the 出售中 tab and reloads
            // page 1 on the 已下架 tab. type 4 removes the item only on the 已下架 tab. Any other type
            // is ignored.
            switch (intent.getIntExtra("type", 0)) {
                case 2:
                    page = 1;
                    loadHistory();
                    break;
                case 3:
                    // 出售中
                    if (status == 1) {
                        //不用重新请求
                        secondSells.remove(action);
                        adapter.notifyDataSetChanged();
                    } else if (status == 2) {
                        // 已下架
                        page = 1;
                        loadHistory();
                    }
                    break;
                case 4:
                    if (status == 2) {
                        secondSells.remove(action);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    }


}
