/*
 * Shows a paged, filterable list of car-pool posts of one pool type, fetched from a remote list
 * endpoint. onCreate reads the route and pool type from the intent, builds the two drop-down
 * menus, then wires the pull-to-refresh list. Each filter pick, pull-down and pull-up updates the
 * shared fields pageNo, selectedInfoType and departureTime, then calls loadCarList. loadCarList
 * builds the query from those fields and the cached user location. Its callback replaces the cars
 * list for page 1 or appends for later pages through parseCars, then refreshes the adapter that
 * shares the same list.
 */
package com.cyrevik.app.ui.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CarAdapter;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.general.DropDownMenu;
import com.cyrevik.app.ui.general.MenuSelectedListener;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarPoolListActivity extends BaseActivity {

    private Context context;
    private PullToRefreshListView pullRefreshListView;
    private DropDownMenu dropDownMenu;
    /**
     * Titles are matched by position to menuItems, so the type list must be added first and the
     * date list second.
     */
    private String[] menuTitles = {"拼车类型", "出发时间"};
    private List<SectionItem> typeItems = new ArrayList<>();
    private List<SectionItem> dateItems = new ArrayList<>();
    private List<List<SectionItem>> menuItems = new ArrayList<>();

    /**
     * Stays 0 unless the intent type is 1 (intercity) or 2 (in-city); sent as carp_type on every
     * request.
     */
    private int poolType = 0;
    /**
     * Null until a type entry is picked, and while empty no info_type filter is sent.
     */
    private String selectedInfoType;
    /**
     * Starts equal to the first date entry's label, which loadCarList treats as "no date filter".
     */
    private String departureTime = "不限";
    private String origin = "";
    private String destination = "";

    private List<Car> cars = new ArrayList<>();
    private CarAdapter carAdapter;
    /**
     * 1-based page index: reset to 1 by a filter pick or pull-down, raised by pull-up, and lowered
     * again if that request fails.
     */
    private int pageNo = 1;

    /**
     * Appends one Car per array element to cars without clearing it; the caller clears first when
     * page 1 is loaded.
     */
    private void parseCars(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            Car car = new Car();
            car.setId(jsonObject.getString("id"));
            car.setType(jsonObject.getString("carp_type"));                         // type
            car.setStart(jsonObject.getString("origin"));                           // start
            car.setEnd(jsonObject.getString("destination"));                        // end
            car.setStartTime(jsonObject.getString("departure_time"));               // departure time
            car.setCarModel(jsonObject.getString("motorcycle_type"));               // car model
            car.setPlaces(jsonObject.getString("seat_num"));                        // seats
            car.setPrice(jsonObject.getString("price"));                            // price
            car.setDescribe(jsonObject.getString("description"));                   // describe
            car.setLinkMan(jsonObject.getString("relation_name"));                  // link name
            car.setPhone(jsonObject.getString("relation_phone"));                   // link phone
            car.setTime(jsonObject.getString("addtime"));                           // publish time
            car.setPublishType(jsonObject.getString("info_type"));                  // car owner or passenger
            car.setPass(jsonObject.getString("vias"));                              // pass

            car.setUserId(jsonObject.getString("member_id"));
            car.setUserName(jsonObject.getString("member_name"));
            car.setUrl(jsonObject.getString("detail"));
            car.setUserAvatar(jsonObject.getString("member_img"));
            car.setShare_span(jsonObject.getString("share_span"));
            car.setShare_status(jsonObject.getString("share_status"));
            JSONArray jsonArray = jsonObject.getJSONArray("img");
            // The image list is set only when the array has entries, so a post with no images
            // keeps whatever the Car default is.
            if (jsonArray.size() != 0) {
                List<String> imgs = new ArrayList<>();
                for (int j = 0; j < jsonArray.size(); j++) {
                    String url = jsonArray.getString(j);
                    imgs.add(url);
                }
                car.setImgs(imgs);
            }

            cars.add(car);
        }
    }

    /**
     * Type ids "1" and "2" mirror the info_type values loadCarList sends for these two labels.
     */
    private void initMenuItems() {
        SectionItem item = new SectionItem();
        item.setId("1");
        item.setItemName("找车主");
        SectionItem item2 = new SectionItem();
        item2.setId("2");
        item2.setItemName("找乘客");
        typeItems.add(item);
        typeItems.add(item2);

        initDateItems();

        menuItems.add(typeItems);
        menuItems.add(dateItems);
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        // Any type extra other than 1 or 2 leaves the default title and poolType 0.
        if (getIntent().getIntExtra("type", 0) == 1) {
            poolType = 1;
            titleTv.setText("城际拼车");
        } else if (getIntent().getIntExtra("type", 0) == 2) {
            titleTv.setText("市内拼车");
            poolType = 2;
        }
        dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
        // Two menus, matching the two titles and the two lists in menuItems.
        dropDownMenu.setmMenuCount(2);
        dropDownMenu.setmShowCount(6);
        dropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#3e3e3e"));
        dropDownMenu.setmCheckIcon(R.drawable.drop_down_checked);
        dropDownMenu.setmUpArrow(R.drawable.drop_down_selected_icon);
        dropDownMenu.setmDownArrow(R.drawable.drop_down_unselected_icon);
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setIsDebug(false);

        dropDownMenu.setMenuSelectedListener(new MenuSelectedListener() {

            @Override
            public void onSelected(View listview, int groupPosition, int childPosition) {
                pageNo = 1;
                // childPosition selects the menu (0 is the type menu, 1 the date menu) and
                // groupPosition the entry within it; the entry's label is stored and later
                // compared by text in loadCarList.
                if (childPosition == 0) {
                    selectedInfoType = typeItems.get(groupPosition).getItemName();
                } else if (childPosition == 1) {
                    departureTime = dateItems.get(groupPosition).getItemName();
                }
                loadCarList();
            }
        });
        dropDownMenu.setmMenuItems(menuItems);

        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The empty view starts hidden and is added over the whole content, so the list can show
        // it only when the adapter holds no cars.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, CarPoolListActivity.this, 2, null, null);
        addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pullRefreshListView.setEmptyView(emptyView);

        carAdapter = new CarAdapter(context, cars);
        pullRefreshListView.setAdapter(carAdapter);
        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Subtracts one because the pull-to-refresh list reports positions with a leading
                // row before the first car.
                startActivity(new Intent(context, CarDetailActivity.class).putExtra("id", cars.get(i - 1).getId()));
            }
        });
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from page 1, so the result replaces the list instead of
                // appending.
                pageNo = 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadCarList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; onError rolls this back so a retry fetches the
                // same page.
                pageNo++;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadCarList();
            }
        });
        // Nothing else in setup calls loadCarList, so the first page depends on this refresh run.
        pullRefreshListView.setRefreshing(false);
    }

    /**
     * The query always carries is_express, carp_type, origin, destination and page; location, date
     * and info-type fields are added only when they apply.
     */
    private void loadCarList() {
        RequestParams params = new RequestParams();
        params.put("is_express", 1);
        params.put("carp_type", poolType);
        // In-city pools filter by the cached province and city codes, and add the district code
        // only when regionType is "3".
        if (poolType == 2) {
            params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
            params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            if (UserInfoCache.getInstance(context).getUserInfo("regionType").equals("3"))
                params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        } else if (poolType == 1) {
            String cityName = UserInfoCache.getInstance(context).getUserInfo("city");
            // Intercity pools send the city name with every 市 removed, e.g. "杭州市" becomes "杭州".
            params.put("keyword", cityName.contains("市") ? cityName.replace("市", "") : cityName);
        }
        params.put("origin", origin);
        params.put("destination", destination);
        if (!departureTime.equals("不限")) params.put("departure_time", departureTime);
        if (!StringUtils.isEmpty(selectedInfoType)) {
            if (selectedInfoType.equals("找车主")) {
                params.put("info_type", "1");
            } else if (selectedInfoType.equals("找乘客")) {
                params.put("info_type", "2");
            }
        }
        params.put("page", pageNo);

        // The encoded parameters are appended to the query string of a GET request.
        String paramsStr = params.toString();
        ApiClient apiClient = new ApiClient();
        apiClient.get("https://service.example/xfapi/index.php?act=car_pool&op=list&" + paramsStr, new ApiClient.ApiCallback() {
            @Override
            public void onError(String errorMsg) {
                pullRefreshListView.onRefreshComplete();
                // Only a later page is stepped back; page 1 stays at 1.
                if (pageNo > 1) pageNo--;
                super.onError(errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                pullRefreshListView.onRefreshComplete();
                try {
                    JSONObject json = JSON.parseObject(data);
                    // Responses with any code other than 200 are ignored apart from ending the
                    // refresh animation.
                    if (json.getIntValue("code") == 200) {
                        // A successful list arrives as an array under datas; an object there
                        // carries an error message that is shown instead.
                        if (!(json.get("datas") instanceof JSONObject)) {
                            JSONArray array = json.getJSONArray("datas");
                            // For page 1, an empty array clears the list, and a non-empty one
                            // replaces it; for later pages, results are appended, and an empty
                            // array only shows a no-more-data toast.
                            if (array.size() != 0) {
                                if (pageNo == 1) {
                                    cars.clear();
                                    parseCars(array);
                                } else {
                                    parseCars(array);
                                }
                            } else {
                                if (pageNo == 1) {
                                    cars.clear();
                                } else {
                                    showToast2("暂无更多数据");
                                }
                            }
                            carAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject errorJo = json.getJSONObject("datas");
                            showToast2(errorJo.getString("error"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds 31 entries: the no-filter label, then today through 29 days ahead. A fresh Calendar
     * is used per step, so i=0 is today and i=29 is 29 days from now. Each label comes from
     * DateUtils2 and is sent unchanged as departure_time.
     */
    private void initDateItems() {
        SectionItem item = new SectionItem();
        item.setItemName("不限");
        dateItems.add(item);
        for (int i = 0; i < 30; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, i);
            SectionItem item2 = new SectionItem();
            item2.setItemName(DateUtils2.formatDate(calendar.getTime()));
            dateItems.add(item2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_poolist);
        context = this;
        origin = getIntent().getStringExtra("start");
        destination = getIntent().getStringExtra("end");
        initMenuItems();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started under the same name.
        MobclickAgent.onPageEnd("HomeChatCarFast");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeChatCarFast");
    }
}
