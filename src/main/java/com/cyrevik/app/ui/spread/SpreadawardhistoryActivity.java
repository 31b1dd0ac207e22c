/*
 * Shows one of two award histories in a RecyclerView, chosen by the award_flg intent extra.
 * initViews reads the flag, sets the title and builds the adapter. loadAwardList then requests the
 * list for that flag and, on success, replaces the adapter's backing items.
 */
package com.cyrevik.app.ui.spread;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.agent.adapter.PromoterAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpreadawardhistoryActivity extends BaseActivity {
    private Context context;
    /**
     * Raw award_flg extra. "1" selects the reward-records title, and any other value or an absent
     * extra selects the commission-records title. The same value goes to the server unchanged.
     */
    private String awardFlag;
    public RecyclerView recyclerView;
    protected PromoterAdapter adapter;
    protected List<JSONObject> items = new ArrayList<JSONObject>();
    private TextView titleText;

    /**
     * Only appends; loadAwardList clears items first so that the rows are replaced, not added to.
     */
    private void addItems(JSONArray itmes) {
        for (int i = 0; i < itmes.size(); i++) {
            JSONObject item = itmes.getJSONObject(i);
            items.add(item);
        }
    }

    private void initViews() {
        awardFlag = getIntent().getStringExtra("award_flg");
        titleText = (TextView) findViewById(R.id.tv_title);
        if ("1".equals(awardFlag)) {
            titleText.setText("奖励记录");
        }else {
            titleText.setText("提成记录");
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 10, R.color.divider_color));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    private PromoterAdapter createAdapter() {
        adapter = new PromoterAdapter(items);
        return adapter;
    }

    /**
     * Requests the list for awardFlag. Only award_flg is sent, so the server result depends on
     * that flag alone.
     */
    private void loadAwardList() {
        RequestParams params = new RequestParams();
        String mobileUserId = UserInfoCache.getInstance(context).getUserInfo("fxid");
        params.put("award_flg",awardFlag);
        HttpHelper.get("https://api.example/mobile/mark/awardlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try{
                    JSONObject serverData = JSON.parseObject(result);
                    int code = serverData.getIntValue("code");
                    switch (code) {
                        case 0:
                            // The list sits under data.list; if data is missing, the resulting
                            // exception is caught below and only logged.
                            JSONArray data = serverData.getJSONObject("data").getJSONArray("list");
                            // An empty list ends load-more and keeps whatever rows are already
                            // shown.
                            if (data == null || data.size() == 0) {
                                adapter.loadMoreEnd(false);
                                return;
                            }
                            items.clear();
                            addItems(data);
                            adapter.setNewData(items);
                            break;
                        // Code 1001 triggers a token fetch through DeviceTokenUtils, and the list
                        // is not requested again here.
                        case 1001:
                            DeviceTokenUtils.gettoken(context);
                            break;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreadaward_history);
        context = this;
        // initViews must come first, because the request reads awardFlag and the callback uses the
        // adapter that it creates.
        initViews();
        loadAwardList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
