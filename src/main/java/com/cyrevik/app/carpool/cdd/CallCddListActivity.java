/*
 * Lists nearby drivers for the rider's current position, with pull-to-refresh, paged loading and a
 * call button on each row. onCreate sets up the list, its click listener and a one-shot location
 * request; the location callback posts message 1 to handler, which makes the first loadData call
 * with page 1. loadData sends the stored coordinates with page and pagesize and either replaces or
 * appends rows in dataList, the list the adapter was built on. Refresh resets page to 1, load-more
 * advances it, and a rejected or failed request steps it back.
 */
package com.cyrevik.app.carpool.cdd;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CallCddAdapter;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CallCddListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AMapLocationListener,BaseQuickAdapter.RequestLoadMoreListener
{
    private String orderId;
    protected Activity activity;
    private SwipeRefreshLayout refreshLayout;
    protected CallCddAdapter adapter;
    private TextView callbackView;
    /**
     * The adapter is constructed on this list in createAdapter, so adding rows here and then
     * notifying the adapter shows them.
     */
    protected List<JSONObject> dataList = new ArrayList<JSONObject>();
    public RecyclerView recyclerView;
    /**
     * Mobile of the last tapped row; getTokenYes reads it after the permission is granted.
     */
    private String phone;
    /**
     * page is 1-based. pageSize is both the request size and the threshold onLoadMoreRequested
     * uses to decide whether more pages exist.
     */
    private int pageSize = 10, page = 1;
    /**
     * Filled by a successful location fix; until then both are 0.0, and those are the values a
     * refresh made before the fix sends.
     */
    private double latitude, longitude;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Created with the activity on the main thread, so message 1 runs loadData there, after the
     * location callback has returned.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {

                case 1:
                    loadData();
                    break;
            }

        }
    };
    
    /**
     * Needs activity to be set first, as onCreate does. Because the request is one-shot, one fix
     * triggers one loadData call; later lists come from refresh and load-more.
     */
    private void initLocation()
    {
        //地图定位
        locationClient = new AMapLocationClient(activity);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位
        locationOption.setOnceLocation(true);
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //设置主动扫描WIFI
        locationOption.setWifiActiveScan(true);
        //请求超时时间，单位是毫秒
        locationOption.setHttpTimeOut(20000);
        //关闭缓存机制
        locationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        //启动定位
        locationClient.startLocation();


    }

    private void initView()
    {
         orderId = getIntent().getStringExtra("order");
         callbackView = (TextView) findViewById(R.id.tv_callback);
         callbackView.setOnClickListener(this);
         recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
         recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        adapter = createAdapter();
        // Load-more is bound to recyclerView, so scrolling to the end calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this,recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

    }

    private void callPhone(String mobile)
    {

        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        Uri data = Uri.parse("tel:" + mobile);
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneIntent.setData(data);
        startActivity(phoneIntent);
    }

    /**
     * Appends rows in server order without removing duplicates, then stops the swipe-refresh
     * spinner; the caller decides whether to clear first and how to notify the adapter.
     */
    private void addItems(JSONArray jsonArray)
    {
        for (int i = 0; i < jsonArray.size(); i++)
        {
            // 逐条添加到列表
            JSONObject obj = jsonArray.getJSONObject(i);

            dataList.add(obj);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Assigns the adapter field as well as returning it.
     */
    private CallCddAdapter createAdapter()
    {
        return adapter = new CallCddAdapter(dataList);
    }


    /**
     * Only taps on the tv_call child are handled. The row's JSON comes from the adapter's data at
     * that position, and any exception in the lookup or the request is logged and dropped.
     */
    private void setListeners()
    {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {

                switch (view.getId())
                {
                    case R.id.tv_call:
                    {

                        try
                        {
                            JSONObject item = (JSONObject) adapter.getData().get(position);
                            String productId = item.getString("_id");
                            phone = item.getString("mobile");
                            // phone is set before the request, so the granted callback dials this
                            // row. Request code 100 and callback(this) route the result to
                            // getTokenYes or getTokenNo.
                            AndPermission.with(CallCddListActivity.this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(CallCddListActivity.this).rationale(new RationaleListener()
                            {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale)
                                {
                                    // 这里使用自定义对话框
                                    AlertDialog.newBuilder(CallCddListActivity.this).setTitle("友好提醒").setMessage("允许”快捷拼车“在你使用该应用时拨打电话吗？").setPositiveButton("好", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            rationale.resume();
                                        }
                                    }).setNegativeButton("不允许", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            rationale.cancel();
                                        }
                                    }).show();
                                }
                            }).start();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * AndPermission calls this for request code 100 when CALL_PHONE is refused; the settings
     * dialog appears only for a permanent refusal.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> grantPermissions)
    {
        if (AndPermission.hasAlwaysDeniedPermission(this, grantPermissions))
        {
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Dials the number stored by the most recent call-button tap.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantPermissions)
    {
        callPhone(phone);
    }

    /**
     * Sends lng, lat, page and pagesize as a GET. The response handler reads page when the
     * response arrives, so it acts on page's current value.
     */
    private void loadData()
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put("lng",longitude);
        requestParams.put("lat",latitude);
        requestParams.put("page", page);
        requestParams.put("pagesize", pageSize);
        String url = "https://cabs.carpool.example/mobile/driver/lists" + "&" + requestParams.toString();
        HttpHelper.get("https://cabs.carpool.example/mobile/driver/lists", requestParams, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String result = new String(responseBody);
                try
                {
                    JSONObject json_mix = JSON.parseObject(result);
                    int     code = json_mix.getIntValue("code");
                    if (code == 0)
                    {
                        // Only code 0 touches the list, and the rows are read from data.list.
                        JSONArray array = json_mix.getJSONObject("data").getJSONArray("list");

                        // Page 1 replaces the list: 10 returned rows leave exactly those 10 in
                        // dataList. Page 2 with 10 more appends to give 20, then notifies.
                        if (array != null && array.size() != 0)
                        {

                            if (page == 1)
                            {
                                dataList.clear();
                                addItems(array);
                                adapter.setNewData(dataList);

                            } else
                            {
                                addItems(array);
                                adapter.notifyDataSetChanged();

                            }
                        } else
                        {

                            // An empty first page shows an empty list. An empty later page ends
                            // load-more with false, which keeps the end footer visible;
                            // onLoadMoreRequested passes true, which hides it.
                            if (page == 1)
                            {
                                dataList.clear();
                                adapter.setNewData(dataList);
                            } else
                            {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    } else
                    {
                        // A non-zero code undoes the page++ from onLoadMoreRequested, so the next
                        // load-more asks for the same page again; e.g. a rejected page 3 sets page
                        // back to 2.
                        if (page > 1)
                        {
                            page--;
                        }
                        if (code == 1001)
                        {
                            DeviceTokenUtils.gettoken(activity);

                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error)
            {
                // A network failure steps page back the same way and shows a toast.
                if (page > 1)
                {
                    page--;
                }
                ToastUtils.showShort(activity, "服务器访问失败");
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_callback:
            {
                finish();
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcddlist);
        activity = this;
        initView();
        setListeners();
        initLocation();
    }

    @Override
    protected void onDestroy()
    {
        // Stops and destroys the location client before super.onDestroy, and nulls it so a second
        // call skips this block.
        if (locationClient != null)
        {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }


    @Override
    public void onLoadMoreRequested()
    {
        // Swipe refresh stays off for the 2-second delay and is turned back on at the end of the
        // Runnable.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                // The check uses the total row count. 7 rows after page 1 is below pageSize 10, so
                // load-more ends without a request; with 10 or more rows page goes to 2 and
                // loadData runs.
                if (adapter.getData().size() < pageSize)
                {
                    adapter.loadMoreEnd(true);
                }
                else
                {

                    page++;
                    loadData();
                    // loadMoreComplete runs right after the request is sent, before its response
                    // arrives.
                    adapter.loadMoreComplete();
                }

                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onLocationChanged(AMapLocation location)
    {
        // Only a fix with error code 0 stores coordinates and starts loading; after a failed fix
        // the list stays empty until the user refreshes.
        if (location.getErrorCode() == 0)
        {
            //可在其中解析amapLocation获取相应内容。
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onRefresh()
    {
        // Load-more is off during the one-second delay; the Runnable then reloads from page 1 and
        // turns it back on. The spinner stops right after the request is sent, and addItems stops
        // it again when rows arrive.
        adapter.setEnableLoadMore(false);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                page = 1;
                loadData();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);


    }
}
