/*
 * Shows an agent's profile and a paged list of monthly earnings, and caches profile fields for
 * other screens. onActivityCreated binds the views, builds the list adapter and then starts
 * loadMemberInfo and loadMonthlyEarnings. loadMemberInfo fills the profile text views from one
 * response and stores non-empty fields in UserInfoCache. loadMonthlyEarnings fetches one page, and
 * addItems appends it to items, which backs the adapter. The scroll callback, the loaders and
 * onNoMoreData share the fields page, pageSize, hasMore and loadPending. Both loaders return
 * without a request when unionId is empty.
 */
package com.cyrevik.app.ui.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.agent.adapter.MonthlyearningAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FragmentMyEarn extends Fragment implements View.OnClickListener, PageListScrollView.OnScrollToBottomListener {
    /**
     * Passed to the adapter when it is built. addItems appends to it and loadMonthlyEarnings
     * clears it on page 1, followed by a notify or setNewData so the list redraws.
     */
    protected List<JSONObject> items = new ArrayList<>();
    /** 当前页 */
    private int page = 1;
    /**
     * Only onNoMoreData clears this flag. Once it is false, onScrollBottomListener stops
     * scheduling further pages.
     */
    private boolean hasMore = true;// 是否有更多数据
    /**
     * Set when a delayed page load is scheduled and cleared when that load starts, so a burst of
     * bottom events adds only one page.
     */
    private boolean loadPending = false;
    /**
     * Overwritten with the size of each page received. A value below 10 marks the last page: a
     * page of 7 rows sets it to 7 and leads to onNoMoreData.
     */
    private int pageSize = 10;// 每页显示多少条数据
    private Context context;
    private String unionId;
    /** unionId加密的url */
    private String memberUrl;
    /**
     * Filled from my_client_num when member info arrives and sent to MyClientActivity as the
     * "clientnumber" extra. It is null before that response.
     */
    private String clientNumber;
    private String monthlyEarningsUrl;
    private PageListScrollView scrollView;
    private RecyclerView recyclerView;
    private MonthlyearningAdapter adapter;
    private RelativeLayout agentLayout;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView gradeView;
    private TextView benefitView;
    private TextView modeView;
    private TextView numberView;
    private TextView regionView;
    private TextView developView;
    private TextView phoneView;
    private TextView clientView;
    private TextView accumulatedView;
    private TextView licenseView;
    private SimpleDraweeView qrCodeView;
    private TextView addUpMoneyView;
    private TextView withdrawView;
    private TextView pendingView;

    /** 我的收益 */
    private MonthlyearningAdapter initAdapter() {
        // Assigns the field as well as returning it, so adapter is set even before the caller's
        // own assignment.
        return adapter = new MonthlyearningAdapter(items);
    }

    /**
     * Appends the rows in response order, then notifies once for the whole batch rather than once
     * per row.
     */
    private void addItems(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            items.add(jsonObject);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 读取代理商信息
     */
    private void loadMemberInfo() {
        RequestParams params = new RequestParams();
        // The request URL comes from EncryptUtils.encrypt with unionId. With no unionId the method
        // returns quietly, with no request and no toast.
        if (!StringUtils.isEmpty(unionId))
            memberUrl = EncryptUtils.encrypt("https://wxapi.agent-app.example/v1/member", unionId);
        else
            return;
        HttpHelper.get(memberUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only a toast is shown, and the views keep their layout text.
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform default charset.
                String resultvalue = new String(bytes);
                try {

                    // Malformed JSON throws here, and the catch below only prints the trace.
                    JSONObject datas = JSON.parseObject(resultvalue);
                    // A response whose datas object holds an error key goes to the error branch.
                    // There the message is read from datas.error.
                    if (!(datas.get("datas") instanceof JSONObject) || !datas.getJSONObject("datas").containsKey("error")) {
                        String avatar = datas.getString("member_avatar");
                        String name = datas.getString("member_nickname");
                        String agentId = datas.getString("agent_id");
                        String pattern = datas.getString("pattern");
                        datas.getString("qrcode_img");
                        // Profile fields are read from the top level of the response object.
                        gradeView.setText("等级：" + datas.getString("grade") + "级");
                        benefitView.setText("收益分成：" + datas.getString("gain_sharing") + "%");
                        nameView.setText(name);
                        avatarView.setImageURI(avatar);
                        qrCodeView.setImageURI(datas.getString("qrcode_img"));
                        regionView.setText("代理地区:" + datas.getString("area"));
                        numberView.setText("编号：" + datas.getString("noid"));
                        // Only the string "0" selects the cooperative mode. Any other value,
                        // including a missing one, shows the buyout mode.
                        if ("0".equals(pattern))
                            modeView.setText("模式：合作代理商");
                        else
                            modeView.setText("模式：买断代理商");
                        // An agent id of "0" or empty shows the fixed developer name and phone
                        // text. Otherwise the parent agent's nickname and phone come from
                        // pa_member_nickname and pa_apply_phone.
                        if ("0".equals(agentId) || StringUtils.isEmpty(agentId)) {
                            developView.setText("发展人：示例公司");
                            phoneView.setText("发展人电话：000-00000000");
                        } else {
                            developView.setText("发展人：" + datas.getString("pa_member_nickname"));
                            phoneView.setText("发展人电话：" + datas.getString("pa_apply_phone"));
                        }

                        clientNumber = datas.getString("my_client_num");
                        addUpMoneyView.setText(datas.getString("area"));
                        clientView.setText("我的客户：" + datas.getString("my_client_num"));
                        accumulatedView.setText("累计收益：" + datas.getString("accruing_amounts") + "元");
                        addUpMoneyView.setText(datas.getString("accruing_amounts") + "元");
                        withdrawView.setText(datas.getString("withdraw_amounts") + "元");
                        pendingView.setText(datas.getString("current_amounts") + "元");

                        // Each cached value below is written only when it is non-empty, so an
                        // empty field keeps whatever was cached before. Several cache keys differ
                        // from the JSON keys: noid is stored as agent_id, and the three amounts as
                        // addallmount, yimount and weimount.
                        String provincenameset = datas.getString("provincename");
                        String cityset = datas.getString("cityname");
                        String countyset = datas.getString("areaname");
                        if (!StringUtils.isEmpty(provincenameset)) {
                            UserInfoCache.getInstance(context).setUserInfo("provincenameset", provincenameset);
                        }
                        if (!StringUtils.isEmpty(cityset)) {
                            UserInfoCache.getInstance(context).setUserInfo("cityset", cityset);
                        }
                        if (!StringUtils.isEmpty(countyset)) {
                            UserInfoCache.getInstance(context).setUserInfo("countyset", countyset);
                        }
                        if (!StringUtils.isEmpty(datas.getString("qrcode_img"))) {
                            UserInfoCache.getInstance(context).setUserInfo("qrcode_img", datas.getString("qrcode_img"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("kefu_qrcode"))) {
                            UserInfoCache.getInstance(context).setUserInfo("kefu_qrcode", datas.getString("kefu_qrcode"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("apply_phone"))) {
                            UserInfoCache.getInstance(context).setUserInfo("apply_phone", datas.getString("apply_phone"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("noid"))) {
                            UserInfoCache.getInstance(context).setUserInfo("agent_id", datas.getString("noid"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("grade"))) {
                            UserInfoCache.getInstance(context).setUserInfo("grade", datas.getString("grade"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("member_avatar"))) {
                            // Stores the avatar string captured at the top of this branch, which
                            // is the same value that was just checked.
                            UserInfoCache.getInstance(context).setUserInfo("member_avatar", avatar);
                        }
                        if (!StringUtils.isEmpty(datas.getString("member_nickname"))) {
                            UserInfoCache.getInstance(context).setUserInfo("member_nickname", datas.getString("member_nickname"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("accruing_amounts"))) {
                            UserInfoCache.getInstance(context).setUserInfo("addallmount", datas.getString("accruing_amounts"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("withdraw_amounts"))) {
                            UserInfoCache.getInstance(context).setUserInfo("yimount", datas.getString("withdraw_amounts"));
                        }
                        if (!StringUtils.isEmpty(datas.getString("current_amounts"))) {
                            UserInfoCache.getInstance(context).setUserInfo("weimount", datas.getString("current_amounts"));
                        }
                    } else {
                        // Error branch: the message shown is the error string inside the datas
                        // object.
                        JSONObject error = datas.getJSONObject("datas");
                        ToastUtils.showShort(context, error.getString("error"));
                    }

                } catch (Exception e) {
                    // Any exception, such as a parse failure, is only printed. Views set before
                    // the failing line keep their new text.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 我的收益
     */
    private void loadMonthlyEarnings() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId))
            monthlyEarningsUrl = EncryptUtils.encryptfx("https://wxapi.agent-app.example/v1/agent-my-month-earnings", unionId, page);
        else
            return;
        // Captures the page this request is for. If the fetch for page 3 fails while page is still
        // 3, page drops to 2, so the next bottom event asks for 3 again. Page 1 is never
        // decremented.
        final int requestPage = page;
        HttpHelper.get(monthlyEarningsUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败");
                if (requestPage > 1 && requestPage == page) {
                    page--;
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String resultvalue = new String(bytes);
                try {
                    JSONObject datas = JSON.parseObject(resultvalue);
                    // A response with any code other than 200 is ignored without a message.
                    if (datas.getIntValue("code") == 200) {
                        JSONArray array = datas.getJSONArray("datas");
                        // An empty or missing array on page 1 clears the list and hands it back to
                        // the adapter. On a later page it ends load-more without touching hasMore
                        // or page.
                        if (array == null || array.size() == 0) {
                            if (page == 1) {
                                items.clear();

                                adapter.setNewData(items);
                                return;
                            } else {
                                adapter.loadMoreEnd(false);
                                return;
                            }
                        }
                        pageSize = array.size();
                        // Page 1 replaces the list and later pages append, and in both cases a
                        // short page ends paging.
                        if (page == 1) {
                            items.clear();
                            addItems(array);
                            if (pageSize < 10) {
                                onNoMoreData();
                            }
                        } else {
                            addItems(array);
                            if (pageSize < 10) {
                                onNoMoreData();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }




    /**
     * 我的二维码
     **/
    private void updateQrCode() {
        RequestParams params = new RequestParams();
        // The request is authenticated only by the cached "key" value.
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        HttpHelper.get("https://ncweb.agent-app.example/xfapi/index.php?act=agent&op=update_qrcode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String resultvalue = new String(bytes);
                try {
                    JSONObject datas = JSON.parseObject(resultvalue);
                    // On code 200 the datas string is used directly as the new image URI. Unlike
                    // the member response, this value is not stored in UserInfoCache.
                    if (datas.getIntValue("code") == 200) {
                        String obj = datas.getString("datas");
                        qrCodeView.setImageURI(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Checks pageSize again, so it does nothing unless the last page held fewer than 10 rows. It
     * also resets page to 1, which stops paging through hasMore.
     */
    private void onNoMoreData() {
        if (pageSize < 10) {
            hasMore = false;
            adapter.loadMoreEnd(true);
            page = 1;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the loaders run, because their callbacks use context for toasts and
        // for UserInfoCache.
        context = getActivity();
        // If this cached value is empty, neither loader sends a request and the screen keeps its
        // layout text.
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        // getView is non-null here because onCreateView has already returned the inflated layout.
        getView().findViewById(R.id.tv_loctaion).setOnClickListener(this);

        scrollView = (PageListScrollView) getView().findViewById(R.id.scrollView);
        scrollView.setOnScrollToBottomListener(this);
        // 初始化列表数据
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        // The adapter must exist before loadMonthlyEarnings runs, since its callbacks call
        // addItems, setNewData and loadMoreEnd on it.
        adapter = initAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);


        agentLayout = (RelativeLayout) getView().findViewById(R.id.rl_agent);
        avatarView = (SimpleDraweeView) getView().findViewById(R.id.iv_avatar);
        qrCodeView = (SimpleDraweeView) getView().findViewById(R.id.iv_ewm);
        nameView = (TextView) getView().findViewById(R.id.tv_name);
        gradeView = (TextView) getView().findViewById(R.id.tv_grade);
        benefitView = (TextView) getView().findViewById(R.id.tv_benefit);
        modeView = (TextView) getView().findViewById(R.id.tv_mode);
        numberView = (TextView) getView().findViewById(R.id.tv_number);
        regionView = (TextView) getView().findViewById(R.id.tv_agentregion);
        developView = (TextView) getView().findViewById(R.id.tv_develop);
        phoneView = (TextView) getView().findViewById(R.id.tv_phone);
        clientView = (TextView) getView().findViewById(R.id.tv_myclient);
        accumulatedView = (TextView) getView().findViewById(R.id.tv_accumulated);
        getView().findViewById(R.id.tv_download).setOnClickListener(this);
        getView().findViewById(R.id.tv_serviceqr).setOnClickListener(this);
        getView().findViewById(R.id.tv_upqr).setOnClickListener(this);

        licenseView = (TextView) getView().findViewById(R.id.tv_license);
        licenseView.setOnClickListener(this);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(licenseView.getText().toString());
        ForegroundColorSpan subCityY = new ForegroundColorSpan(Color.RED);
        // Colors characters 4 through 11 red. The layout text must be at least 12 characters long,
        // or setSpan throws IndexOutOfBoundsException.
        strBuilder.setSpan(subCityY, 4, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        licenseView.setText(strBuilder);
        addUpMoneyView = (TextView) getView().findViewById(R.id.tv_addupmoney);
        withdrawView = (TextView) getView().findViewById(R.id.tv_yiti);
        pendingView = (TextView) getView().findViewById(R.id.tv_weiti);
        clientView.setOnClickListener(this);

        // Both requests are sent at once, and their responses may arrive in either order. Each one
        // writes only its own views.
        loadMemberInfo();
        loadMonthlyEarnings();
    }

    @Override
    public void onClick(View v) {
        // Each listed id opens its own screen, except tv_upqr, which refreshes the QR image over
        // the network in place.
        switch (v.getId()) {
            case R.id.tv_license:
                startActivity(new Intent(context, AgentagreementActivity.class));
                break;
            case R.id.tv_myclient:
                // If the member response has not arrived yet, the extra is null.
                startActivity(new Intent(context, MyClientActivity.class).putExtra("clientnumber", clientNumber));
                break;
            case R.id.tv_download:
                startActivity(new Intent(context, DownEQActivity.class));
                break;
            case R.id.tv_loctaion:
                startActivity(new Intent(context, LocationSettingActivity.class));
                break;
            case R.id.tv_serviceqr:
                startActivity(new Intent(context, CustomerCodeActivity.class));
                break;
            case R.id.tv_upqr:
                updateQrCode();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myearn, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume, so the analytics
        // page visit is paired.
        MobclickAgent.onPageEnd("Fragmentmyearn");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Fragmentmyearn");
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Trace: at the bottom with loadPending false, the flag is set. After 1500 ms the runnable
        // clears it, moves page from 1 to 2 and requests page 2.
        if (hasMore) {
            if (isBottom && !loadPending) {
                // Waits 1.5 seconds, then advances page and requests it. Bottom events that
                // arrive while an increment is already scheduled are ignored.
                loadPending = true;
                // The Handler is tied to the looper of the thread that delivers this scroll
                // callback, and the runnable runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPending = false;
                        // page is advanced before the request, and onFailure in
                        // loadMonthlyEarnings steps it back when that page fails.
                        page++;
                        loadMonthlyEarnings();
                    }
                }, 1500);
            }
        }
    }
}
