/*
 * Shows a user's promotion earnings in two tabs chosen by a radio group: award_flg "1" (rb1, the
 * starting tab) and award_flg "0" (rb2). onCreate binds the views, loads the list for the current
 * tab and the award_flg 0 count, and onResume refreshes the promoter profile and the rotating
 * banner. The banner uses a chain of two requests: the award list is fetched first, then
 * withdrawals are merged with it. Shared state connects the callbacks: awardCount and
 * commissionCount feed updateTotal, awardFlag decides which list replies are applied, and
 * promoterFlag from loadPromoter changes rb2 and where the share button leads.
 */
package com.cyrevik.app.ui.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.NoticeBannerAdapter;
import com.cyrevik.app.domain.Comment;
import com.cyrevik.app.ui.AgreeOnActivity;
import com.cyrevik.app.ui.agent.adapter.PromoterAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.VerticalBannerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpreadHomeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Holds this activity, set in onCreate before initViews and any request, so the anonymous
     * response handlers can build intents and toasts with it.
     */
    private Context context;

    protected PromoterAdapter promoterAdapter;
    public RecyclerView recyclerView;
    /**
     * One list shared with promoterAdapter: it is passed in createAdapter and again through
     * setNewData, so clearing it and notifying the adapter empties the shown rows.
     */
    protected List<JSONObject> items = new ArrayList<>();

    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView typeText;
    private TextView ruleText;
    private IconButton shareButton;
    private IconButton promoteButton;

    private TextView yibiAwardText;
    private TextView yibiCommissionText;
    private TextView yibiTotalText;
    private TextView withdrawText;
    private TextView promotionNumText;
    private TextView promotionYibiText;

    private RadioGroup radioGroup;

    private LinearLayout tipLayout;
    private TextView tipText;
    private TextView descText;
    private LinearLayout awardLayout;
    private LinearLayout commissionLayout;


    private VerticalBannerView banner;
    private NoticeBannerAdapter bannerAdapter;
    /**
     * Award entries from the last successful loadAwardRecords reply. It stays null until then and
     * keeps its old value when a later request fails. loadCashRecords pairs its entries by index
     * with withdrawals.
     */
    JSONArray awardList;
    private TextView tgTichenText;

    /**
     * The counts are strings starting at "0", so updateTotal and the texts have values before any
     * reply arrives. A reply with an empty count leaves the previous value in place.
     */
    private String awardCount = "0";
    private String commissionCount = "0";
    /**
     * The selected tab's award_flg: "1" at start and for rb1, "0" for rb2. List replies whose
     * request type differs from it are dropped.
     */
    private String awardFlag = "1";

    private String fxId;
    private String promotionNum;
    /**
     * Null until loadPromoter succeeds. "0" and "1" pick the role label, and "0" also changes the
     * rb2 tab and the share button target.
     */
    private String promoterFlag;

    private List<Comment> records = new ArrayList<>();

    /**
     * Makes the banner adapter be created and started only once; later record loads pass new data
     * to the existing adapter.
     */
    private boolean bannerStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread);
        context = this;

        // Must run before the requests below, because their callbacks write to the views and the
        // adapter set up here.
        initViews();

        // Matches the initial awardFlag "1", the same pairing that rb1 sets in onCheckedChanged.
        AppConfig.promoterType = "jiangli";
        loadAwardList(awardFlag);
        // Loads the award_flg 0 count whatever the tab, so the total includes it from the start.
        loadAwardSummary();
    }

    /**
     * Appends each object of data to items in order; the caller clears items first when replacing
     * them.
     */
    private void addItems(JSONArray data) {
        for (int i = 0; i < data.size(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            items.add(jsonObject);
        }
    }

    /**
     * Requests share data and, only when code is 0, opens ErCodeActivity with the built link in
     * the url_data extra. Any other code just ends the call, and parse errors are printed.
     */
    private void requestShareQr() {
        RequestParams params = new RequestParams();
        params.put("type", "yrcx_share_copy");
        HttpHelper.get("https://api.service.example/mobile/stor/clickimg", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-empty ACCESS-TOKEN response header replaces the global
                // AppConfig.accessToken before the body is parsed.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String data_str = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(data_str);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String agent_id = UserInfoCache.getInstance(context).getUserInfo("agent_id");
                        // The link is share_url (the fixed host when empty) followed by
                        // "/share/?smid=<fxid>&agent_id=<agent_id>", both read from the user cache
                        // at click time.
                        String shareUrl = data.getString("share_url");
                        shareUrl = (StringUtils.isEmpty(shareUrl) ? "https://web.app.example" : shareUrl) +"/share/"+ "?smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid") + "&agent_id=" + agent_id;
                        context.startActivity(new Intent(context, ErCodeActivity.class).putExtra("url_data", shareUrl));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads fxid into fxId, binds the views, registers this activity as click and tab listener,
     * and attaches an adapter built on items.
     */
    private void initViews() {
        fxId = UserInfoCache.getInstance(this).getUserInfo("fxid");
        avatarView = findViewById(R.id.iv_avatar);

        ruleText = findViewById(R.id.tv_guize);
        nameText = findViewById(R.id.tv_name);
        typeText = findViewById(R.id.tv_type);

        yibiAwardText = findViewById(R.id.tv_ybjl);
        yibiCommissionText = findViewById(R.id.tv_ybtc);
        tipText = findViewById(R.id.tv_tishi);
        yibiTotalText = findViewById(R.id.tv_yball);
        withdrawText = findViewById(R.id.tv_tixian);
        promotionNumText = findViewById(R.id.tv_promotion_num);
        promotionYibiText = findViewById(R.id.tv_promotion_yibi);
        tgTichenText = findViewById(R.id.tv_tgtichen);

        tipLayout = findViewById(R.id.ll_ts);
        awardLayout = findViewById(R.id.ll_jl);
        commissionLayout = findViewById(R.id.ll_tc);

        descText = findViewById(R.id.tv_sm);

        withdrawText.setOnClickListener(this);
        ruleText.setOnClickListener(this);

        shareButton = findViewById(R.id.btn_zhuanfa);
        shareButton.setOnClickListener(this);
        promoteButton = findViewById(R.id.btn_tg);
        promoteButton.setOnClickListener(this);

        radioGroup = findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        banner = findViewById(R.id.banner);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adds a vertical divider with arguments 10 and the divider colour between rows.
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 10, R.color.divider_color));

        promoterAdapter = createAdapter();
        recyclerView.setAdapter(promoterAdapter);
    }

    /**
     * Fetches the list and count for award_flg type. The parameter is final so the handler can
     * compare it with awardFlag when the reply arrives.
     */
    private void loadAwardList(final String type) {
        RequestParams params = new RequestParams();
        params.put("member_id",UserInfoCache.getInstance(context).getUserInfo("fxid") );
        params.put("award_flg",type);
        HttpHelper.get("https://api.service.example/mobile/mark/awardlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data_str = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(data_str);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0){
                        // Drops stale replies. If the user switches from rb1 to rb2 before an
                        // award_flg "1" reply arrives, awardFlag is now "0" and the reply is
                        // ignored instead of filling the rb2 tab.
                        if (!type.equals(awardFlag)) return;
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        String count = data.getString("count");
                        // After the check above awardFlag equals type, so the branch is chosen by
                        // the request's own flag.
                        if ("0".equals(awardFlag)){
                            // A non-empty count shows the rb2 layout and stores the count. An
                            // empty count shows the tip layout and keeps the previous
                            // commissionCount.
                            if (!StringUtils.isEmpty(count)){
                                tipLayout.setVisibility(View.GONE);
                                commissionLayout.setVisibility(View.VISIBLE);
                                commissionCount = count;
                            } else {
                                tipLayout.setVisibility(View.VISIBLE);
                                commissionLayout.setVisibility(View.GONE);
                            }
                            // For count "2500" the text is "2500个=", then what BigDecimalUtils.div
                            // returns for ("2500", "1000", 2), then "元".
                            yibiCommissionText.setText(commissionCount + "个=" + BigDecimalUtils.div(commissionCount, "1000", 2) + "元");
                            tgTichenText.setText(commissionCount+"亿币=" + BigDecimalUtils.div(commissionCount, "1000", 2) + "元");
                        }else if ("1".equals(awardFlag)){
                            if (!StringUtils.isEmpty(count)){
                                awardCount = count;
                                awardLayout.setVisibility(View.VISIBLE);
                                tipLayout.setVisibility(View.GONE);
                            } else {
                                awardLayout.setVisibility(View.GONE);
                                tipLayout.setVisibility(View.VISIBLE);
                            }
                            yibiAwardText.setText(awardCount + "个=" + BigDecimalUtils.div(awardCount, "1000", 2) + "元");
                            // promotionNum comes from loadPromoter and is still null if that reply
                            // has not arrived; the text then keeps its current value.
                            if (!StringUtils.isEmpty(promotionNum))
                                promotionNumText.setText("推广：" + promotionNum + "人");
                            promotionYibiText.setText("奖励：" + awardCount + "亿币=" + BigDecimalUtils.div(awardCount, "1000", 2) + "元");
                            // Only this branch refreshes the total here; the award_flg 0 count
                            // reaches the total through loadAwardSummary.
                            updateTotal();
                        }

                        // An empty or missing list leaves items as they are and only calls
                        // loadMoreEnd; onCheckedChanged has already cleared them on a tab switch.
                        // A non-empty list replaces items wholesale.
                        if (list == null || list.size() == 0){
                            promoterAdapter.loadMoreEnd(false);
                        }else {
                            items.clear();
                            addItems(list);
                            promoterAdapter.setNewData(items);
                        }

                    }else if (code == 1001){
                        // Code 1001 calls DeviceTokenUtils.gettoken and changes no views.
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the new adapter in the field as well as returning it, so the field is set even before
     * initViews assigns the result.
     */
    private PromoterAdapter createAdapter(){
        promoterAdapter = new PromoterAdapter(items);
        return promoterAdapter;
    }

    /**
     * Loads the nickname, avatar, promotion_num and promoter flag for the fxid member. It runs on
     * every onResume.
     */
    private void loadPromoter() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        HttpHelper.get("https://api.service.example/mobile/mark/promoter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("获取推广员信息失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String data_str = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(data_str);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        nameText.setText(data.getString("member_nickname"));
                        avatarView.setImageURI(data.getString("member_avatar"));
                        // Saved so that loadAwardList can write the same count when the rb1 tab
                        // reloads.
                        promotionNum = data.getString("promotion_num");
                        promoterFlag = data.getString("promoter");
                        // Unlike loadAwardList, this writes the text even when promotion_num is
                        // missing.
                        promotionNumText.setText("推广："+promotionNum+"人");
                        // Promoter values other than "0" and "1" leave typeText unchanged.
                        if ("0".equals(promoterFlag)){
                            typeText.setText("推广员");
                        }
                        else if("1".equals(promoterFlag)){
                            typeText.setText("推广经理");
                        }
                    }else if (code == 1001){
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always requests award_flg 0 as an integer and uses only the returned count; the current tab
     * does not matter.
     */
    private void loadAwardSummary() {
        RequestParams params = new RequestParams();
        params.put("member_id", UserInfoCache.getInstance(context).getUserInfo("fxid"));
        params.put("award_flg", 0);
        HttpHelper.get("https://api.service.example/mobile/mark/awardlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data_str = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(data_str);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0){
                        JSONObject data = jsonObject.getJSONObject("data");
                        data.getJSONArray("list");
                        String count = data.getString("count");
                        if (!StringUtils.isEmpty(count)){
                            commissionCount = count;
                        }
                        yibiCommissionText.setText(commissionCount + "个=" + BigDecimalUtils.div(commissionCount, "1000", 2) + "元");
                        tgTichenText.setText(commissionCount+"亿币=" + BigDecimalUtils.div(commissionCount, "1000", 2) + "元");
                        // Recomputes the total with the current awardCount, which is "0" or the
                        // last rb1 reply's count.
                        updateTotal();
                    }else if (code == 1001){
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First step of the banner chain. It stores the award list, then calls loadCashRecords whether
     * the request fails, returns another code or throws, so the banner still gets withdrawals.
     */
    private void loadAwardRecords() {
        RequestParams params = new RequestParams();
        params.put("award_flg", "1");
        HttpHelper.get("https://api.service.example/mobile/mark/awardlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
                loadCashRecords();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        awardList = data.getJSONArray("list");
                        loadCashRecords();
                    } else {
                        loadCashRecords();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadCashRecords();
                }
            }
        });
    }

    /**
     * Builds banner records from the withdrawal list interleaved with awardList. It runs after
     * loadAwardRecords so that awardList is filled whenever that request succeeded.
     */
    private void loadCashRecords() {
        RequestParams requestParams = new RequestParams();
        HttpHelper.get("https://api.service.example/mobile/mark/cashlist", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    JSONArray cashJsonArray = jsonObject.getJSONArray("data");
                    if (cashJsonArray != null && cashJsonArray.size() != 0) {
                        // records is cleared only when a non-empty list arrives, so an empty reply
                        // keeps the banner's previous content.
                        records.clear();
                        // Interleave each withdrawal with the award record at the same index
                        for (int i = 0; i < cashJsonArray.size(); i++) {
                            JSONObject cashIndexObject = cashJsonArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setName(cashIndexObject.getString("member_name"));
                            comment.setTime(cashIndexObject.getString("addtime"));
                            // withdraw_amount goes through BigDecimalUtils.div with "1000" and
                            // scale 0.
                            comment.setText("成功提现" + BigDecimalUtils.div(cashIndexObject.getString("withdraw_amount"), "1000", 0) + "元");
                            records.add(comment);
                            // If awardList is null or shorter, the lookup throws and the catch
                            // skips only that award entry. For example, 3 withdrawals and 2 awards
                            // give cash0, award0, cash1, award1, cash2.
                            try {
                                JSONObject awardIndexObject = awardList.getJSONObject(i);
                                Comment awardComment = new Comment();
                                awardComment.setName(awardIndexObject.getString("member_name"));
                                awardComment.setTime(awardIndexObject.getString("award_time"));
                                awardComment.setText("获得推广奖励" + awardIndexObject.getString("award") + "亿币");
                                records.add(awardComment);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                    // records is rebuilt from each non-empty result, and the whole list goes to
                    // the banner.
                    if( records.size() != 0){
                        // The first non-empty result creates the adapter and starts the banner.
                        // Later results from onResume reuse that adapter through setData.
                        if (!bannerStarted){
                            bannerAdapter = new NoticeBannerAdapter(context, records);
                            banner.setAdapter(bannerAdapter);
                            banner.start();
                            bannerStarted = true;
                        } else {
                            bannerAdapter.setData(records);
                        }
                    }

                }
            }
        });
    }

    /**
     * Adds the two string counts with BigDecimalUtils.add and shows the sum and its conversion. It
     * is called after either count changes.
     */
    private void updateTotal(){
        String total = BigDecimalUtils.add(awardCount,commissionCount);
        yibiTotalText.setText(total + "个="+BigDecimalUtils.div(total,"1000",2)+"元");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                awardFlag = "1";
                AppConfig.promoterType = "jiangli";
                commissionLayout.setVisibility(View.GONE);
                items.clear();
                promoterAdapter.notifyDataSetChanged();
                loadAwardList(awardFlag);
                tipText.setText("温馨提示：\n1.转发每个新用户阅读奖励200个亿币=0.20元\n2.一元提现，提现秒到，转发越多赚得越多");
                shareButton.setText("转发赚钱");
                break;
            case R.id.rb2:
                awardFlag = "0";
                AppConfig.promoterType = "ticheng";
                awardLayout.setVisibility(View.GONE);
                items.clear();
                promoterAdapter.notifyDataSetChanged();
                // When promoterFlag is "0" no list is requested and the tip area invites joining.
                // Any other value, including null before loadPromoter answers, loads the award_flg
                // "0" list.
                if ("0".equals(promoterFlag)) {
                    tipLayout.setVisibility(View.VISIBLE);
                    descText.setText("您还不是推广经理，暂无提成收益");
                    shareButton.setText("加入推广经理");
                    tipText.setText("加入推广经理三大优势：\n1、转发每个新用户阅读奖励200个亿币=0.20元 \n2、你的每个用户转发阅读再奖励200个亿币=0.20元提成\n3、推广用户越多，让用户转发带给你的提成收益越多");
                }
                else {
                    shareButton.setText("转发赚钱");
                    descText.setText("您还未获得推广提成，快去转发赚钱");
                    loadAwardList(awardFlag);
                    tipText.setText("温馨提示：\n1、你的每个用户转发新用户阅读，您的200个亿币=0.20元提成\n2、推广用户越多，带给你的提成收益越多");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tixian:
                startActivity(new Intent(context, SpreadTixianActivity.class));
                break;
            case R.id.tv_guize:
                startActivity(new Intent(context, AgreeOnActivity.class).putExtra("id", "902"));
                break;
            case R.id.btn_zhuanfa:
                // The share button opens SpreadManager only on rb2 with promoterFlag "0", which
                // matches the label set for that case in onCheckedChanged. Otherwise it opens
                // SpreadSharedActivity.
                if ("0".equals(awardFlag) && "0".equals(promoterFlag)){
                    startActivity(new Intent(context,SpreadManager.class));
                }else {
                    startActivity(new Intent(context, SpreadSharedActivity.class));
                }
                break;
            case R.id.btn_tg:
                // The isFastClick check ignores rapid repeat taps, so one tap sends one share
                // request.
                if (!StringUtils.isFastClick())
                    requestShareQr();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, such as after the withdraw screen, so
        // the profile and banner refresh. The tab list and the award_flg 0 count load only in
        // onCreate or on a tab switch.
        loadPromoter();
        loadAwardRecords();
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
