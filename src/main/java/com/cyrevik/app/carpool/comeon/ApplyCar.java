/*
 * Shows the driver's enrolment grid of service categories and sends each tap either to a
 * category's home or application screen or, for an approved category, through a check for a
 * current record before opening the driver page. On creation initView registers an audit-broadcast
 * receiver, wires the buttons and grid, and calls loadEnterList. That method fetches every
 * category with a status value (0 under audit, 1 approved, 2 not applied, 3 in development), sorts
 * the entries into per-status lists and rebuilds the grid; a matching broadcast reruns it. Tapping
 * an approved tile resets the probe counters, fetches the current service, then calls checkCurrent
 * for each probeable approved category. The first reply holding a record opens the driver page
 * with that category; if every reply is empty or fails, onCurrentEmpty opens it without one.
 */
package com.cyrevik.app.carpool.comeon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.car.adapter.CarStatusAdapter;
import com.cyrevik.app.carpool.DriverActiivity;
import com.cyrevik.app.carpool.bus.BusHomeActivity;
import com.cyrevik.app.carpool.cfg.GdsHomeActivity;
import com.cyrevik.app.carpool.driver.DriverHomeActivity;
import com.cyrevik.app.carpool.freecar.FreeCarHomeActivity;
import com.cyrevik.app.carpool.txi.TxiHomeActivity;
import com.cyrevik.app.carpool.vehicle.VehicleHomeActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.MyGridView;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The grid and the buttons give two routes into the same categories: the grid acts on each entry's
 * status value, the buttons on the approvedNames and auditingNames lists.
 */
public class ApplyCar extends BaseActivity implements View.OnClickListener {


    private TextView busView, merchantView, goodsCarView, taxiView, driverCarView, vehicleCarView,
            freeCarView, secondCarMerchantView;
    private MyGridView gridView;
    /**
     * Names of approved categories, appended by loadEnterList and saved to TypeListCache; the
     * second-hand merchant button reads the saved copy back.
     */
    protected List<String> enterNames = new ArrayList<String>();
    private Context context;
    protected CarStatusAdapter gridAdapter;
    /**
     * Backing list of the grid, rebuilt by refreshGridItems and indexed directly by grid position
     * in the item click handler.
     */
    protected List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Per-status buckets filled by loadEnterList and merged into items in the order open,
     * auditing, apply, developing.
     */
    protected List<JSONObject> auditingItems = new ArrayList<JSONObject>();
    protected List<JSONObject> openItems = new ArrayList<JSONObject>();
    protected List<JSONObject> applyItems = new ArrayList<JSONObject>();
    protected List<JSONObject> developingItems = new ArrayList<JSONObject>();
    private String serviceName;
    private String lastCategory;
    /**
     * These two lists drive the category buttons in onClick; until the first loadEnterList reply
     * arrives they are empty, so every category button goes to its application screen.
     */
    private List<String> approvedNames = new ArrayList<String>();
    private List<String> auditingNames = new ArrayList<String>();
    /**
     * Approved categories among cvu, txi, edc and cdd, the only ones loadCarpoolStatus probes with
     * checkCurrent; its size is the number of empty replies onCurrentEmpty waits for.
     */
    private List<String> currentCategories = new ArrayList<String>();
    private AuditsMessageReceiver auditsReceiver;
    private ImageView backView;
    /**
     * Set by the first checkCurrent reply that holds a record; loadCarpoolStatus stops issuing
     * checks when it sees it true.
     */
    private Boolean found=false;
    /**
     * requestCount starts at 1 and rises once per reply with a record, so the value 2 marks the
     * first such reply, the only one that opens the driver page; responseCount counts empty or
     * failed replies.
     */
    private int requestCount=1;
    private int responseCount=0;
    /**
     * Id of the push notification to dismiss, taken from the launching intent or a broadcast;
     * Integer.valueOf needs it to be a decimal integer string.
     */
    private String notificationId;

