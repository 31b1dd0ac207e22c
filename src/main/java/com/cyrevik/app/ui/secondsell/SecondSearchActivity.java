/*
 * Shows a pull-to-refresh grid of second-hand listings, filtered by district, category and an
 * optional keyword taken from the launching intent. onCreate reads the intent extras and builds
 * the views. It then fills the district list from the local area table and fetches the categories
 * from the server. Both lists are handed to the two-column drop-down menu together, and only once
 * the categories arrive. Menu picks, pulls and a local broadcast reset or advance the shared page
 * counter and call loadSells, whose reply replaces or extends the sells list that the adapter
 * renders directly.
 */
package com.cyrevik.app.ui.secondsell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.SecondSearchAdapter;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SecondSell;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.general.DropDownMenu;
import com.cyrevik.app.ui.general.MenuSelectedListener;
import com.cyrevik.app.ui.general.SearchActivity;
import com.cyrevik.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class SecondSearchActivity extends BaseActivity {

    /**
     * Default headers of the two menu columns: column 0 is district and column 1 is category,
     * matching the ColumnIndex checks in the selection listener.
     */
    private String[] menuTitles = {"区域", "全部"};
    /**
     * Only forwarded to SearchActivity when the search button is pressed.
     */
    private String generalId;//一级栏目id
    /**
     * Starts from the intent and is overwritten by category picks. An empty or null value leaves
     * cate_id out of the list request.
     */
    private String typeId;//二级栏目id
    private String keyword;//关键词
    private DropDownMenu dropDownMenu;
    private PullToRefreshGridView refreshGrid;
    /**
     * Overlay added above the whole layout and kept GONE until an empty first page makes it the
     * grid's empty view.
     */
    View emptyView;
    /**
     * Row lists for the two menu columns. A menu row index is used directly as an index into these
     * lists, and row 0 is the empty-id entry that clears that filter.
     */
    private List<SectionItem> areaItems = new ArrayList<>();
    private List<SectionItem> typeItems = new ArrayList<>();
    /**
     * Null until the first district pick, and sent as areax_id even then.
     */
    private String areaId;
    /**
     * 1-based page of the current request. Menu picks, pull-down and the reload broadcast reset it
     * to 1, pull-up increments it, and a failed later page steps it back.
     */
    private int page = 1;
    /**
     * The same list instance the adapter renders, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<SecondSell> sells = new ArrayList<>();
    private SecondSearchAdapter adapter;
    private Context context;
    private LocalBroadcastManager broadcastManager;
    private ActionReceiver receiver;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_search);
        // The inherited title also serves as the analytics page name in onPause and onResume.
        title = getIntent().getStringExtra("tag") + "Search";
        context = this;
        generalId = getIntent().getStringExtra("generalId");
        keyword = getIntent().getStringExtra("keyword");
        typeId = getIntent().getStringExtra("typeId");
        // initViews must run before initData, because loadTypes' callback writes into
        // dropDownMenu, which is only looked up in initViews.
        initViews();
        initData();
    }

    private void initData() {

        // loadAreas queries the local database synchronously, so areaItems is complete before the
        // category reply can pair it with typeItems.
        loadAreas();
        loadTypes();
    }

    private void initViews() {
        Button search = (Button) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new search screen replaces this one instead of stacking on it, carrying
                // generalId and the searchType value second.
                startActivity(new Intent(context, SearchActivity.class).putExtra("generalId", generalId).putExtra("searchType", "second"));
                finish();
            }
        });
        if (!TextUtils.isEmpty(keyword)) {
            search.setText(keyword);
        }
        // Registered here and unregistered in onDestroy; only broadcasts with this exact action
        // reach the receiver.
        receiver = new ActionReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        filter = new IntentFilter();
        filter.addAction("com.cyrevik.action.Receiver.Second");
        broadcastManager.registerReceiver(receiver, filter);

        dropDownMenu = (DropDownMenu) findViewById(R.id.menu);

        dropDownMenu.setmMenuCount(2);

        dropDownMenu.setmShowCount(6);

        dropDownMenu.setShowCheck(true);

        dropDownMenu.setmCheckIcon(R.drawable.drop_down_checked);

        dropDownMenu.setmUpArrow(R.drawable.drop_down_selected_icon);

        dropDownMenu.setmDownArrow(R.drawable.drop_down_unselected_icon);

        dropDownMenu.setDefaultMenuTitle(menuTitles);

        dropDownMenu.setShowDivider(true);

        dropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white));

        dropDownMenu.setmMenuListSelectorRes(R.color.white);

        dropDownMenu.setmArrowMarginTitle(12);

        dropDownMenu.setIsDebug(false);
        dropDownMenu.setMenuSelectedListener(new MenuSelectedListener() {

            @Override
            public void onSelected(View dropDownMenu, int RowIndex, int ColumnIndex) {
                // Any pick restarts at page 1 so the reply replaces the list. Row 0 of either
                // column carries an empty id, so picking district row 0 sends areax_id as empty,
                // and picking category row 0 makes loadSells skip cate_id.
                page = 1;
                if (ColumnIndex == 0) {
                    areaId = areaItems.get(RowIndex).getId();
                } else if (ColumnIndex == 1) {
                    typeId = typeItems.get(RowIndex).getId();
                }
                loadSells();
            }
        });
        refreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        refreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        emptyView = LayoutInflater.from(context).inflate(R.layout.fragment_none, null);
        emptyView.setVisibility(View.GONE);
        CommonUtils.initEmptyView(emptyView, this, 3, null, null);
        this.addContentView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new SecondSearchAdapter(context, sells);
        refreshGrid.setAdapter(adapter);
        refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down restarts at page 1, and the page-1 reply clears sells before refilling
                // it.
                page = 1;
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                loadSells();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up requests the next page, whose rows are appended; if that request fails,
                // loadSells' failure handler steps page back.
                page++;
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                loadSells();
            }
        });
        refreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes sells directly, which holds because the adapter renders this
                // same list.
                SecondSell sell = sells.get(position);
                startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", sell.getId()).putExtra("info_type", "3"));
            }
        });
        // Nothing in onCreate calls loadSells directly. Apart from this call, it is reached only
        // from menu picks, the refresh listener and the reload broadcast.
        refreshGrid.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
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

    private void loadAreas() {
        // Selects districts whose superior equals the user's cached city code, so the district
        // column lists the sub-areas of the current city.
        List<RegionEntry> list = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                .where(AreaInfoDao.Properties.superior.eq(UserInfoCache.getInstance(context).getUserInfo("cityCode")))
                .build().list();
        if (list != null) {
            Iterator<RegionEntry> it = list.iterator();
            // A leading entry with an empty id stands for the whole city. It is added only when
            // the query returned a list.
            SectionItem section0 = new SectionItem();
            section0.setId("");
            section0.setItemName("全市");
            areaItems.add(section0);
            while (it.hasNext()) {
                RegionEntry region = it.next();
                SectionItem section = new SectionItem();
                section.setId(region.getCode());
                section.setItemName(region.getName());
                areaItems.add(section);
            }
        }
    }

    private void loadTypes() {
        HttpHelper.get("https://api.market.example/xfapi/index.php?act=second_hand&op=get_cate", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                JSONObject object;
                try {
                    object = JSON.parseObject(response);
                    // Replies with a code other than 200 are ignored silently. With 200, the raw
                    // text is checked for the word error, so that word anywhere in the body routes
                    // to the else branch, where datas is read as an object holding the message.
                    if (object.getIntValue("code") == 200) {
                        if (!response.contains("error")) {
                            JSONArray array = object.getJSONArray("datas");
                            // The menu items are set only here and only for a non-empty category
                            // array, so after a failed or empty reply the menu has no rows.
                            if (array.size() != 0) {
                                SectionItem section0 = new SectionItem();
                                section0.setId("");
                                section0.setItemName("不限");
                                typeItems.add(section0);
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject order = array.getJSONObject(i);
                                    SectionItem section = new SectionItem();
                                    section.setId(order.getString("id"));
                                    section.setItemName(order.getString("name"));
                                    typeItems.add(section);
                                }
                                // Column order must match menuTitles and the ColumnIndex checks:
                                // areas first, then types.
                                List<List<SectionItem>> items = new ArrayList<>();
                                items.add(areaItems);
                                items.add(typeItems);
                                dropDownMenu.setmMenuItems(items);
                            }
                        } else {
                            object = object.getJSONObject("datas");
                            Toast.makeText(context, object.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the menu stays without items.
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadSells() {
        RequestParams params = new RequestParams();
        // Province and city always come from the cached user info; only district, keyword,
        // category and page vary between requests.
        params.put("areap_id", UserInfoCache.getInstance(context).getUserInfo("province"));
        params.put("areac_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        params.put("areax_id", areaId);
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(typeId)) {
            params.put("cate_id", typeId);
        }
        params.put("page", page);
        // Snapshot of the page this request asks for. It is compared with the live page when the
        // reply arrives, to tell whether a newer request has started since.
        final int requestPage = page;
        HttpHelper.get("https://api.market.example/xfapi/index.php?act=second_hand&op=list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                refreshGrid.onRefreshComplete();
                // Only a later page that is still current is rolled back. For example, pull-up
                // moves page from 2 to 3 and the request fails, so page returns to 2 and the next
                // pull-up asks for 3 again; if a pull-down already reset page to 1, page is left
                // alone.
                if (requestPage > 1 && requestPage == page) {
                    page--;
                }
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply for a page that is no longer current is dropped. For example, a page-3
                // reply arriving after a menu pick reset page to 1 would otherwise append stale
                // rows to the new result.
                if (requestPage != page) {
                    return;
                }
                refreshGrid.onRefreshComplete();
                String response = new String(responseBody);
                JSONObject object;
                try {
                    object = JSON.parseObject(response);
                    if (object.getIntValue("code") == 200) {
                        // Server errors in the list reply are recognised by datas being an object
                        // with an error key instead of an array.
                        if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
                            JSONArray array = object.getJSONArray("datas");
                            if (array.size() != 0) {
                                // Because of the staleness check above, page here equals
                                // requestPage. Page 1 replaces the list and later pages append to
                                // it.
                                if (page == 1) {
                                    sells.clear();
                                    parseSells(array);
                                } else {
                                    parseSells(array);
                                }
                            } else {
                                // An empty first page empties the list and attaches the overlay as
                                // the grid's empty view. An empty later page only shows a toast
                                // and leaves page advanced, so the next pull-up asks for the page
                                // after it.
                                if (page == 1) {
                                    refreshGrid.setEmptyView(emptyView);
                                    sells.clear();
                                } else {
                                    Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            object = object.getJSONObject("datas");
                            Toast.makeText(context, object.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends one SecondSell per array element, mapping the server's field names onto the model.
     * Price is read as a float and status as an int.
     */
    private void parseSells(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject order = array.getJSONObject(i);
            SecondSell sell = new SecondSell();
            sell.setId(order.getString("id"));
            sell.setCategoryId(order.getString("cate_id"));
            sell.setMoney(order.getFloat("price"));
            sell.setTitle(order.getString("title"));
            sell.setContent(order.getString("content"));
            sell.setUserID(order.getString("member_id"));
            sell.setUserName(order.getString("member_name"));
            sell.setUserAvatar(order.getString("member_img"));
            sell.setState(order.getIntValue("status"));
            sell.setUrl(order.getString("detail"));
            sell.setTime(order.getString("addtime"));
            sell.setProvinceId(order.getString("areapid"));
            sell.setCityId(order.getString("areacid"));
            sell.setDistrictId(order.getString("areaxid"));
            sell.setProvince(order.getString("areap"));
            sell.setCity(order.getString("areac"));
            sell.setDistrict(order.getString("areax"));
            sell.setLinkPerson(order.getString("relation_name"));
            sell.setPhone(order.getString("relation_phone"));
            List<String> imgs = new ArrayList<>();
            // Expects every row to carry an img array, whose entries are copied one by one into a
            // new string list.
            for (int j = 0; j < order.getJSONArray("img").size(); j++) {
                imgs.add(order.getJSONArray("img").getString(j));
            }
            sell.setImgs(imgs);
            sells.add(sell);
        }
    }

    // type 3 removes the item at "index", type 2 reloads the first page
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, so a type 3 broadcast without an index removes the
            // first item. The removal changes only the local list, and the index must fall within
            // sells.
            int position = intent.getIntExtra("index", 0);
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 3:
                    sells.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
                // Reloads from page 1 with the current district, category and keyword filters.
                case 2:
                    page = 1;
                    loadSells();
                    break;
                default:
                    break;
            }
        }
    }
}
