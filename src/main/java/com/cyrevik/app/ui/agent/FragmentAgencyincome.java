/*
 * Shows an agent's earnings screen: a header of totals and a paged list that switches between
 * three earnings lists through a radio group. The totals are fetched on every resume. The list is
 * fetched page by page using the shared pageNo, the static AppConfig.incomeType (which list is
 * active) and listGeneration (which page-1 load current responses belong to). The radio group,
 * pull-to-refresh and the adapter's load-more callback all reset or advance pageNo and call one of
 * the three list loaders, whose callbacks fill dataList. onActivityCreated must run first, because
 * it binds the views, reads the unionid and creates the adapter that every callback uses.
 */
package com.cyrevik.app.ui.agent;

import android.content.Context;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.agent.adapter.MsgAdapter;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Desc: 代理商中心-我的收益
 */

public class FragmentAgencyincome extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, BaseQuickAdapter.RequestLoadMoreListener {

    private TextView agentCountView;
    private TextView totalPriceView;
    private TextView monthPriceView;
    private TextView dayPriceView;
    private RadioGroup radioGroup;
    //RecyclerView

    public RecyclerView recyclerView;
    //SwipeRefreshLayout
    private SwipeRefreshLayout swipeRefreshLayout;
    private String url;
    //Adapter
    protected MsgAdapter adapter;
    /**
     * Rows of the active list only: a page-1 response clears it before adding, and later pages
     * append to it.
     */
    protected List<JSONObject> dataList = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Load more only advances a page when the adapter already holds at least this many rows; with
     * 7 rows it ends load more instead of requesting page 2.
     */
    private int loadMoreThreshold = 10;
    /**
     * 1-based page of the active list. Tab changes and refresh reset it to 1, load more increments
     * it, and a failed later page is rolled back by rollBackPage.
     */
    private int pageNo = 1;
    /**
     * Incremented by every page-1 request. Each callback captures the value at request time, and
     * onSuccess drops a response if another page-1 load has started since, so a late reply for the
     * previous tab cannot overwrite the new one.
     */
    private int listGeneration;
    private Context context;

    private String unionId;

    /**
     * Builds the adapter on dataList itself, so the later edits to dataList are what
     * notifyDataSetChanged shows; it also stores the adapter in the field.
     */
    private MsgAdapter createAdapter() {

        return adapter = new MsgAdapter(dataList);
    }

