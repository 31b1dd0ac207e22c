/*
 * Shows an agent's earnings header and, below it, one of three lists chosen by a radio group:
 * client transactions, withdrawal records or rewards. All three lists share orderList and a single
 * adapter, with pull-to-refresh and paged load-more. The selected tab lives in
 * AppConfig.currentTab as "client", "tixian" or "jiangli", and onRefresh, onLoadMoreRequested and
 * onCheckedChanged dispatch on that value. Each loader sends a GET through HttpHelper to a URL
 * that EncryptUtils builds from unionId and a page number. The listGeneration counter lets a newer
 * first-page request cause older responses to be dropped. Row buttons delete an entry or open its
 * detail screen, and the withdraw button leads through attestation and openid checks to a dialog
 * that validates an amount and posts it.
 */
package com.cyrevik.app.ui.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.cyrevik.app.R;
import com.cyrevik.app.dialog.WithdrawDialog;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.AuthorizeActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.agent.adapter.ClientJiaoyiAdapter;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 客户交易
 */
public class Fragmentmanagement extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * Found in onActivityCreated; the load-more listener and the delayed load-more task are both
     * bound to this view.
     */
    public RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter at construction and again on each setNewData, so loaders
     * clear and append it in place and row positions from the adapter index it directly.
     */
    protected List<JSONObject> orderList = new ArrayList<>();
    protected ClientJiaoyiAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the cached "unionid" entry; every loader, delete and withdraw sends no request at
     * all while it is empty.
     */
    private String unionId;
    /**
     * Overwritten by each request method just before its call, so it only holds the most recently
     * built URL.
     */
    private String requestUrl;

    private int pageSize = 10;
    private int maxPageSize = 10;
    /**
     * One-based page of the current tab: refresh and tab changes reset it to 1, load-more raises
     * it, and a failed later page lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Raised whenever a page-1 request starts; responses carrying an older value are ignored.
     */
    private int listGeneration;
    /**
     * A non-empty client or withdrawal page sets it true; an empty page or any successful reward
     * response sets it false, and load-more then only shows the end footer.
     */
    private Boolean hasMore = true;
    /**
     * A new dialog is created on every open, and submitWithdraw's success handler dismisses
     * whichever one was created last.
     */
    private WithdrawDialog withdrawDialog;

    private RelativeLayout agentLayout;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView totalIncomeView;
    private TextView withdrawnView;
    private TextView pendingView;
    /**
     * Cached "weimount" string; the withdraw dialog compares each entered amount against it as the
     * ceiling.
     */
    private String availableAmount;
    /**
     * Set from getActivity() in onActivityCreated; toasts, intents and cache lookups in the
     * network callbacks all use it.
     */
    private Context context;
    private RadioGroup radioGroup;

    /**
     * Must run after the adapter exists; position is used directly as an index into orderList,
     * which stays aligned with the adapter because both share the list.
     */
    private void initChildClickListener(){
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                JSONObject object = orderList.get(position);
                switch (view.getId()){
                    case R.id.tv_delete://删除
                        // Rows whose goods_name is "cabs_yrcx" are deleted by a GET to one of four
                        // fixed endpoints picked by cates (6, 7, 1 or 3), and any other cates
                        // value sends nothing; all other rows go through delete() with goods_id
                        // and info_type.
                        String order_name = object.getString("goods_name");
                        String order_id1 = object.getString("goods_id");
                        String cate = object.getString("cates");
                        if ("cabs_yrcx".equals(order_name)){
                            if ("6".equals(cate)){
                                requestDelete(order_id1,"https://cabs.agentapp.example/callback/info/delcfg",position);
                            }else if ("7".equals(cate)){
                                requestDelete(order_id1,"https://cabs.agentapp.example/callback/info/delgfc",position);

                            }else  if ("1".equals(cate)){
                                requestDelete(order_id1,"https://cabs.agentapp.example/callback/info/delpfc",position);

                            }else  if ("3".equals(cate)){
                                requestDelete(order_id1,"https://cabs.agentapp.example/callback/info/deledc",position);
                            }
                        }else {
                            delete(object.getString("goods_id"),object.getString("info_type"),position);

                        }
                        break;
                    case R.id.tv_share:
                        // Integer.valueOf throws NumberFormatException when info_type is absent or
                        // not an integer; a numeric type outside 1 to 4 matches no case and does
                        // nothing.
                        switch (Integer.valueOf(object.getString("info_type"))){
                            case 1:
                                context.startActivity(new Intent(context,AdverDetailActivity2.class)
                                        .putExtra("id",object.getString("goods_id"))
                                        .putExtra("info_type","1"));
                                break;
                            case 2:
                                String order_name1 = object.getString("goods_name");
                                String order_id2 = object.getString("goods_id");
                                String cate1 = object.getString("cates");
                                // Uses the same goods_name and cates codes as the delete branch,
                                // so a row opens the carpool screen that matches the endpoint its
                                // delete would call; other type-2 rows open CarDetailActivity.
                                if ("cabs_yrcx".equals(order_name1)){
                                    if ("6".equals(cate1)){
                                        startActivity(new Intent(context, CarForGoodsDetail.class).putExtra("id",order_id2));
                                    }else if ("7".equals(cate1)){
                                        startActivity(new Intent(context, GoodsForCarDetail.class).putExtra("id",order_id2));
                                    }else  if ("1".equals(cate1)){
                                        startActivity(new Intent(context, PersonForCarDetailActivity.class).putExtra("id",order_id2));
                                    }else  if ("3".equals(cate1)){
                                        startActivity(new Intent(context, EveryDayDetailActivity.class).putExtra("id",order_id2));
                                    }
                                }else {
                                    context.startActivity(new Intent(context,CarDetailActivity.class)
                                            .putExtra("id",object.getString("goods_id"))
                                            .putExtra("info_type","2"));
                                }
                                break;
                            case 3:
                                context.startActivity(new Intent(context,SecondInfoActivity2.class)
                                        .putExtra("id",object.getString("goods_id"))
                                        .putExtra("info_type","3"));
                                break;
                            case 4:
                                context.startActivity(new Intent(context,GeneralDetailActivity2.class)
                                        .putExtra("id",object.getString("goods_id"))
                                        .putExtra("info_type","4"));
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Appends elements in server order; for example, ten rows added to ten existing rows gives
     * twenty. It only stops the refresh spinner, so callers follow it with setNewData or
     * notifyDataSetChanged.
     */
    private void addOrders(JSONArray orders) {
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order =  orders.getJSONObject(i);
            orderList.add(order);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Posts the amount with client_type "android". On code 200 the returned current and withdrawn
     * totals are written both to the cache and to the header, so the next dialog reads the new
     * ceiling; code -2 opens AuthorizeActivity and any other code shows the server's msg.
     */
    private void submitWithdraw(String money) {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            requestUrl = EncryptUtils.encrypts("https://wxapi.agentapp.example/v1/agent-withdraw", unionId);
            params.put("money",money);
            params.put("client_type", "android");
            HttpHelper.post(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                      Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    // Decodes with the platform default charset before handing the text to
                    // fastjson.
                    String responseText = new String(responseBytes);

                    try {
                        JSONObject obj = JSON.parseObject(responseText);
                        int code = obj.getIntValue("code");
                        if (code == 200) {
                            // The dialog is dismissed before datas is read, so a reply without
                            // datas still closes it, and the resulting exception is only printed.
                            withdrawDialog.dismiss();
                            JSONObject data = obj.getJSONObject("datas");
                            String currAmount = data.getString("current_amounts");
                            String allAmount = data.getString("withdraw_amounts");
                            if (!StringUtils.isEmpty(currAmount)) {
                                UserInfoCache.getInstance(context).setUserInfo("weimount", currAmount);
                                pendingView.setText(currAmount + "元");
                            }
                            if (!StringUtils.isEmpty(allAmount)) {
                                UserInfoCache.getInstance(context).setUserInfo("yimount", allAmount);
                                withdrawnView.setText(allAmount + "元");
                            }
                            ToastUtils.showShort(context, "提现成功");
                        } else if(code == -2){
                            startActivity(new Intent(context,AuthorizeActivity.class));
                        } else {
                            ToastUtils.showShort(context, obj.getString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }

    }


    /**
     * Carpool delete: success here means code 0, not the 200 that delete() expects. The position
     * is captured at click time, and a network failure leaves the row in place without any
     * message.
     */
    private void requestDelete(String id, String url, final int posiotn){
        RequestParams params = new RequestParams();
        params.put("info_id",id);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // Any non-empty ACCESS-TOKEN response header replaces AppConfig.accessToken before
                // the body is parsed, even when the body later fails to parse.
                for (Header header: headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String responseText = new String(responseBytes);
                try {
                    JSONObject obj = JSON.parseObject(responseText);
                    int code = obj.getIntValue("code");
                    if (code == 0) {
                        // Removes the row through the adapter, whose data is orderList, and then
                        // redraws the whole list.
                        adapter.remove(posiotn);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assigns the field as well as returning it; onActivityCreated then stores the same instance
     * again.
     */
    private ClientJiaoyiAdapter createAdapter() {
        adapter = new ClientJiaoyiAdapter(orderList);
        return adapter;
    }



    /**
     * Fetches page pageIndex of client transactions. Page and generation are copied into finals so
     * the callbacks judge the response by the request's own values, not by fields that may have
     * changed meanwhile.
     */
    private void loadClientData() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            requestUrl = EncryptUtils.encryptfx("https://wxapi.agentapp.example/v1/agent-client-transaction", unionId, pageIndex);
            // Only a first page starts a new list. Later pages reuse the generation of the page 1
            // that began it, so their replies are still accepted.
            if (pageIndex == 1) {
                listGeneration++;
            }
            final int requestPage = pageIndex;
            final int requestGeneration = listGeneration;
            HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                      Throwable error) {
                    // The page is stepped back only when the failed request is still the latest
                    // for the same list; for example, page 3 failing while pageIndex is 3 leaves
                    // it at 2, so the next load-more asks for page 3 again.
                    if (requestGeneration == listGeneration && requestPage > 1 && requestPage == pageIndex) pageIndex--;
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    // Example: a refresh raises the generation from 3 to 4, so a page-2 reply from
                    // generation 3 that arrives later is dropped here and is not appended to the
                    // new list.
                    if (requestGeneration != listGeneration) {
                        return;
                    }
                    String responseText = new String(responseBytes);
                    try {
                        JSONObject obj = JSON.parseObject(responseText);
                        int code = obj.getIntValue("code");

                        if (code == 200) {
                            JSONArray msgs = obj.getJSONArray("datas");
                            if (msgs != null && msgs.size() != 0) {
                                hasMore = true;
                                // A first page replaces the list contents through setNewData,
                                // while a later page appends and only redraws.
                                if(requestPage == 1) {
                                    orderList.clear();
                                    addOrders(msgs);
                                    adapter.setNewData(orderList);
                                } else {
                                    addOrders(msgs);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page 1 shows an empty list. An empty later page shows
                                // the adapter's end footer through loadMoreEnd(false). A non-200
                                // code steps pageIndex back so the page is asked for again.
                                hasMore = false;
                                if(requestPage == 1) {
                                    orderList.clear();
                                    adapter.setNewData(orderList);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        } else if (pageIndex > 1) {
                            pageIndex--;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }
    /**
     * Fetches the reward list as a single page 1 only. It always raises the generation, so any
     * pending client or withdrawal reply is dropped. Every successful reply sets hasMore false, so
     * load-more never asks for more rewards.
     */
    private void loadRewardData() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            requestUrl = EncryptUtils.encryptfx("https://wxapi.agentapp.example/v1/agent-system-money", unionId, 1);
            listGeneration++;
            final int requestGeneration = listGeneration;
            HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                      Throwable error) {
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    if (requestGeneration != listGeneration) {
                        return;
                    }
                    String responseText = new String(responseBytes);
                    try {
                        JSONObject obj = JSON.parseObject(responseText);
                        int code = obj.getIntValue("code");

                        if (code == 200) {
                            JSONArray msgs = obj.getJSONArray("datas");
                            // Branches on the pageIndex field rather than a copied value; the tab
                            // switch and refresh set it to 1 before calling this method.
                            if (msgs==null || msgs.size() == 0) {
                                hasMore = false;
                                if(pageIndex == 1) {
                                    orderList.clear();
                                    adapter.setNewData(orderList);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            } else {
                                // A non-empty reward list is shown only while pageIndex is 1,
                                // followed at once by the end footer, since nothing more will be
                                // loaded.
                                hasMore = false;
                                if(pageIndex == 1) {
                                    orderList.clear();
                                    addOrders(msgs);
                                    adapter.setNewData(orderList);
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        } else {
                                // A non-200 reply is expected to carry datas.error; when datas is
                                // missing, the exception is printed in the catch below and no
                                // toast appears.
                                JSONObject datas = obj.getJSONObject("datas");
                                String error = datas.getString("error");
                                ToastUtils.showShort(context,error);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        }

    }
    /**
     * Deletes a non-carpool entry by POSTing info_id and info_type. Code 200 removes the row at
     * the position captured at click, any other code is silent, and a network failure shows a
     * failure toast.
     */
    private void delete(String id, String type,final int posiotn){
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            requestUrl = EncryptUtils.encrypts("https://wxapi.agentapp.example/v1/agent-client-info-del", unionId);
            params.put("info_id",id);
            params.put("info_type",type);
            HttpHelper.post(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                    ToastUtils.showShort(context,"删除失败！");

                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    String responseText = new String(responseBytes);
                    try {
                        JSONObject obj = JSON.parseObject(responseText);
                        int code = obj.getIntValue("code");
                        if (200 == code) {
                            ToastUtils.showShort(context,"删除信息成功！");
                            adapter.remove(posiotn);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Mirrors loadClientData for withdrawal records, using the same generation and page
     * bookkeeping; it differs only in that a non-200 reply also shows datas.error as a toast.
     */
    private void loadWithdrawData() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            requestUrl = EncryptUtils.encryptfx("https://wxapi.agentapp.example/v1/agent-withdraw-deposit", unionId, pageIndex);
            if (pageIndex == 1) {
                listGeneration++;
            }
            final int requestPage = pageIndex;
            final int requestGeneration = listGeneration;
            HttpHelper.get(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
                                      Throwable error) {
                    // Same rule as the client loader: only the latest request of the current list
                    // lowers the page, and a failed first page leaves it unchanged.
                    if (requestGeneration == listGeneration && requestPage > 1 && requestPage == pageIndex) pageIndex--;
                    ToastUtils.showShort(context, "服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    if (requestGeneration != listGeneration) {
                        return;
                    }
                    String responseText = new String(responseBytes);
                    try {
                        JSONObject obj = JSON.parseObject(responseText);
                        int code = obj.getIntValue("code");

                        if (code == 200) {
                            JSONArray msgs = obj.getJSONArray("datas");
                            if (msgs != null && msgs.size() != 0) {
                                hasMore = true;
                                if(requestPage == 1) {
                                    orderList.clear();
                                    addOrders(msgs);
                                    adapter.setNewData(orderList);
                                } else {
                                    addOrders(msgs);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                hasMore = false;
                                if(requestPage == 1) {
                                    orderList.clear();
                                    adapter.setNewData(orderList);
                                } else {
                                    adapter.loadMoreEnd(false);
                                }
                            }
                        } else {
                            // Steps back from the current pageIndex field before the error text is
                            // read, so the page is lowered even when reading the error fails.
                            if (pageIndex > 1) pageIndex--;
                            // Runtime exceptions raised in this block, such as a missing datas
                            // object leaving datas null, are caught below like the other loaders.
                            JSONObject datas = obj.getJSONObject("datas");
                            String error = datas.getString("error");
                            ToastUtils.showShort(context,error);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }
    /**
     * Reads "weimount" again on every open so the ceiling reflects any later cache writes. The
     * left button only closes the dialog; the right button validates the amount and submits it.
     */
    private void showWithdrawDialog(){
        availableAmount = UserInfoCache.getInstance(context).getUserInfo("weimount");
        withdrawDialog = new WithdrawDialog(getActivity(),true,true);
        withdrawDialog.show();
        withdrawDialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawDialog.dismiss();
            }
        });
        withdrawDialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Examples with availableAmount "80": "50" passes 1 ≤ 50 ≤ 100 and 50 ≤ 80, so it
                // is submitted; "0.5" and "150" fail the range checks with the dialog left open;
                // "90" passes the range but exceeds 80, so the dialog is closed after a toast.
                String money = withdrawDialog.getMoney();
                if(!StringUtils.isEmpty(money)){
                    // A non-numeric entry makes Float.valueOf throw NumberFormatException, so it is
                    // rejected here before the range checks.
                    try {
                        Float.valueOf(money);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请输入不能少于1元提现金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Float.valueOf(money) < Float.valueOf("1")) {//当提现金额少于1元
                        Toast.makeText(getActivity(), "提现金额不能少于1元", Toast.LENGTH_SHORT).show();
                    }else if (Float.valueOf(money) > Float.valueOf("100")) {//当提现金额大于100元
                        Toast.makeText(getActivity(), "提现金额不能大于100元", Toast.LENGTH_SHORT).show();
                    }else {
                        if (Float.valueOf(money) <= Float.valueOf(availableAmount)) {//如果提的金额少于或等于当前用户的收入金额
                            submitWithdraw(money);
                        }else if (Float.valueOf(money) > Float.valueOf(availableAmount)) {//提的金额大于用户的可收入金额

                            Toast.makeText(getActivity(), "提现金额不足", Toast.LENGTH_SHORT).show();
                            withdrawDialog.dismiss();
                        }
                    }
                }else {
                    Toast.makeText(getActivity(), "请输入不能少于1元提现金额", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Order matters here: context and unionId must be set before any loader runs, and the adapter
     * must exist before the first load and before initChildClickListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Resets the shared tab to "client" so that refresh and load-more dispatch to the same
        // list that the first load below fills.
        AppConfig.currentTab = "client";
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        radioGroup = (RadioGroup) getView().findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        getView().findViewById(R.id.tv_tixian).setOnClickListener(this);
        getView().findViewById(R.id.tv_info).setOnClickListener(this);
        avatarView = (SimpleDraweeView) getView().findViewById(R.id.iv_avatar);
        nameView = (TextView) getView().findViewById(R.id.tv_name);
        totalIncomeView = (TextView) getView().findViewById(R.id.tv_totalsy);
        withdrawnView = (TextView) getView().findViewById(R.id.tv_totatx);
        pendingView = (TextView) getView().findViewById(R.id.tv_wtx);
        agentLayout = (RelativeLayout) getView().findViewById(R.id.rl_agent);

        // Only a cached agent_id of "0" shows the agent layout; any other value hides it.
        if (UserInfoCache.getInstance(context).getUserInfo("agent_id").equals("0")){
            agentLayout.setVisibility(View.VISIBLE);
        }else {
            agentLayout.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // Vertical divider of height 15 in the divider_color resource, placed between rows.
        RecycleViewDivider dividerItemDecoration =
                new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15,
                        R.color.divider_color);
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = createAdapter();
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        String imgUri = UserInfoCache.getInstance(context).getUserInfo("member_avatar");
        String userName = UserInfoCache.getInstance(context).getUserInfo("member_nickname");
        String addallmount = UserInfoCache.getInstance(context).getUserInfo("addallmount");
        String yimount = UserInfoCache.getInstance(context).getUserInfo("yimount");
        // The cached "weimount" value is shown as the pending amount; the withdraw dialog reads it
        // again as its ceiling, since FragmentMyEarn may write it only after this runs.
        availableAmount = UserInfoCache.getInstance(context).getUserInfo("weimount");
        // Each header field is set only when its cached value is non-empty, so the layout's
        // defaults stay in place otherwise.
        if (!StringUtils.isEmpty(imgUri))
            avatarView.setImageURI(imgUri);
        if (!StringUtils.isEmpty(userName))
            nameView.setText(userName);
        if (!StringUtils.isEmpty(addallmount))
            totalIncomeView.setText(addallmount+"元");
        if (!StringUtils.isEmpty(yimount))
            withdrawnView.setText(yimount+"元");
        if (!StringUtils.isEmpty(availableAmount))
            pendingView.setText(availableAmount+"元");

        // Loads page 1 of the client tab, which raises listGeneration to 1.
        loadClientData();
        initChildClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the views inside are looked up later through
        // getView() in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_management, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Disables pull-to-refresh during the 2-second delay so a refresh cannot reset pageIndex while
     * a page is being chosen. With more data it raises pageIndex (for example 2 to 3) and fetches
     * for the client or tixian tab; the jiangli tab gets no request.
     */
    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasMore) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageIndex++;
                    if (AppConfig.currentTab.equals("client")) {
                        loadClientData();
                    } else if (!AppConfig.currentTab.equals("jiangli") && AppConfig.currentTab.equals("tixian")) {
                        loadWithdrawData();
                    }

                    // Called right after the request is started, not when it returns; the
                    // response's own branches decide whether the end footer appears.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Disables load-more, then after 1 second resets to page 1 and reloads whichever tab is
     * current. The spinner is stopped as soon as the request starts, and addOrders stops it again
     * when data arrives.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                if (AppConfig.currentTab.equals("client")) {
                    loadClientData();
                } else if(AppConfig.currentTab.equals("jiangli")){
                    loadRewardData();
                }else if(AppConfig.currentTab.equals("tixian")){
                    loadWithdrawData();
                }
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * pendingView is checked first, and since it is only set after context in onActivityCreated,
     * context is non-null whenever the cache is read.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On a first visit FragmentMyEarn caches "weimount" only after onActivityCreated ran, so
        // the pending amount is shown again when this tab is shown.
        if (isVisibleToUser && pendingView != null && !StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("weimount")))
            pendingView.setText(UserInfoCache.getInstance(context).getUserInfo("weimount") + "元");
    }

    /**
     * Each tab sets the shared tab name and page 1 before loading; the first-page load raises
     * listGeneration, so replies still pending from the previous tab are dropped. Unknown ids are
     * ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb1:
                AppConfig.currentTab = "client";
                pageIndex = 1;
                loadClientData();
                break;
            case R.id.rb2:
                AppConfig.currentTab = "tixian";
                pageIndex = 1;
                loadWithdrawData();
                break;
            case R.id.rb3:
                AppConfig.currentTab = "jiangli";
                pageIndex = 1;
                loadRewardData();
                break;
        }

    }

    /**
     * Withdraw button: attested users ("1") with no cached openid go to AuthorizeActivity and
     * those with one get the dialog; everyone else is sent to TixianInfomationActivity, which the
     * info button opens unconditionally.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.tv_tixian:
                String openid = UserInfoCache.getInstance(context).getUserInfo("openid");
                if ("1".equals(UserInfoCache.getInstance(context).getUserInfo("is_attestation"))){
                    if (StringUtils.isEmpty(openid)){
                        startActivity(new Intent(context,AuthorizeActivity.class));
                    }else {
                        showWithdrawDialog();
                    }
                }else {
                    startActivity(new Intent(context, TixianInfomationActivity.class));
                }
                break;
            case R.id.tv_info:
                startActivity(new Intent(context, TixianInfomationActivity.class));
                break;
        }
    }

}