    /**
     * 初始化
     */
    private void initView() {
        // The receiver reruns loadEnterList when an audit broadcast arrives; onDestroy unregisters
        // it.
        auditsReceiver = new AuditsMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("com.cyrevik.app.AuditsMESSAGERECEIVED_ACTION");
        // From Android 13 the receiver is registered as not exported; older versions instead
        // require senders to hold the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(auditsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(auditsReceiver, filter, "com.cyrevik.app.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Dismisses the push notification that opened this screen, if the intent names one.
        notificationId=getIntent().getStringExtra("notifactionId");
        if (!StringUtils.isEmpty(notificationId)){
            JPushInterface.clearNotificationById(this,Integer.valueOf(notificationId));
        }
        freeCarView = (TextView) findViewById(R.id.tv_freecar);
        vehicleCarView = (TextView) findViewById(R.id.tv_cvucar);
        driverCarView = (TextView) findViewById(R.id.tv_cddcar);
        busView = (TextView) findViewById(R.id.tv_banches);
        taxiView = (TextView) findViewById(R.id.tv_czcar);
        goodsCarView = (TextView) findViewById(R.id.tv_goodscar);
        merchantView = (TextView) findViewById(R.id.tv_zucheshangjia);
        secondCarMerchantView = (TextView) findViewById(R.id.tv_seconedcarshangjia);
        backView=(ImageView)findViewById(R.id.iv_back);
        //点击事件
        backView.setOnClickListener(this);
        freeCarView.setOnClickListener(this);
        vehicleCarView.setOnClickListener(this);
        driverCarView.setOnClickListener(this);
        busView.setOnClickListener(this);
        taxiView.setOnClickListener(this);
        goodsCarView.setOnClickListener(this);
        merchantView.setOnClickListener(this);
        secondCarMerchantView.setOnClickListener(this);
        // context was set in onCreate before this call, so the adapter gets the activity; it shows
        // items, which stays empty until the loadEnterList reply fills it.
        gridAdapter = new CarStatusAdapter(context, items);
        gridView = (MyGridView) findViewById(R.id.grideview);
        gridView.setAdapter(gridAdapter);
        // Runs last so the adapter and grid already exist when the asynchronous reply calls
        // refreshGridItems.
        loadEnterList();
    }

