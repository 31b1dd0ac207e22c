/*
 * Lists withdrawal tiers in a grid, keeps the chosen tier's id, price and yibi_num, and posts a
 * withdrawal for it. money, passed in as "kmoney", is compared with the selected price through
 * BigDecimalUtils.com to enable or disable the submit button. loadItems refills itemList and
 * selects the first tier, a grid tap selects another, and withdraw sends the current selection;
 * after a successful withdrawal money is recomputed from the response and the tiers reload.
 * Nothing is requested without a cached unionid.
 */
package com.cyrevik.app.ui.billion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.TixianPriceAdapter;
import com.cyrevik.app.ui.AuthorizeActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WeChatTixianActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView submitButton;
    private TextView hintText;
    private TixianPriceAdapter adapter;
    private MyGridView gridView;
    /**
     * These selection fields are strings copied from the chosen tier's JSON and stay null until
     * the first tier list arrives.
     */
    private String price;
    private String selectedId;
    private String unionId;
    private String yibiNum;
    private String money;


    private String withdrawUrl;
    /**
     * The same list instance is given to TixianPriceAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<JSONObject> itemList = new ArrayList<>();

    /**
     * Appends the tiers and then resets the selection to the first one, so each reload, including
     * the one after a withdrawal, drops the user's earlier pick. The caller only calls this with a
     * non-empty array, which index 0 relies on.
     */
    private void appendItems(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            itemList.add(itemJson);
        }
        selectedId = itemList.get(0).getString("id");
        price = itemList.get(0).getString("price");
        // Marks row 0 as the user's pick, so later setData-style defaults in the adapter can't
        // move it, and redraws the grid.
        adapter.setSeclection(0);
        adapter.notifyDataSetChanged();
        yibiNum = itemList.get(0).getString("yibi_num");
        String text = "需要" + yibiNum + "个亿币";
        hintText.setText(StringUtils.setNumColor(text));
        // The button becomes clickable with the confirm label only when BigDecimalUtils.com(money,
        // price) is true; otherwise it is unclickable and labelled as insufficient. The grid click
        // listener repeats this block, so the two must change together.
        if (BigDecimalUtils.com(money, price)) {
            submitButton.setClickable(true);
            submitButton.setText("确认提现");
            submitButton.setBackground(getResources().getDrawable(R.drawable.agent_background));
        } else {
            submitButton.setClickable(false);
            submitButton.setText("亿币不足");
            submitButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
        }
    }

    private void initViews() {
        money = getIntent().getStringExtra("kmoney");
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        submitButton = (TextView) findViewById(R.id.tv_tixian);
        hintText = (TextView) findViewById(R.id.tv_msg);
        submitButton.setOnClickListener(this);
        gridView = (MyGridView) findViewById(R.id.gridView);
        adapter = new TixianPriceAdapter(context, itemList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
                selectedId = itemList.get(position).getString("id");
                yibiNum = itemList.get(position).getString("yibi_num");
                price = itemList.get(position).getString("price");
                String text = "需要" + yibiNum + "个亿币";
                hintText.setText(StringUtils.setNumColor(text));
                if (BigDecimalUtils.com(money, price)) {
                    submitButton.setClickable(true);
                    submitButton.setText("确认提现");
                    submitButton.setBackground(getResources().getDrawable(R.drawable.agent_background));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setText("亿币不足");
                    submitButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
                }
            }
        });
        // The first tier load starts here; until it returns, selectedId, price and yibiNum are
        // null.
        loadItems();
    }

    private void withdraw() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            // The post URL is built by EncryptUtils.encrypts from the endpoint and unionId, a
            // different helper from the one loadItems uses.
            withdrawUrl = EncryptUtils.encrypts("https://wxapi.app.example/v1/yibiwithdraw", unionId);
            // The button is made unclickable before sending so a second tap cannot post again;
            // every failure path makes it clickable again.
            submitButton.setClickable(false);
            params.put("id", selectedId);
            params.put("yibi_num", yibiNum);
            params.put("price", price);
            params.put("client_type", "android");
            HttpHelper.post(withdrawUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                    submitButton.setClickable(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content = new String(responseBody);
                    try {
                        JSONObject jsonObject = JSON.parseObject(content);
                        int code = jsonObject.getIntValue("code");
                        // Code 200 is success, -2 opens AuthorizeActivity, and any other code
                        // toasts the response's "msg".
                        if (code == 200) {
                            JSONObject datasJson = jsonObject.getJSONObject("datas");
                            String usable = datasJson.getString("yibi_usable");
                            String withdraw = datasJson.getString("yibi_withdraw");
                            ToastUtils.showShort(context, "提现成功");
                            if (!StringUtils.isEmpty(usable)) {
                                // The new money is the returned usable count divided by 1000,
                                // rounded half-up to two places, e.g. "4560" becomes 4.56.
                                BigDecimal bigDecimal = new BigDecimal(usable);
                                BigDecimal kcy = bigDecimal.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_HALF_UP);
                                money = kcy.toString();
                            }
                            // After success the button stays unclickable until loadItems returns
                            // and appendItems reruns the check with the new money.
                            submitButton.setClickable(false);
                            submitButton.setBackground(getResources().getDrawable(R.drawable.agent_defutebackground));
                            loadItems();
                        } else if (code == -2) {
                            submitButton.setClickable(true);
                            startActivity(new Intent(context, AuthorizeActivity.class));
                        } else {
                            submitButton.setClickable(true);
                            ToastUtils.showShort(context, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(context, "服务器访问失败");
                        submitButton.setClickable(true);
                    }
                }
            });
        }
    }

    /**
     * 加载提现档位
     */
    private void loadItems() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            String sign = EncryptUtils.encrypt("https://wxapi.app.example/v1/yibiwdsp", unionId);
            HttpHelper.get(sign, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    showToast2("服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content = new String(responseBody);
                    try {
                        // As with the log list, a body containing "error" or an empty array leaves
                        // the current tiers and selection as they were.
                        if (!content.contains("error")) {
                            JSONArray jsonArray = JSON.parseArray(content);
                            if (jsonArray == null || jsonArray.size() == 0) {
                                return;
                            }
                            // Cleared only after a non-empty array has parsed, so a failed reload
                            // keeps the old tiers on screen.
                            itemList.clear();
                            appendItems(jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tixian://微信提现
                withdraw();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechattixian);
        context = this;
        initViews();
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
    }

}