    /**
     * Appends the rows in response order and stops the refresh spinner; the loaders call it only
     * for a non-empty array.
     */
    private void addItems(JSONArray datas) {
        for (int i = 0; i < datas.size(); i++) {
            JSONObject data = datas.getJSONObject(i);
            dataList.add(data);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Undoes the increment from load more when that page's request fails. Example: pageNo is 2 and
     * the page-2 request fails, so pageNo returns to 1 and the next load more asks for page 2
     * again. A page-1 failure, a newer generation, or a pageNo that has already moved on leaves
     * pageNo untouched.
     */
    private void rollBackPage(int requestPage, int requestGeneration) {
        if (requestGeneration == listGeneration && requestPage > 1 && requestPage == pageNo) {
            pageNo--;
        }
    }

    /**
     * Fills the four header views from the "datas" object. Only code 200 updates them. Any
     * exception, including a missing "datas" object, is caught and printed, leaving the previous
     * text in place.
     */
    private void loadTotals(){
        RequestParams params = new RequestParams();
        if (!"".equals(unionId)) {
            url = EncryptUtils.encrypt("https://wxapi.app.example/v1/agent-fazhanshouyi-total", unionId);
        }
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONObject info = jsonObject.getJSONObject("datas");
                        agentCountView.setText("发展代理商：" + info.getString("myagent_count"));
                        totalPriceView.setText(info.getString("total_price") + "元");
                        monthPriceView.setText(info.getString("month_price") + "元");
                        dayPriceView.setText(info.getString("day_price") + "元");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    };

    /**
     * Requests the current pageNo of the income list and merges it into dataList. The list is
     * tagged with the incomeType "shouyi" that load more and refresh dispatch on.
     */
    private void loadIncomeList() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(unionId)) {
            url = EncryptUtils.encryptfx("https://wxapi.app.example/v1/agent-shouyi-list", unionId, pageNo);
        }
        // Starting from page 1 opens a new generation, so any response still pending from earlier
        // pages or other tabs becomes stale.
        if (pageNo == 1) {
            listGeneration++;
        }
        // Copied into finals so the callbacks judge the request they belong to, not whatever
        // pageNo and listGeneration hold when the reply arrives.
        final int requestPage = pageNo;
        final int requestGeneration = listGeneration;
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
                // Shows a failure toast and steps pageNo back if this was a later page of the
                // current generation.
                rollBackPage(requestPage, requestGeneration);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A page-1 load started after this request makes the reply stale, so it is
                // ignored.
                if (requestGeneration != listGeneration) {
                    return;
                }
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        // Four cases: rows on page 1 replace the list; rows on a later page are
                        // appended; an empty page 1 clears the list to show it empty; an empty
                        // later page ends load more with the footer kept visible. A code other
                        // than 200 leaves the list as it was.
                        if (datas != null && datas.size() != 0) {
                            if (requestPage == 1) {
                                dataList.clear();
                                addItems(datas);
                                adapter.setNewData(dataList);
                            } else {
                                addItems(datas);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            if (requestPage == 1) {
                                dataList.clear();
                                adapter.setNewData(dataList);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same flow as loadIncomeList for the commission list ("ticheng"), sharing pageNo,
     * listGeneration and dataList, so only one list is shown at a time.
     */
    private void loadCommissionList() {
        RequestParams params = new RequestParams();
        if (!"".equals(unionId)) {
            url = EncryptUtils.encryptfx("https://wxapi.app.example/v1/agent-ticheng-list", unionId, pageNo);
        }
        if (pageNo == 1) {
            listGeneration++;
        }
        final int requestPage = pageNo;
        final int requestGeneration = listGeneration;
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
                rollBackPage(requestPage, requestGeneration);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (requestGeneration != listGeneration) {
                    return;
                }
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        if (datas != null && datas.size() != 0) {
                            if (requestPage == 1) {
                                dataList.clear();
                                addItems(datas);
                                adapter.setNewData(dataList);
                            } else {
                                addItems(datas);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (requestPage == 1) {
                                dataList.clear();
                                adapter.setNewData(dataList);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as loadIncomeList for the rebate list ("fanli"), sharing pageNo, listGeneration
     * and dataList with the other two loaders.
     */
    private void loadRebateList() {
        RequestParams params = new RequestParams();
        if (!"".equals(unionId)) {
            url = EncryptUtils.encryptfx("https://wxapi.app.example/v1/agent-fazhanshouyi-list", unionId, pageNo);
        }
        if (pageNo == 1) {
            listGeneration++;
        }
        final int requestPage = pageNo;
        final int requestGeneration = listGeneration;
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败");
                rollBackPage(requestPage, requestGeneration);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (requestGeneration != listGeneration) {
                    return;
                }
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        if (datas != null && datas.size() != 0) {
                            if (requestPage == 1) {
                                dataList.clear();
                                addItems(datas);
                                adapter.setNewData(dataList);
                            } else {
                                addItems(datas);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (requestPage == 1) {
                                dataList.clear();
                                adapter.setNewData(dataList);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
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
        // Read before any loader runs, because every request URL is built from it.
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        //初始化控件
        agentCountView = (TextView) getView().findViewById(R.id.tv_agentcount);
        totalPriceView = (TextView) getView().findViewById(R.id.tv_total_price);
        monthPriceView = (TextView) getView().findViewById(R.id.tv_month_price);
        dayPriceView = (TextView) getView().findViewById(R.id.tv_day_price);
        radioGroup = (RadioGroup) getView().findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 15, R.color.divider_color));
        //创建适配器
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // The first list is the income one, so incomeType starts at "shouyi" for the rows, refresh
        // and load more.
        AppConfig.incomeType = "shouyi";
        loadIncomeList();
    }

    /**
     * Each branch sets incomeType first, so later refresh and load more target the same list. Each
     * also resets pageNo to 1, so the loader opens a new generation and replaces the rows. Unknown
     * ids are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int Checked) {
        switch (Checked) {
            case R.id.rb1:
                AppConfig.incomeType = "shouyi";
                pageNo = 1;
                loadIncomeList();
                break;
            case R.id.rb2:
                AppConfig.incomeType = "ticheng";
                pageNo = 1;
                loadCommissionList();
                break;
            case R.id.rb3:
                AppConfig.incomeType = "fanli";
                pageNo = 1;
                loadRebateList();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agentcycome, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Disables pull-to-refresh during the 2-second delay so a refresh cannot reset pageNo while
     * load more is deciding, then re-enables it. Example: with 10 rows pageNo becomes 2 and the
     * active loader runs; with 9 rows, loadMoreEnd(true) ends paging without the footer.
     */
    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getData().size() < loadMoreThreshold) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageNo++;
                    if (AppConfig.incomeType.equals("shouyi")) {
                        loadIncomeList();
                    } else if (AppConfig.incomeType.equals("ticheng")) {
                        loadCommissionList();
                    } else if (AppConfig.incomeType.equals("fanli")) {
                        loadRebateList();
                    }
                    // Runs as soon as the asynchronous request is sent; an empty later page still
                    // ends load more from the loader's own callback.
                    adapter.loadMoreComplete();
                }
                swipeRefreshLayout.setEnabled(true);
            }
        }, 2000);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Disables load more during the 1-second delay so pageNo cannot be incremented mid-refresh. It
     * then reloads page 1 of whichever list incomeType names.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                if (AppConfig.incomeType.equals("shouyi")) {
                    loadIncomeList();
                } else if (AppConfig.incomeType.equals("ticheng")) {
                    loadCommissionList();
                } else if (AppConfig.incomeType.equals("fanli")) {
                    loadRebateList();
                }
                // Stops the spinner once the request is sent; addItems also stops it when rows
                // arrive.
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);

    }

    /**
     * Reloads the totals each time the fragment resumes, so the header is current when the user
     * returns. This runs after onActivityCreated, so the header views are already bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTotals();
    }
}
