/*
 * Shows a paged, pull-to-refresh list of adverts fetched for the cached user key, lets the user
 * clear expired ones, and opens a detail screen for each row. Pull-down resets page to 1 and
 * pull-up increments it, and both then call loadHistory. Its callback either replaces (page 1) or
 * extends the shared adverts list that backs the adapter, then notifies the adapter. A local
 * broadcast sent from the detail screen comes back through AdvertChangeReceiver, which either
 * reloads from page 1 or removes one row by index. The receiver is registered in onCreate before
 * initViews and unregistered in onDestroy.
 */
package com.cyrevik.app.ui.advertisting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.AdvHistoryAdapter;
import com.cyrevik.app.domain.Advertising;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class AdvertHistoryActivity extends BaseActivity {

    private AdvHistoryAdapter adapter;
    /**
     * Backing list shared by the adapter, parseAdverts and the receiver; it is changed in place,
     * so the adapter shows the changes after notifyDataSetChanged.
     */
    private List<Advertising> adverts = new ArrayList<>();
    private Context context;
    /**
     * One-based page number sent with each history request; the error callback rolls back a
     * pull-up increment, so the next pull-up retries the same page.
     */
    private int page = 1;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private Button clearButton;

    private IntentFilter filter;
    private AdvertChangeReceiver receiver;

    /**
     * Maps each JSON element to an Advertising and appends it, keeping only the first entry of
     * adver_img; an empty image array leaves the image unset. Because it only appends, callers
     * clear the list first when page 1 should replace the contents.
     */
    private void parseAdverts(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            Advertising adver = new Advertising();
            adver.setId(object.getString("id"));
            adver.setName(object.getString("adver_membername"));
            adver.setTime(object.getString("adver_time"));
            adver.setUrl(object.getString("adver_detail"));
            adver.setContent(object.getString("adver_content"));
            adver.setState(object.getIntValue("adver_result"));
            JSONArray imgs = object.getJSONArray("adver_img");
            if (imgs.size() != 0) {
                adver.setImg(imgs.getString(0));
            }
            adverts.add(adver);
        }
    }

    private void initViews() {
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The placeholder is added over the content and starts hidden; setEmptyView lets the list
        // show it whenever the adapter has no rows.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        view.setVisibility(View.GONE);
        CommonUtils.initEmptyView(view, this, 1, null, null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshList.setEmptyView(view);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before loading so that the success callback clears the list instead of
                // appending to it.
                page = 1;
                loadHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advanced before the request is sent; if the request fails, onError decrements it
                // again.
                page++;
                loadHistory();
            }
        });
        listView = refreshList.getRefreshableView();
        adapter = new AdvHistoryAdapter(context, adverts);
        listView.setAdapter(adapter);
        refreshList.setRefreshing(false);
        // Taps open the detail screen with isPullto true and the zero-based list index. The detail
        // screen echoes both back in its delete broadcast, so a delete started from here makes the
        // receiver reload from page 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are offset by the list's header row
                Intent intent = new Intent(context, AdvertMyDetailActivity.class).putExtra("id", adverts.get(position - 1).getId())
                        .putExtra("isPullto", true).putExtra("index", position - 1);
                startActivity(intent);
            }
        });
        clearButton = (Button) findViewById(R.id.btn_clean);
        clearButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                clearExpired();
            }
        });
    }

    /**
     * Sends the clear request with the cached user key. If datas is true, the list reloads from
     * page 1 so the cleared rows disappear; otherwise a toast is shown.
     */
    private void clearExpired() {
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        RequestParams params = new RequestParams();
        params.put("key", key);
        String query = params.toString();
        String url = "https://web.service.example/xfapi/index.php?act=unitary_advert&op=clear_overdue&" + query;
        ApiClient client = new ApiClient();
        client.get(url, new ApiClient.ApiCallback() {

            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = JSON.parseObject(data);
                    // Any occurrence of "error" in the raw text routes to the branch that reads
                    // datas as an object holding an error message.
                    if (!data.contains("error")) {
                        boolean flag = object.getBoolean("datas");
                        if (flag) {
                            page = 1;
                            loadHistory();
                        } else {
                            showToast2("\u6e05\u7a7a\u5931\u8d25");
                        }
                    } else {
                        showToast2(object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the current page for the cached key. When datas is an object holding an error key,
     * the response is treated as a failure; any other datas value is read as an array.
     */
    private void loadHistory() {
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        RequestParams params = new RequestParams();
        params.put("key", key);
        params.put("page", page);
        String query = params.toString();
        String url = "https://web.service.example/xfapi/index.php?act=unitary_advert&op=adver_history&" + query;
        ApiClient client = new ApiClient();
        client.get(url, new ApiClient.ApiCallback() {

            @Override
            public void onError(String error) {
                super.onError(error);
                // Ends the refresh state in both callbacks; otherwise the list would keep showing
                // its refresh indicator.
                refreshList.onRefreshComplete();
                // Page 1 is never lowered, so a failed pull-down leaves page at 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String data) {
                refreshList.onRefreshComplete();
                try {
                    JSONObject object = JSON.parseObject(data);
                    if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
                        JSONArray array = object.getJSONArray("datas");
                        // Example: page 1 with ten items replaces the list; page 3 with ten items
                        // appends them; page 3 with an empty array keeps the list and shows a
                        // toast; page 1 with an empty array clears the list, which brings up the
                        // empty view.
                        if (array.size() != 0) {
                            if (page == 1) {
                                adverts.clear();
                                parseAdverts(array);
                            } else {
                                parseAdverts(array);
                            }
                        } else {
                            if (page == 1) {
                                adverts.clear();
                            } else {
                                showToast2("\u6682\u65e0\u66f4\u591a\u6570\u636e");
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast2(object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the list is left as it was.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adver_history);
        context = this;
        // Page name reported to the analytics agent in onResume and onPause.
        title = "HomeNewsInstantRecord";
        ((TextView) findViewById(R.id.tv_title)).setText("\u6295\u653e\u5386\u53f2");
        receiver = new AdvertChangeReceiver();
        filter = new IntentFilter();
        // Must match the action string that AdvertMyDetailActivity uses in its delete broadcast.
        filter.addAction("com.cyrevik.action.Receiver.Adver");
        // Registered before initViews and kept until onDestroy, so a delete confirmed on the
        // detail screen reaches this list while it is in the background.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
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

    /**
     * A true comeWith extra reloads from page 1. A false one removes the row at index, and index
     * defaults to 0 when the extra is absent.
     */
    class AdvertChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean merge = intent.getBooleanExtra("comeWith", false);
            int id = intent.getIntExtra("index", 0);
            if (merge) {
                page = 1;
                loadHistory();
            } else {
                // id is an int, so this removes by position, not by matching an object.
                adverts.remove(id);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
