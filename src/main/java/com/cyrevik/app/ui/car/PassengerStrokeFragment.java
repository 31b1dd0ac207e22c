/*
 * Loads the user's history of info_type 2 posts into a pull-to-refresh list, one page per
 * loadHistory request. Pull-down, onResume and reload broadcasts reset page to 1 so the reply
 * replaces cars. Pull-up raises page so the reply is appended, and a failed request lowers it
 * again. Each update edits cars in place and then notifies the adapter built on that list, while
 * onActivityCreated creates the views the handlers use and registers the receiver that onDestroy
 * releases.
 */
package com.cyrevik.app.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.PassengerCarStrokeAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 乘客行程
 */
public class PassengerStrokeFragment extends Fragment {
    /**
     * Taken from getActivity() in onActivityCreated and used for the user cache lookup and for
     * toasts.
     */
    private Context context;
    private PullToRefreshListView refreshList;
    private LocalBroadcastManager broadcastManager;
    /**
     * Lives from registration in onActivityCreated until unregistration in onDestroy.
     */
    private StrokeReceiver receiver;
    private IntentFilter filter;
    private PassengerCarStrokeAdapter adapter;
    /**
     * Current one-based page; 1 means the next reply replaces cars, and anything higher means it
     * is appended.
     */
    private int page = 1;
    /**
     * The adapter holds this exact list, and it is only changed in place, so notifyDataSetChanged
     * shows each change.
     */
    private List<Car> cars = new ArrayList<>();

    /**
     * Sends the cached user key, info_type 2 and the current page, and applies the reply to cars.
     */
    private void loadHistory() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("info_type", 2);
        params.put("page", page);
        HttpHelper.get("https://api.example/xfapi/index.php?act=car_pool&op=gethistory", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Runs first so the refresh spinner stops whatever the parse does.
                refreshList.onRefreshComplete();
                String ret = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(ret);
                    // Replies with another code are dropped without a message.
                    if (object.getIntValue("code") == 200) {
                        // A datas object with an "error" key takes the else branch. There, datas
                        // is read as an object holding the message rather than as an array.
                        if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
                            JSONArray array = object.getJSONArray("datas");
                            // Example: page 1 with five posts clears cars and fills it with those
                            // five, and page 2 with two more makes seven rows.
                            if (array.size() != 0) {
                                if (page == 1) {
                                    cars.clear();
                                    addCars(array);
                                } else {
                                    addCars(array);
                                }
                            } else {
                                // A first page with no posts empties the list. A later empty page
                                // keeps the rows, and page stays as raised.
                                if (page == 1) {
                                    cars.clear();
                                } else {
                                    Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // The server's error text is shown as is, and cars is not touched.
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                refreshList.onRefreshComplete();
                // Rolls back a pull-up's increment so the failed page is asked for again next
                // time; page never goes below 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one Car per array element, copying type, route, times and poster id, with the detail
     * value stored as url. Cars are appended in server order, and a key missing from a post leaves
     * that field null.
     */
    private void addCars(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            Car car = new Car();
            car.setId(object.getString("id"));
            car.setType(object.getString("carp_type"));
            car.setStart(object.getString("origin"));
            car.setEnd(object.getString("destination"));
            car.setStartTime(object.getString("departure_time"));
            car.setTime(object.getString("addtime"));
            car.setUserId(object.getString("member_id"));
            car.setUrl(object.getString("detail"));
            cars.add(car);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        receiver = new StrokeReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        filter = new IntentFilter();
        filter.addAction("com.cyrevik.action.Receiver.Car");
        // Subscribes to the car action; matching broadcasts go to StrokeReceiver.
        broadcastManager.registerReceiver(receiver, filter);
        refreshList = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        // Both ends are active: pull-down reloads page 1, and pull-up loads the next page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        // Placeholder for an empty list: it is created detached, hidden, attached to the
        // activity's content at full size, then given to the list as its empty view.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        view.setVisibility(View.GONE);
        CommonUtils.initEmptyView(view, getActivity(), 2, null, null);
        getActivity().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshList.setEmptyView(view);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Returns to the first page so the reply replaces the rows.
                page = 1;
                // Shows the current time, abbreviated, as the last-updated label.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested now, and onFailure steps back if the request fails.
                page++;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadHistory();
            }
        });
        // Gets the same cars list that loadHistory and the receiver edit.
        adapter = new PassengerCarStrokeAdapter(context, cars, getChildFragmentManager());
        refreshList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No root is passed; getView() in onActivityCreated searches this inflated layout.
        return inflater.inflate(R.layout.general_listview, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onActivityCreated.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page started in onResume under the same name.
        MobclickAgent.onPageEnd("HomeCarPublishPassenger");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeCarPublishPassenger");
        // Reloads from page 1, so the reply replaces the list.
        page = 1;
        loadHistory();
    }

    /**
     * Type 1 and type 2 both reload from page 1, and type 4 drops one row. Any other value, or no
     * type extra (read as 0), does nothing.
     */
    class StrokeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            int which = intent.getIntExtra("type", 0);
            int isOwner = intent.getIntExtra("isOwner", 0);
            switch (which) {
                case 1:
                    page = 1;
                    loadHistory();
                    break;
                case 2:
                    page = 1;
                    loadHistory();
                    break;
                case 4:
                    if (isOwner == 2) {
                        // Removal needs isOwner 2 and an index within cars, or List.remove throws
                        // IndexOutOfBoundsException; without an index extra, row 0 is removed.
                        cars.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
