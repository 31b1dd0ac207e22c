/*
 * Lists carpool lines fetched from the server and lets the user add, edit, publish or withdraw,
 * and cancel them. onCreate sets context, starts fetchLines, then builds the views and row click
 * handling, and onResume fetches again. A successful fetch refills the shared lineList and wraps
 * lineAdapter in a header adapter so the add-line header sits above the rows. Row buttons call
 * updateLineStatus or cancelLine, and their success triggers another fetch. The edit and add
 * buttons open FreeLineActivity, and every response handler copies a non-empty ACCESS-TOKEN header
 * into AppConfig.accessToken.
 */
package com.cyrevik.app.carpool.comeon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ChangeFreeLineAdapter;
import com.cyrevik.app.domain.FreeLineBean;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.HeaderFooterRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 *  已有线路
 *
 */
public class FreeCarAddLineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate before initViews, which needs it for the divider; it is also the
     * Intent source when opening FreeLineActivity.
     */
    private Context context;

    /**
     * 定义线路recyclerView
     */
    private View headerView;
    /**
     * Holds lineAdapter directly after initViews, then a header-wrapping adapter once a fetch
     * succeeds.
     */
    public RecyclerView recyclerView;
    /**
     * Rebuilt on every successful fetch around lineAdapter with headerView as its first row; that
     * header is why click positions are shifted by one.
     */
    HeaderFooterRecyclerAdapter headerAdapter;
    /**
     * 已有线路适配器
     */
    protected ChangeFreeLineAdapter lineAdapter;

    /**
     * 已有线路dataSet
     */
    protected List<JSONObject> lineList = new ArrayList<JSONObject>();

    /**
     * headerLayout and hintText belong to headerView; initViews hides the hint text and shows the
     * header layout.
     */
    private RelativeLayout headerLayout;
    private TextView hintText, addLineText;
    /**
     * 用户id
     */
    private String userId;

    /**
     * 用户名
     */
    private String username;

    /**
     * 电话号码
     */
    private String tel;


    /**
     * 展示线路数据
     *
     */
    private void showLines(JSONArray dataArray) {
        // Appends to lineList, which the caller clears first, so the list mirrors the latest
        // response; a three-element array leaves three rows under the header.
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject json = dataArray.getJSONObject(i);
            lineList.add(json);
        }
        lineAdapter.notifyDataSetChanged();
        // A fresh wrapper is created and set on each call, so the header row is attached again
        // after any earlier setAdapter.
        headerAdapter = new HeaderFooterRecyclerAdapter(lineAdapter);
        headerAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(headerAdapter);
    }

    /**
     * Posts the new status value; on code 0 it refetches so the row shows the server's state, on
     * 1004 it toasts the server message, and other codes and failures change nothing.
     */
    private void updateLineStatus(String id, String status) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("status", status);
        HttpHelper.post("https://api.carpool.example/mobile/carpool/setline", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The header name is matched exactly and case-sensitively, and an empty value
                // leaves the stored token unchanged.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // fastjson's getIntValue reads a missing code as 0, which takes the success
                // branch; a body that fails to parse is only printed by the catch.
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");
                    switch (code) {
                        case 0:
                            fetchLines();
                            break;

                        case 1004:
                            showToast2(jsonObject.getString("message"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 适配已有线路数据
     */
    private ChangeFreeLineAdapter createAdapter() {
        // The adapter is built over lineList, the same list fetchLines clears and refills before
        // calling notifyDataSetChanged.
        lineAdapter = new ChangeFreeLineAdapter(lineList);
        return lineAdapter;
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // These extras are read once here and only forwarded to FreeLineActivity when the add-line
        // header is tapped; they stay null if the caller omitted them.
        userId = getIntent().getStringExtra("user_id");
        username = getIntent().getStringExtra("username");
        tel = getIntent().getStringExtra("tel");
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        // Inflated without a parent because the header adapter, not a layout, places it in the
        // list.
        headerView = LayoutInflater.from(this).inflate(R.layout.bus_header, null);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.re_header);
        hintText = (TextView) headerView.findViewById(R.id.tv_text);
        hintText.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
        addLineText = (TextView) headerView.findViewById(R.id.tv_addline);
        addLineText.setOnClickListener(this);
        lineAdapter = createAdapter();
        lineAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Until the first fetch succeeds, the list shows lineAdapter alone, without the header
        // row.
        recyclerView.setAdapter(lineAdapter);
        recyclerView.setLayoutManager(mLinearLayoutManager);

    }

    /**
     * Used for lines whose duration is not "1"; only the id is sent, and code 0 refetches the
     * list.
     */
    private void cancelLine(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpHelper.post("https://api.carpool.example/mobile/carpool/cancleline", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");
                    switch (code) {
                        case 0:
                            fetchLines();
                            break;

                        case 1004:
                            showToast2(jsonObject.getString("message"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 线路的点击事件
     */
    private void bindItemClicks() {
        // Listens for taps on buttons inside each row, and the tapped button is told apart by its
        // view id.
        lineAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_changeway://修改线路
                        try {
                            // 列表带有头部视图，数据下标需减一
                            JSONObject jsonObject = (JSONObject) adapter.getData().get(position - 1);
                            FreeLineBean freeLineBean = new FreeLineBean();
                            freeLineBean.setId(jsonObject.getString("id"));
                            freeLineBean.setUser_id(jsonObject.getString("user_id"));
                            freeLineBean.setOrigin(jsonObject.getString("origin"));
                            freeLineBean.setOname(jsonObject.getString("oname"));
                            freeLineBean.setDestination(jsonObject.getString("destination"));
                            freeLineBean.setDname(jsonObject.getString("dname"));
                            // Coordinates arrive as strings, so a missing or non-numeric value
                            // makes Double.valueOf throw; the catch prints it and no screen opens.
                            freeLineBean.setOlng(Double.valueOf(jsonObject.getString("olng")));
                            freeLineBean.setOlat(Double.valueOf(jsonObject.getString("olat")));
                            freeLineBean.setDlng(Double.valueOf(jsonObject.getString("dlng")));
                            freeLineBean.setDlat(Double.valueOf(jsonObject.getString("dlat")));
                            freeLineBean.setDeparture(jsonObject.getString("departure"));
                            freeLineBean.setArrival(jsonObject.getString("arrival"));
                            freeLineBean.setContacts(jsonObject.getString("contacts"));
                            freeLineBean.setTelephone(jsonObject.getString("telephone"));
                            freeLineBean.setPrice(jsonObject.getString("price"));
                            // Passes classtype "1" plus the filled bean, unlike the add button,
                            // which passes the user extras and no classtype.
                            startActivity(new Intent(context, FreeLineActivity.class).putExtra("classtype", "1").putExtra("freeLineBean", freeLineBean));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.tv_goway://发布or收回
                        try {
                            // Same header offset as the edit branch.
                            JSONObject jsonObject = (JSONObject) adapter.getData().get(position - 1);
                            String id = jsonObject.getString("id");
                            String type = jsonObject.getString("duration");
                            String status = jsonObject.getString("lines");
                            // Only lines with duration "1" toggle: lines "1" sends status "0", and
                            // any other lines value sends "1", so duration "1" with lines "0"
                            // posts status "1". Every other duration cancels the line instead. A
                            // missing lines field makes status.equals throw, and the catch absorbs
                            // it.
                            if ("1".equals(type)) {
                                if (status.equals("1")) {
                                    updateLineStatus(id, "0");
                                } else {
                                    updateLineStatus(id, "1");
                                }
                            } else {
                                cancelLine(id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * 获取线路
     */
    private void fetchLines() {
        // Sends no parameters; on code 0 it replaces lineList with the data.list array.
        HttpHelper.get("https://api.carpool.example/mobile/carpool/line", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getIntValue("code");
                    switch (code) {
                        case 0:
                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray dataArray = object.getJSONArray("list");
                            // With no lines, the list is still emptied and the header adapter
                            // installed, so the add-line header stays visible and a new line can
                            // be added.
                            if (dataArray == null || dataArray.size() == 0) {
                                lineList.clear();
                                headerAdapter = new HeaderFooterRecyclerAdapter(lineAdapter);
                                headerAdapter.addHeaderView(headerView);
                                recyclerView.setAdapter(headerAdapter);
                                lineAdapter.notifyDataSetChanged();
                            } else {
                                lineList.clear();
                                showLines(dataArray);
                            }
                            break;

                        case 1004:
                            showToast2(jsonObject.getString("message"));
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the add-line header text is registered with this listener, in initViews.
        switch (view.getId()) {
            case R.id.tv_addline:
                // Forwards the extras received in initViews so the new-line screen has the user's
                // details.
                startActivity(new Intent(context, FreeLineActivity.class).putExtra("user_id", userId).putExtra("username", username).putExtra("tel", tel));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecaraddline);
        // Must come before initViews, which passes context to the divider.
        context = this;
        // The request completes asynchronously, so its handler touches recyclerView and
        // lineAdapter only after initViews below has created them.
        fetchLines();
        initViews();
        bindItemClicks();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first launch sends two line requests; each
        // success clears lineList before refilling, so rows are not duplicated. Returning from
        // FreeLineActivity reloads here, which shows added or edited lines.
        fetchLines();

    }
}