    /**
     * 点击事件
     */
    private void initListener() {

        // Position i indexes items, so the order set by refreshGridItems decides which entry a tap
        // reads; the value string picks the action, and values other than 0 to 3 do nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = items.get(i).getString("name");
                String state = items.get(i).getString("value");
                // Taps that StringUtils.isFastClick reports as too quick are ignored.
                if (!StringUtils.isFastClick()) {
                    if ("0".equals(state)) {
                        //审核中
                        showAuditMessage(name);

                    } else if ("1".equals(state)) {
                        // The probe state persists from earlier taps; without this reset a second
                        // tap would see found still true and stop at once, or push requestCount
                        // past 2 and never open the driver page.
                        found=false;
                        requestCount=1;
                        responseCount=0;
                        loadCarpoolStatus();
                    } else if ("2".equals(state)) {
                        //未开通
                        openCategory(name);
                    } else if ("3".equals(state)) {
                        //服务开发中
                        showToast2("功能开发中，请耐心等待");
                    }
                }
            }
        });
    }

    /**
     * 显示提示消息
     *
     * @param name 类型名
     */
    private void showAuditMessage(String name) {
        // Only the six names listed produce a toast; any other name, such as crt, shows nothing.
        if ("cvu".equals(name)) {
            showToast2("快车入驻资料正在审核中");
        } else if ("edc".equals(name)) {
            showToast2("顺风车入驻资料正在审核中");
        } else if ("cdd".equals(name)) {
            showToast2("代驾入驻资料正在审核中");
        } else if ("txi".equals(name)) {
            showToast2("出租车入驻资料正在审核中");
        } else if ("rbs".equals(name)) {
            showToast2("客车入驻资料正在审核中");
        } else if ("gds".equals(name)) {
            showToast2("货车入驻资料正在审核中");
        }

    }

    /**
     * 获取当前服务，并检查已开通的类型
     */
    private void loadCarpoolStatus() {
        // First step of the probe: fetches the current service so its name can be passed on as
        // startservername. A failed request does nothing, so the tap has no visible effect.
        HttpHelper.get("https://api.example/mobile/client/service", new RequestParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Like every handler here, keeps the latest non-empty ACCESS-TOKEN header as the
                // app-wide token.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String temp = new String(responseBody);
                //解析返回的json
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(temp);
                    int code = jsonObject.getIntValue("code");
                    // On code 1001 DeviceTokenUtils fetches a new token; nothing here reruns the
                    // probe afterwards, so the tap has to be repeated.
                    if (code == 0) {

                        JSONObject jsonobject = jsonObject.getJSONObject("data");
                        if (jsonobject!=null){
                            // A missing data object leaves serviceName at its earlier value, null
                            // on the first probe.
                            serviceName = jsonobject.getString("name");
                        }
                        //没有可检查的类型则直接进入司机页面
                        if (currentCategories == null || currentCategories.size() == 0) {
                            startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
                            finish();
                        } else {
                            //current中有数据则遍历出来，发请求
                            for (int i = 0; i < currentCategories.size(); i++) {
                                String category = currentCategories.get(i);
                                // Always the last list entry.
                                lastCategory = currentCategories.get(currentCategories.size() - 1);
                                // found is set only by checkCurrent replies; once it is true, no
                                // further category is checked.
                                if (found){
                                    return;
                                }
                                // Each probeable category has its own current-record endpoint; the
                                // name is passed through so the first hit can be forwarded as
                                // cate.
                                if ("edc".equals(category)) {
                                    checkCurrent("https://api.example/mobile/carpool/current", "edc");
                                    // After issuing the edc check the loop pauses 500 ms before
                                    // moving on to the next category.
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else if ("txi".equals(category)) {
                                    checkCurrent("https://api.example/mobile/taxi/current", "txi");
                                } else if ("cdd".equals(category)) {
                                    checkCurrent("https://api.example/mobile/driver/current", "cdd");
                                } else if ("cvu".equals(category)) {
                                    checkCurrent("https://api.example/mobile/vehicle/current", "cvu");
                                }
                            }
                        }
                    }else if (code==1001){
                        //重新获取token
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, so the tap then has no visible effect.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 检测类型是否存在
     */
    private void checkCurrent(String url, final String category) {
        // page 1 with pagesize 1 asks for at most one record, enough to tell whether the category
        // has a current one.
        RequestParams params = new RequestParams();
        params.put("page", 1);
        params.put("pagesize", 1);

        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request counts as an empty reply, so the fallback in onCurrentEmpty can
                // still fire once every category has answered.
                onCurrentEmpty();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                JSONObject jsonObject;

                try {
                    jsonObject = JSON.parseObject(new String(responseBody));
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {

                        // A missing data object throws and is caught below, where that category
                        // counts as empty.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // Empty list: this category has no current record (see onCurrentEmpty).
                        if (jsonArray == null || jsonArray.size() == 0) {
                            //不存在跳转页面
                            onCurrentEmpty();
                        } else {
                            // Trace with edc and txi both holding records: the first reply raises
                            // requestCount from 1 to 2 and opens the driver page with its
                            // category; the second raises it to 3 and is ignored.
                            found=true;
                            requestCount++;
                            if (requestCount == 2) {
                                //存在则带上类型进入司机页面
                                startActivity(new Intent(context, DriverActiivity.class).putExtra("cate", category).putExtra("startservername",serviceName));
                                finish();
                            }
                        }
                    } else {
                        // Any non-zero code, including 1001, counts as an empty reply here.
                        onCurrentEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCurrentEmpty();
                }
            }
        });
    }

    /**
     * Counts a category that answered without a current record, or failed. The driver page opens
     * without a category once every category has answered so, in whatever order they arrive, and
     * none had a record (requestCount still 1).
     */
    private void onCurrentEmpty() {
        // Example with cdd and cvu: a failure for cdd and an empty list for cvu bring
        // responseCount to 2, equal to the size, and with requestCount still 1 the driver page
        // opens once.
        responseCount++;
        if (responseCount == currentCategories.size() && requestCount == 1) {
            startActivity(new Intent(context, DriverActiivity.class).putExtra("startservername", serviceName));
            finish();
        }
    }

    /**
     * Opens the application screen for a tile in the not-applied state, the same targets the
     * buttons use for categories neither approved nor under audit; unlisted names open nothing.
     */
    private void openCategory(String category) {
        //未开通
        if ("cvu".equals(category)) {
            startActivity(new Intent(context, CarWonActivity.class));
        } else if ("edc".equals(category)) {
            startActivity(new Intent(context, FreeCarComeActivity.class));
        } else if ("cdd".equals(category)) {
            startActivity(new Intent(context, CarCddActivity.class));
        } else if ("txi".equals(category)) {
            startActivity(new Intent(context, TaxiComeActivity.class));
        } else if ("rbs".equals(category)) {
            startActivity(new Intent(context, BusComeActivity.class));
        } else if ("gds".equals(category)) {
            startActivity(new Intent(context, GoodCarComeActivity.class));
        } else if ("crt".equals(category)) {
            startActivity(new Intent(context, MerchantsComeActivity.class));
        } else if ("sha".equals(category)) {

        }
    }

    /**
     * Empties the grid items and the per-status lists before each fetch, so a rerun from the audit
     * receiver rebuilds them instead of appending.
     */
    private void loadEnterList() {
        items.clear();
        approvedNames.clear();
        auditingNames.clear();
        openItems.clear();
        applyItems.clear();
        developingItems.clear();
        auditingItems.clear();
        auditingNames.clear();

        HttpHelper.get("https://api.example/mobile/info/enter", new RequestParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(header.getValue())) {
                        AppConfig.accessToken = header.getValue();
                    }
                }
                String temp = new String(responseBody);
                //解析返回的json
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(temp);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {

                        // Caches the raw response text under drivercates in UserInfoCache.
                        UserInfoCache.getInstance(context).setUserInfo("drivercates", temp);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                // Entries are sorted by their value string; an entry without value
                                // throws here, the catch below only logs it, and the grid is then
                                // neither refreshed nor the lists saved.
                                if (jsonobject.getString("value").equals("1")) {
                                    String category = jsonobject.getString("name");
                                    openItems.add(jsonobject);
                                    enterNames.add(jsonobject.getString("name"));
                                    approvedNames.add(jsonobject.getString("name"));
                                    // Only these four categories have a current-record endpoint in
                                    // loadCarpoolStatus, so only they join currentCategories;
                                    // approved rbs, gds and others do not.
                                    if (category.equals("cvu") ||
                                            category.equals("txi") || category.equals("edc") ||
                                            category.equals("cdd")) {
                                        currentCategories.add(jsonobject.getString("name"));
                                    }
                                } else if (jsonobject.getString("value").equals("0")) {
                                    auditingItems.add(jsonobject);
                                    auditingNames.add(jsonobject.getString("name"));
                                } else if (jsonobject.getString("value").equals("2")) {
                                    applyItems.add(jsonobject);
                                } else if (jsonobject.getString("value").equals("3")) {
                                    developingItems.add(jsonobject);
                                }
                            }
                            // Runs once after all entries are sorted, so the grid order follows
                            // status rather than the server's order.
                            refreshGridItems();
                        }
                        // Saved even when data is empty or absent; the second-hand merchant button
                        // reads the enter list back from this cache.
                        TypeListCache.getInstance(context).savecurrenList(currentCategories);
                        TypeListCache.getInstance(context).saveenterList(enterNames);
                        TypeListCache.getInstance(context).saveentershList(auditingNames);
                    }else if (code==1001){
                        //重新获取token
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新grid数据
     */
    private void refreshGridItems() {
        // With one approved cvu and one auditing txi, the loops put cvu at position 0 and txi at
        // 1, the positions the item click handler indexes.
        JSONObject jsonObject;
        for (int i = 0; i < openItems.size(); i++) {
            jsonObject = openItems.get(i);
            items.add(jsonObject);
        }
        for (int i = 0; i < auditingItems.size(); i++) {
            jsonObject = auditingItems.get(i);
            items.add(jsonObject);
        }
        for (int i = 0; i < applyItems.size(); i++) {
            jsonObject = applyItems.get(i);
            items.add(jsonObject);
        }

        for (int i = 0; i < developingItems.size(); i++) {
            jsonObject = developingItems.get(i);
            items.add(jsonObject);
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Category buttons use the lists from the last loadEnterList: an approved category opens
        // its home screen, one under audit shows a toast, and any other opens its application
        // screen.
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                // Opens MainActivity and closes this screen, as the back key does.
                startActivity(new Intent(context, MainActivity.class));
                finish();
                break;
            case R.id.tv_freecar://顺风车
                if (!StringUtils.isFastClick()) {
                    if (approvedNames.contains("edc")) {
                        startActivity(new Intent(context, FreeCarHomeActivity.class));
                    } else {
                        if (auditingNames.contains("edc")) {
                            showToast2("顺风车入驻资料正在审核中");
                        } else {
                            startActivity(new Intent(context, FreeCarComeActivity.class));
                            // Only the free-car application path also closes this screen.
                            finish();
                        }
                    }
                }
                break;
            case R.id.tv_cvucar://快车
                if (!StringUtils.isFastClick()) {
                    if (approvedNames.contains("cvu")) {
                        startActivity(new Intent(context, VehicleHomeActivity.class));
                    } else {
                        if (auditingNames.contains("cvu")) {
                            showToast2("快车入驻资料正在审核中");
                        } else {
                            startActivity(new Intent(context, CarWonActivity.class));
                        }
                    }
                }
                break;
            case R.id.tv_czcar://出租车
                if (!StringUtils.isFastClick()) {
                    if (approvedNames.contains("txi")) {
                        startActivity(new Intent(context, TxiHomeActivity.class));

                    } else {
                        if (auditingNames.contains("txi")) {
                            showToast2("出租车入驻资料正在审核中");
                        } else {
                            startActivity(new Intent(context, TaxiComeActivity.class));
                        }
                    }

                }
                break;
            case R.id.tv_cddcar://代驾
                if (!StringUtils.isFastClick()) {
                    if (approvedNames.contains("cdd")) {
                        startActivity(new Intent(context, DriverHomeActivity.class));
                    } else {
                        if (auditingNames.contains("cdd")) {
                            showToast2("代驾入驻资料正在审核中");
                        } else {
                            startActivity(new Intent(context, CarCddActivity.class));
                        }
                    }
                }
                break;
            case R.id.tv_banches://客车
                if (!StringUtils.isFastClick()) {
                    if (approvedNames.contains("rbs")) {
                        startActivity(new Intent(context, BusHomeActivity.class));
                    } else {
                        if (auditingNames.contains("rbs")) {
                            showToast2("客车入驻资料正在审核中");
                        } else {
                            startActivity(new Intent(context, BusComeActivity.class));
                        }
                    }
                }
                break;
            case R.id.tv_goodscar://货车
                if (!StringUtils.isFastClick()) {
                    if (approvedNames.contains("gds")) {
                        startActivity(new Intent(context, GdsHomeActivity.class));
                    } else {
                        if (auditingNames.contains("gds")) {
                            showToast2("货车入驻资料正在审核中");
                        } else {
                            startActivity(new Intent(context, GoodCarComeActivity.class));
                        }
                    }
                }
                break;
            case R.id.tv_zucheshangjia://租车商家
                // This button has no fast-click guard or status check and always opens the
                // merchant application screen.
                startActivity(new Intent(context, MerchantsComeActivity.class));
                break;
            case R.id.tv_seconedcarshangjia://二手车商家
                // Reads the approved names saved by loadEnterList; with fewer than three entries
                // the tap has no effect.
                List<String> sList = TypeListCache.getInstance(context).getenterList();
                if (sList.size() < 3) break;
                String typeone = sList.get(0);
                String typetwo = sList.get(1);
                String typethree = sList.get(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycar);
        // context must be set before initView, which hands it to the adapter and the handlers;
        // initListener comes after initView because it needs gridView.
        context = this;
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(auditsReceiver);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
            return true;
        }
        // Other keys (volume and the like) keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 审核消息接收器，收到后刷新入驻状态
     */
    public class AuditsMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in initView for this action with priority 1000; it clears the
            // notification named by the broadcast and reruns loadEnterList, so the grid and the
            // button lists show the new audit state.
            if ("com.cyrevik.app.AuditsMESSAGERECEIVED_ACTION".equals(intent.getAction())) {
                notificationId=intent.getStringExtra("notifactionId");
                if (!StringUtils.isEmpty(notificationId)){
                    JPushInterface.clearNotificationById(ApplyCar.this.context,Integer.valueOf(notificationId));
                }
                loadEnterList();
            }
        }
    }

}
