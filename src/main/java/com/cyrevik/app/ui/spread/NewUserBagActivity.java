/*
 * Shows the new-user task list: three fixed rows, each a reward category whose action button leads
 * to sharing, withdrawing, a carpool page or the main screen. loadData GETs the member's task
 * data; if the server answers with a non-zero code, postData POSTs the same member id to another
 * endpoint and fills the list from that reply. Both replies go through fillItems, which turns one
 * data object into the three rows. Row taps are ignored unless the user is logged in and the
 * cached "mobile_bind" value is "1". Every response may replace the shared access token in
 * AppImageHolder.
 */
package com.cyrevik.app.ui.spread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.ActivityStack;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.NewUserBagAdapter;
import com.cyrevik.app.AppImageHolder;
import com.cyrevik.app.carpool.edc.CarDayPinActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.IncomeRecord;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewUserBagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Given to the adapter at creation and passed again through setNewData, so both always hold
     * the same list; each successful load clears and refills it.
     */
    protected List<IncomeRecord> items = new ArrayList<>();
    protected  NewUserBagAdapter adapter;
    /**
     * Set to this in onCreate before initView, since the divider, the user cache and the toasts
     * use it.
     */
    protected Activity activity;
    public  RecyclerView recyclerView;

    private TextView ruleView;

    /**
     * Always adds exactly three rows in a fixed order: "newcate" with promoter_fee, "cfp" with
     * publish_fee and "edc" with carpool_fee. Every row gets the same carpool_time as its finish
     * time and the same read count, so the category string is the only way to tell the rows apart.
     * It does not clear items first; the callers do.
     */
    private void fillItems(JSONObject data) {
       for(int i = 0;i<3;i++){
           IncomeRecord incomeRecord = new IncomeRecord();
           if(i == 0) {
                incomeRecord.setCate("newcate");
                incomeRecord.setMoney(data.getString("promoter_fee"));
           }else if(i == 1){
               incomeRecord.setCate("cfp");
               incomeRecord.setMoney(data.getString("publish_fee"));
           }else{
               incomeRecord.setCate("edc");
               incomeRecord.setMoney(data.getString("carpool_fee"));
           }
           incomeRecord.setFinishtime(data.getString("carpool_time"));
           // When StringUtils reports the read count as empty, "0" is stored so that the
           // Integer.valueOf in the click handler gets a number to parse.
           if(StringUtils.isEmpty(data.getString("promoter_readcount"))){
               incomeRecord.setReadcount("0");
           }else{
               incomeRecord.setReadcount(data.getString("promoter_readcount"));
           }
           items.add(incomeRecord);
        }


    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //设置风格
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(
                activity, LinearLayoutManager.VERTICAL, 5, R.color.divider_color));
        adapter = createAdapter();//适配器
        //加载
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);
        ruleView = (TextView)findViewById(R.id.tv_guize);
        ruleView.setOnClickListener(this);
    }

    private void setupItemClick() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Both checks return silently, so a guest or a user whose "mobile_bind" is not
                // exactly "1" sees nothing happen on a tap.
                if (!CommonUtils.checkLogin(activity)) {
                    return;
                }
                if (!UserInfoCache.getInstance(activity).getUserInfo("mobile_bind").equals("1")) {
                    //没有绑定手机号码
                    return;
                }
                switch (view.getId()) {
                    case R.id.tv_zf:
                        // The row is read from this activity's adapter field rather than the
                        // callback parameter; the cast holds because only IncomeRecord rows are
                        // ever added.
                        IncomeRecord incomeRecord = (IncomeRecord) NewUserBagActivity.this.adapter.getData().get(position);
                        String cate = incomeRecord.getCate();
                        if("newcate".equals(cate)){
                            //分享邀请码
                            if(Integer.valueOf(incomeRecord.getReadcount())<50){
                                startActivity(new Intent(activity,
                                        SpreadSharedActivity.class));
                            }else{
                                //申请提现
                                startActivity(new Intent(activity,
                                        SpreadTixianActivity.class));
                            }

                            // This runs on both branches, so leaving via the "newcate" row always
                            // closes this screen.
                            finish();
                        }else if("cfp".equals(cate)){
                            // The money is compared as a string, so only the exact text "0" blocks
                            // the carpool page; any other text, including "0.00", opens it.
                            if(!"0".equals(incomeRecord.getMoney())){
                                startActivity(new Intent(activity,
                                        CarDayPinActivity.class));
                            }
                        }else if("edc".equals(cate)){
                            //去拼车
                            int result = DateUtils2.compare_date2(DateUtils2.getTime(incomeRecord.getFinishtime()),DateUtils2.getNowtime());
                            // result is computed from the finish time before the money check, so
                            // DateUtils2 parses the date even when money is "0"; MainActivity
                            // opens only when money is not "0" and compare_date2 returns 1.
                            if(!"0".equals(incomeRecord.getMoney())){
                              if(result == 1){
                                  // Every activity in ActivityStack is removed before MainActivity
                                  // starts, so the new main screen begins a fresh stack;
                                  // "backdate" is then stored in the user cache from
                                  // getfreeDate(0).
                                  ActivityStack.removeAllActivity();
                                    startActivity(new Intent(activity, MainActivity.class).putExtra("type","1"));
                                  UserInfoCache.getInstance(activity).setUserInfo("backdate", DateUtils2.getfreeDate(0));
                              }
                            }
                        }
                        break;
                }
            }
        });
    }

    private NewUserBagAdapter createAdapter() {
        adapter = new NewUserBagAdapter(items);
        return adapter;
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                default:

                    break;
            }
        }
    };

    /**
     * Sends the cached "fxid" value as member_id.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(activity).getUserInfo("fxid"));
        params.toString();
        HttpHelper.get("https://api.example/mobile/mark/newuser", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue()))
                        AppImageHolder.accessToken = header.getValue();
                }
                String content = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    int code = jsonObject.getIntValue("code");
                    // A code of 0 with data fills the three rows; a code of 0 without data ends
                    // load-more; any other code, including a missing one read as 0 by getIntValue
                    // only if present, triggers postData.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if(data != null){
                            items.clear();
                            fillItems(data);
                            adapter.setNewData(items);
                        }else{
                            adapter.loadMoreEnd(false);
                        }

                    }else{
                        //没数据发到后台生成数据
                        postData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike network failures, a malformed reply is reported here as well as
                    // logged.
                    ToastUtils.showShort(activity, "服务器访问失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity, "服务器访问失败");
            }
        });
    }


    //新手任务获取数据
    private void postData() {
        // Called only from loadData when its code is non-zero; it fills the rows the same way, but
        // a non-zero code here does nothing more, so at most one extra request is made per load.
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(activity).getUserInfo("fxid"));
        params.toString();
        HttpHelper.post("https://api.example/mobile/mark/appnewuser", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue()))
                        AppImageHolder.accessToken = header.getValue();
                }
                String content = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if(data != null){
                            items.clear();
                            fillItems(data);
                            adapter.setNewData(items);
                        }else{
                            adapter.loadMoreEnd(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(activity, "服务器访问失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(activity, "服务器访问失败");
            }
        });
    }

    /**
     * activity must be set before initView, and the adapter must exist before setupItemClick, so
     * this order is required; loadData runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuserbag);
        activity = this;
        initView();
        setupItemClick();
        loadData();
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


    /**
     * Only the rules text view is handled; it opens AgreeOnActivity with the id extra "901".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_guize:
                startActivity(new Intent(activity,
                        AgreeOnActivity.class).putExtra("id","901"));
                break;
        }
    }

}
