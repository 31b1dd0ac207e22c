/*
 * Shows the signed-in user's collected carpool entries in a pull-to-refresh, paged list, and lets
 * the user remove selected entries. onViewCreated reads the category id and send flag from the
 * arguments, builds the views, wires item clicks and requests page 1. Refresh resets page to 1 and
 * load-more increments it; both go through loadCollectList, which turns each element of the
 * response array into a Car appended to the cars list the adapter shows. In edit mode the cancel
 * button posts the adapter's checked ids, and on success it leaves edit mode, notifies the
 * listener and reloads page 1. With the send flag set, a tap returns the entry's share data to the
 * host activity instead of opening its detail screen.
 */
package com.cyrevik.app.ui.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CarCollectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    protected CarCollectAdapter carAdapter;
    public RecyclerView recyclerView;
    protected Activity activity;
    protected View rootView;

    /**
     * Backing list for the adapter: createAdapter passes it to CarCollectAdapter and parseCars
     * appends to it, so pages after the first refresh the adapter with notifyDataSetChanged rather
     * than setNewData.
     */
    protected List<Car> cars = new ArrayList<>();
    private int pageSize = 10;
    /**
     * Load-more stops when the adapter holds fewer than this many items; for example, 7 items
     * after page 1 means no further page is requested.
     */
    private int loadMoreThreshold = 10;
    private int itemCount = 0;
    /**
     * 1-based page sent to the server. Refresh and a successful removal reset it to 1, load-more
     * increments it, and a failed later page steps it back.
     */
    private int page = 1;
    /**
     * Read from the "isSend" argument; when true, a tap hands share data back to the host activity
     * instead of opening the detail screen.
     */
    private boolean isSend;
    /**
     * Sent as category_id on every list request; replaced by the "data" argument when arguments
     * are present.
     */
    private String categoryId = "";

    /**
     * Visible only while edit mode is on; its click posts the checked ids for removal.
     */
    private Button cancelButton;

    /**
     * Told about a successful removal so the host can reset its edit state; the list reload after
     * a removal also runs only when this is set.
     */
    private OnEditFinishListener editFinishListener;

    /**
     * Sets up a vertical list with a divider, the refresh colour, the cancel button, and an
     * adapter whose empty view stays shown alongside header and footer. Uses the activity field,
     * so it must run after onViewCreated assigns it.
     */
    private void initViews(View view) {
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(activity, R.color.divider_color)));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        carAdapter = createAdapter();
        View empty_view = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
        TextView tvError = (TextView) empty_view.findViewById(R.id.tvError);
        tvError.setText("暂时没有相关收藏哦，赶快去收藏吧");
        carAdapter.setEmptyView(empty_view);
        carAdapter.setHeaderFooterEmpty(true, true);
        // Routes scroll-to-end events to onLoadMoreRequested.
        carAdapter.setOnLoadMoreListener(this, recyclerView);
        carAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        carAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(carAdapter);
        itemCount = carAdapter.getData().size();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollect();
            }
        });
    }

    /**
     * Appends one Car per array element to cars without clearing it, so callers clear the list
     * first for page 1. Each field is copied as a string from its server key.
     */
    private void parseCars(JSONArray datas) {
        for (int i = 0; i < datas.size(); i++) {
            JSONObject carInfo = datas.getJSONObject(i);
            Car car = new Car();
            car.setId(carInfo.getString("id"));
            car.setStart(carInfo.getString("origin"));
            car.setEnd(carInfo.getString("destination"));
            car.setStartTime(carInfo.getString("departure_time"));
            car.setPlaces(carInfo.getString("seat_num"));
            car.setPrice(carInfo.getString("price"));
            car.setPublishType(carInfo.getString("carp_type"));
            car.setTime(carInfo.getString("updatetime"));
            car.setPass(carInfo.getString("vias"));
            car.setUserId(carInfo.getString("member_id"));
            car.setUserName(carInfo.getString("member_name"));
            car.setUrl(carInfo.getString("detail"));
            car.setUserAvatar(carInfo.getString("member_img"));

            JSONArray imgs = carInfo.getJSONArray("img");
            // The image list is set only when the "img" array has entries; otherwise the car's
            // images are left untouched.
            if (imgs.size() != 0) {
                List<String> imgList = new ArrayList<>();
                for (int j = 0; j < imgs.size(); j++) {
                    imgList.add(imgs.getString(j));
                }
                car.setImgs(imgList);
            }
            // The collect_id value is stored as the collect flag.
            car.setIsCollect(carInfo.getInteger("collect_id"));
            cars.add(car);
        }
    }

    /**
     * Sends the user key and the adapter's checked ids to the unfavorite endpoint. With ids a, b,
     * c the builder yields "a,b,c," and the trailing comma is cut, giving "a,b,c"; with no checked
     * ids the id parameter is left out.
     */
    private void cancelCollect() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));

        List<String> list = carAdapter.getCheckList();
        if (list != null && list.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                ids.append(list.get(i));
                ids.append(",");
            }
            String joined = ids.toString();
            params.put("id", joined.substring(0, joined.length() - 1));
        }
        HttpHelper.get("https://app.example/xfapi/index.php?act=collect&op=unfavorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, activity.getResources().getString(R.string.not_connect_to_server));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(content);
                    // A body that contains the text "error" anywhere is treated as a failure whose
                    // message sits in datas.error; otherwise datas holds a boolean result.
                    if (!content.contains("error")) {
                        boolean result = json.getBoolean("datas");
                        if (result) {
                            carAdapter.startEditMode(false);
                            cancelButton.setVisibility(View.GONE);

                            // The page reset and reload run only when a listener has been
                            // registered.
                            if (editFinishListener != null) {
                                editFinishListener.onEditFinish();
                                page = 1;
                                loadCollectList();
                            }
                            ToastUtils.showShort(activity, "取消成功");
                        } else {
                            ToastUtils.showShort(activity, "取消失败,请稍后再试i...");
                        }
                    } else {
                        ToastUtils.showShort(activity, json.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void setItemClickListener() {
        /**
         * 单击条目点击事件进入车讯详情
         */
        carAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Car car = (Car) adapter.getData().get(position);
                if (!isSend) {
                    startActivity(new Intent(activity, CarDetailActivity.class).putExtra("id", car.getId()).putExtra("info_type", "2"));
                } else {
                    // In send mode, the entry's id, type, first image (or a default logo), detail
                    // url and a fixed share text become the host's RESULT_OK result, and the host
                    // is closed.
                    Intent intent = new Intent();
                    intent.putExtra("generalId", car.getId());
                    intent.putExtra("sharetype", "car");
                    if (car.getImgs().size() != 0) {
                        intent.putExtra("image", car.getImgs().get(0));
                    } else {
                        intent.putExtra("image", "https://app.example/data/upload/delivery/logo.png");
                    }
                    intent.putExtra("url", car.getUrl());
                    intent.putExtra("name", "人找车、车找人，拼车成功自动提醒；示例平台拼车，快，快，快！");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Requests the current page for the category. requestPage captures the page number, so the
     * response decides between replacing and appending by the page it asked for, even if page
     * changes meanwhile.
     */
    private void loadCollectList() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("category_id", categoryId);
        params.put("page", page);
        final int requestPage = page;

        HttpHelper.get("https://app.example/xfapi/index.php?act=collect&op=list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "服务器访问失败");
                // A failed later page steps page back so the next load-more asks for the same page
                // again; page 1 is left alone.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(content);
                    // A datas object carries an error message; a datas array carries the entries.
                    if (!(json.get("datas") instanceof JSONObject)) {
                        JSONArray datas = json.getJSONArray("datas");

                        if (datas.size() != 0) {
                            // Page 1 clears and replaces the data so a refresh does not duplicate
                            // entries; later pages append to the same list.
                            if (requestPage == 1) {
                                cars.clear();
                                parseCars(datas);
                                carAdapter.setNewData(cars);
                            } else {
                                parseCars(datas);
                                carAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page leaves the list empty so the empty view shows;
                            // an empty later page ends load-more with the end footer kept visible.
                            if (requestPage == 1) {
                                cars.clear();
                                carAdapter.setNewData(cars);
                            } else {
                                carAdapter.loadMoreEnd(false);
                            }
                        }
                    } else {
                        ToastUtils.showShort(activity, json.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the category id under "data" and the send flag under "isSend"; onViewCreated reads
     * them back.
     */
    public static CarCollectFragment newInstance(String parmas, boolean isSend) {
        CarCollectFragment today_fragment = new CarCollectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", parmas);
        bundle.putBoolean("isSend", isSend);
        today_fragment.setArguments(bundle);
        return today_fragment;
    }

    /**
     * 初始化数据适配器
     */
    protected CarCollectAdapter createAdapter() {
        // Assigns the field as well as returning it; initViews calls this after recyclerView is
        // found.
        carAdapter = new CarCollectAdapter(recyclerView, cars);
        return carAdapter;
    }

    /**
     * Leaves edit mode and hides the cancel button, then redraws the rows in normal mode.
     */
    public void closeEdit() {
        carAdapter.startEditMode(false);
        cancelButton.setVisibility(View.GONE);
        carAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_recyclerview, container, false);
        return view;
    }

    /**
     * Pull-to-refresh is disabled while the delayed check runs so the two loads do not overlap.
     * After 2000 ms, fewer than loadMoreThreshold items ends load-more with the footer hidden;
     * otherwise the next page is requested.
     */
    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (carAdapter.getData().size() < loadMoreThreshold) {
                    carAdapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadCollectList();
                    carAdapter.loadMoreComplete();
                }
                swipeRefreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Load-more is off during the 1000 ms delay; then page 1 is requested and the spinner stops as
     * soon as the request is sent, not when the response arrives.
     */
    @Override
    public void onRefresh() {
        carAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadCollectList();
                swipeRefreshLayout.setRefreshing(false);
                carAdapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    /**
     * Order matters: activity and arguments must be set before initViews and setItemClickListener
     * use them, and the first load needs the adapter those calls create.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        activity = getActivity();
        if (getArguments() != null) {
            categoryId = getArguments().getString("data");
            isSend = getArguments().getBoolean("isSend");
        }
        initViews(view);
        setItemClickListener();
        loadCollectList();
    }

    /**
     * Puts the adapter into edit mode and shows the cancel button; CollectActivity calls this for
     * the visible tab.
     */
    public void openEdit() {
        carAdapter.startEditMode(true);
        cancelButton.setVisibility(View.VISIBLE);
        carAdapter.notifyDataSetChanged();
    }

    /**
     * Must be set before a removal succeeds for the host to be told and the list to reload.
     */
    public void setOnEditFinishListener(OnEditFinishListener editFinishListener) {
        this.editFinishListener = editFinishListener;
    }
}
