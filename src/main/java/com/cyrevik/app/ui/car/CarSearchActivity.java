/*
 * Shows a paged, filterable list of carpool posts fetched from a remote list endpoint, searched by
 * the keyword passed in the launching intent. Three drop-down columns (info type, carpool type,
 * departure date) store the chosen item names. Each menu choice, pull gesture or local broadcast
 * resets or advances pageIndex and then calls loadCarList, which turns those names into request
 * parameters. The response handler clears the shared cars list for page 1 or appends to it
 * otherwise, then notifies the CarAdapter. A receiver registered in initViews and unregistered in
 * onDestroy lets other screens trigger a reload or the removal of one row.
 */
package com.cyrevik.app.ui.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CarAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.general.DropDownMenu;
import com.cyrevik.app.ui.general.MenuSelectedListener;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class CarSearchActivity extends BaseActivity {
    private Context context;
    /**
     * Handed to CarAdapter once and only ever changed in place (clear, add, remove) followed by
     * notifyDataSetChanged; it is never reassigned.
     */
    private List<Car> cars = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private CarAdapter adapter;
    private DropDownMenu dropDownMenu;
    /**
     * Column order here must match menuItems and the ColumnIndex branches in the menu listener: 0
     * info type, 1 carpool type, 2 date.
     */
    private String[] menuTitles = new String[]{"找车主", "拼车类型", "出发时间"};
    private List<SectionItem> infoTypeItems = new ArrayList<>();
    private List<SectionItem> carpTypeItems = new ArrayList<>();
    private List<SectionItem> dateItems = new ArrayList<>();
    private List<List<SectionItem>> menuItems = new ArrayList<>();
    /**
     * One-based page to request next: set to 1 on pull-down, filter change or reload broadcast,
     * raised on pull-up, and lowered again when a later page fails or comes back empty.
     */
    private int pageIndex = 1;
    /**
     * Empty infoType or carpType means that filter is not sent, and "不限" means no date filter;
     * loadCarList compares these exact item names, so the names built in initFilterItems must
     * match its literals.
     */
    private String infoType = "";
    private String carpType = "";
    private String departureTime = "不限";
    private CarReceiver carReceiver;

    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter receiverFilter;
    private String generalId, keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_search);
        context = this;
        // title is not declared in this class; it is the page name reported to MobclickAgent in
        // onPause and onResume.
        title = getIntent().getStringExtra("tag");
        generalId = getIntent().getStringExtra("generalId");
        keyword = getIntent().getStringExtra("keyword");
        // Must run before initViews, which passes menuItems to the drop-down menu.
        initFilterItems();
        initViews();
    }

    private void initFilterItems() {
        SectionItem infoType1 = new SectionItem();
        infoType1.setId("1");
        infoType1.setItemName("找车主");
        SectionItem infoType2 = new SectionItem();
        infoType2.setId("2");
        infoType2.setItemName("找乘客");

        infoTypeItems.add(infoType1);
        infoTypeItems.add(infoType2);

        SectionItem carpType1 = new SectionItem();
        carpType1.setId("1");
        carpType1.setItemName("城际拼车");
        SectionItem carpType2 = new SectionItem();
        carpType2.setId("2");
        carpType2.setItemName("市内拼车");

        // Row 0 of the carpool column is intra-city and row 1 is inter-city; the listener picks by
        // row and stores the item name, and loadCarList reads only that name, not the id.
        carpTypeItems.add(carpType2);
        carpTypeItems.add(carpType1);

        initDateItems();

        // The order of these adds fixes the column index each list gets in the menu.
        menuItems.add(infoTypeItems);
        menuItems.add(carpTypeItems);
        menuItems.add(dateItems);
    }

    private void initViews() {
        Button btnSearch = (Button) findViewById(R.id.search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen replaces this one, because finish() closes it after the new
                // activity starts.
                startActivity(new Intent(context, SearchActivity.class).putExtra("generalId", generalId).putExtra("searchType", "car"));
                finish();
            }
        });
        btnSearch.setText(keyword);

        carReceiver = new CarReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.cyrevik.action.Receiver.Car");
        localBroadcastManager.registerReceiver(carReceiver, receiverFilter);

        dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
        // Three columns, matching the three lists in menuItems and the three default titles.
        dropDownMenu.setmMenuCount(3);
        dropDownMenu.setmShowCount(6);
        dropDownMenu.setShowCheck(true);//是否显示对号
        dropDownMenu.setmMenuTitleTextSize(14);
        dropDownMenu.setmMenuTitleTextColor(Color.parseColor("#3e3e3e"));
        dropDownMenu.setmMenuListTextSize(14);
        dropDownMenu.setmMenuListTextColor(Color.BLACK);
        dropDownMenu.setmMenuBackColor(Color.WHITE);//未选中及选中时的背景色
        dropDownMenu.setmMenuPressedBackColor(Color.WHITE);
        dropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#3e3e3e"));//选中后的menu text颜色
        dropDownMenu.setmCheckIcon(R.drawable.drop_down_checked);
        dropDownMenu.setmUpArrow(R.drawable.drop_down_selected_icon);
        dropDownMenu.setmDownArrow(R.drawable.drop_down_unselected_icon);
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setShowDivider(true);//是否显示选中后的下划线
        dropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white));//列表整体背景色
        dropDownMenu.setmMenuListSelectorRes(R.color.white);//菜单listview 以及gridview的item选中效果
        dropDownMenu.setmArrowMarginTitle(12);//text与箭头或对号间的间隔
        dropDownMenu.setIsDebug(false);//是否是debug模式
        dropDownMenu.setMenuSelectedListener(new MenuSelectedListener() {
            @Override
            public void onSelected(View view, int RowIndex, int ColumnIndex) {
                // A new filter restarts at page 1, so the response clears the list instead of
                // appending to results from the old filter.
                pageIndex = 1;
                if (ColumnIndex == 0) {
                    infoType = infoTypeItems.get(RowIndex).getItemName();
                } else if (ColumnIndex == 1) {
                    carpType = carpTypeItems.get(RowIndex).getItemName();
                } else if (ColumnIndex == 2) {
                    departureTime = dateItems.get(RowIndex).getItemName();
                }
                loadCarList();
            }
        });
        dropDownMenu.setmMenuItems(menuItems);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH allows a pull-down to reload page 1 and a pull-up to fetch the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, this, 2, null, null);
        // The empty view is laid over the whole content and given to the list, starting hidden;
        // the list can show it when the adapter has no rows.
        this.addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshListView.setEmptyView(emptyView);

        adapter = new CarAdapter(context, cars);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadCarList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; the response handler lowers it again if this page
                // fails or is empty, so the next pull-up asks for the same page.
                pageIndex++;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadCarList();
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one because the list counts a header row at position 0,
                // so tapping the first post gives position 1 and cars index 0.
                Car car = cars.get(position - 1);
                // The user's own posts, where member_id equals the cached "fxid", open the history
                // detail with the list index, the same index form CarReceiver reads for removals;
                // other posts open the public detail.
                if (car.getUserId().equals(UserInfoCache.getInstance(context).getUserInfo("fxid"))) {
                    startActivity(new Intent(context, CarHistoryDetailActivity.class).putExtra("id", car.getId()).putExtra("isHistory", true).putExtra("index", position - 1));
                } else {
                    startActivity(new Intent(context, CarDetailActivity.class).putExtra("id", car.getId()));
                }
            }
        });
        // Puts the list into the library's refreshing state without scrolling; onRefreshComplete
        // in the response handlers ends that state.
        refreshListView.setRefreshing(false);
    }

    /**
     * Row 0 is "不限" and rows 1 to 30 are today through today plus 29 days, so row r ≥ 1 is r − 1
     * days ahead; for example, row 3 is two days from now.
     */
    private void initDateItems() {
        SectionItem item = new SectionItem();
        item.setItemName("不限");
        dateItems.add(item);
        for (int i = 0; i < 30; i++) {
            // A fresh Calendar each pass makes every offset count from now rather than adding up
            // from the previous date.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            SectionItem sectionItem = new SectionItem();
            sectionItem.setItemName(DateUtils2.formatDate(calendar.getTime()));
            dateItems.add(sectionItem);
        }
    }

    /**
     * 加载拼车
     */
    private void loadCarList() {
        RequestParams params = new RequestParams();
        params.put("is_express", 0);
        // Inter-city sends only carp_type 1. Intra-city also sends province and city from the user
        // cache, and the district only when regionType is "3". With no carpool choice, no area
        // parameters are sent.
        if (carpType.equals("城际拼车")) {
            params.put("carp_type", 1);
        } else if (carpType.equals("市内拼车")) {
            params.put("carp_type", 2);
            params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
            params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            if (UserInfoCache.getInstance(context).getUserInfo("regionType").equals("3")) {
                params.put("areax_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
            }
        }
        if (!departureTime.equals("不限")) {
            // Sent as the date text that DateUtils2 formatted for the chosen row.
            params.put("departure_time", departureTime);
        }
        if (!TextUtils.isEmpty(infoType)) {
            if (infoType.equals("找车主")) {
                params.put("info_type", "1");
            } else if (infoType.equals("找乘客")) {
                params.put("info_type", "2");
            }
        }
        params.put("page", pageIndex);
        params.put("keyword", keyword);
        // Records which page this request asked for, because pageIndex may have moved on by the
        // time a callback runs.
        final int page = pageIndex;
        HttpHelper.get("https://api.carpool.example/xfapi/index.php?act=car_pool&op=list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                refreshListView.onRefreshComplete();
                // The page is rolled back only for a later page when no other request has moved
                // pageIndex since. For example, a pull-up from 2 to 3 that fails sets it back to
                // 2; a failed page 1 stays at 1.
                if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reset to page 1 after this request was sent makes this reply stale. For
                // example, page 3 is requested, a menu choice then sets pageIndex to 1, and the
                // page 3 reply is dropped, including its refresh completion.
                if (page > pageIndex) {
                    return;
                }
                refreshListView.onRefreshComplete();
                String s = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(s);
                    // Only replies with code 200 change the list or show an error; other codes are
                    // ignored silently.
                    if (json.getIntValue("code") == 200) {
                        // The body counts as an error reply when the text "error" appears in it
                        // and datas is an object holding the message, not an array.
                        if (!s.contains("error") || json.get("datas") instanceof JSONArray) {
                            JSONArray array3 = json.getJSONArray("datas");
                            if (array3.size() != 0) {
                                // Page 1 replaces the list contents, and any later page appends to
                                // them.
                                if (page == 1) {
                                    cars.clear();
                                    parseCarList(array3);
                                } else {
                                    parseCarList(array3);
                                }
                            } else {
                                // An empty page 1 leaves the list empty so the empty view can
                                // show; an empty later page means no more data, so pageIndex is
                                // stepped back unless another request has moved it.
                                if (page == 1) {
                                    cars.clear();
                                } else {
                                    if (page == pageIndex) {
                                        pageIndex--;
                                    }
                                    Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On an error reply, the message shown is datas.error.
                            Toast.makeText(context, json.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, so the list stays as it was and no message
                    // is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends one Car per array element, copying each field as a string; image URLs are set only
     * when the img array is non-empty. The caller clears cars first for page 1.
     */
    private void parseCarList(JSONArray array3) {
        for (int i = 0; i < array3.size(); i++) {
            JSONObject object = array3.getJSONObject(i);
            Car car = new Car();
            car.setId(object.getString("id"));
            car.setType(object.getString("carp_type"));
            car.setStart(object.getString("origin"));
            car.setEnd(object.getString("destination"));
            car.setStartTime(object.getString("departure_time"));
            car.setCarModel(object.getString("motorcycle_type"));
            car.setPlaces(object.getString("seat_num"));
            car.setPrice(object.getString("price"));
            car.setDescribe(object.getString("description"));
            car.setLinkMan(object.getString("relation_name"));
            car.setPhone(object.getString("relation_phone"));
            car.setTime(object.getString("addtime"));
            car.setPublishType(object.getString("info_type"));
            car.setPass(object.getString("vias"));
            car.setUserId(object.getString("member_id"));
            car.setUserName(object.getString("member_name"));
            car.setUrl(object.getString("detail"));
            car.setUserAvatar(object.getString("member_img"));
            car.setShare_span(object.getString("share_span"));
            car.setShare_status(object.getString("share_status"));

            JSONArray array = object.getJSONArray("img");
            if (array.size() != 0) {
                List<String> imgs = new ArrayList<>();
                for (int j = 0; j < array.size(); ++j) {
                    imgs.add(array.getString(j));
                }
                car.setImgs(imgs);
            }
            cars.add(car);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    /**
     * Type 2 reloads from page 1, and type 3 removes the row at the index extra (0 if absent),
     * which must be a valid cars index such as the one sent on item click. Any other type is
     * ignored.
     */
    class CarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            switch (intent.getIntExtra("type", 0)) {
                case 2:
                    pageIndex = 1;
                    loadCarList();
                    break;
                case 3:
                    cars.remove(index);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        localBroadcastManager.unregisterReceiver(carReceiver);
    }
}
