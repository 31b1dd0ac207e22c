/*
 * Lets the user pick a city, or a district of a city, from a local region table and returns the
 * choice to the calling screen. Cities with depth "2" are listed sorted by the first pinyin letter
 * of their names, and an A–Z bar on the side jumps the list to a letter. A header above the list
 * holds the located-city button, the current selection text and a grid of districts of the
 * selected or home city. A keyword search over the same table shows its matches in a drop-down
 * popup. Each path that ends a pick stores it under p-prefixed keys in UserInfoCache, puts a
 * display name under the "cityList" extra and finishes with RESULT_OK. onCreate must build the
 * views before the selection and lists are loaded, and the letter bar is built only once the
 * window has focus and its height is known.
 */
package com.cyrevik.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.AreaMenuAdapter;
import com.cyrevik.app.adapter.CityAdapter;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.ScreenUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublishIndexableListViewActivity extends BaseActivity {
    private TextView regionText;
    private LinearLayout indexBar;
    private ListView cityListView;
    /**
     * Pixel height of one letter in the index bar: the bar's height divided by 26, set in
     * onWindowFocusChanged. It stays 0 until then, and the touch handler divides by it to map a y
     * coordinate to a letter.
     */
    private int indexItemHeight;
    private CityAdapter cityAdapter;
    private Context context;
    /**
     * City last tapped in the main list; it is written only by that list's click handler, just
     * before the activity finishes.
     */
    private RegionEntry selectedArea;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageView searchIcon;

    /**
     * Drop-down under the search box that lists search matches; it is created once in initViews
     * and shown again after each search that finds rows.
     */
    private PopupWindow popupWindow;
    private ListView popupListView;
    private RelativeLayout popupShadow;
    private AreaMenuAdapter popupAdapter;

    /**
     * Current search matches. Each search replaces this reference with a new list, so the popup's
     * adapter and its click handler must read the latest one.
     */
    private List<RegionEntry> searchResults = new ArrayList<>();

    /**
     * 初始化PopupWindow的各个控件
     */
    private void initPopup() {
        // A new adapter is bound on each call because searchResults now points to a different list
        // than any earlier adapter held.
        popupAdapter = new AreaMenuAdapter(context, searchResults);
        popupListView.setAdapter(popupAdapter);

        // Builds and measures the row at index 0. Callers reach this only with at least one match,
        // so position 0 exists.
        View tempView = popupAdapter.getView(0, null, popupListView);
        tempView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The list height is fixed at 40% of the screen below the status bar. For example, a 1920
        // px screen with a 72 px status bar gives (1920 - 72) * 0.4 = 739.2, cast to 739 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusHeight(context))
                        * 0.4));
        popupListView.setLayoutParams(params);
    }


    private void showSearchPopup() {
        initPopup();
        // Anchors the popup directly below the search row, so it overlays the top of the city
        // list.
        popupWindow.showAsDropDown(searchLayout);
    }

    /**
     * 初始化各个控件
     */
    private void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                // Only the key-down half of Enter runs a search, so one press does not query again
                // on its key-up. Returning false lets the key event continue to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Matches names that contain the typed text anywhere (LIKE with % on both
                    // sides), leaves out depth "1" rows and orders the rest by id. With an empty
                    // box, this matches every row that is not depth "1".
                    searchResults = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                            .where(AreaInfoDao.Properties.Name.like("%" + searchEdit.getText().toString() + "%")
                                    , AreaInfoDao.Properties.Deep.notEq("1"))
                            .orderAsc(AreaInfoDao.Properties.Id).build().list();
                    // With no matches the popup stays hidden, and the user gets no message.
                    if (searchResults.size() != 0) {
                        showSearchPopup();
                    }
                }
                return false;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon runs the same query as Enter but first requires some text; otherwise a
                // short toast asks for a keyword.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchResults = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                            .where(AreaInfoDao.Properties.Name.like("%" + searchEdit.getText().toString() + "%")
                                    , AreaInfoDao.Properties.Deep.notEq("1"))
                            .orderAsc(AreaInfoDao.Properties.Id).build().list();
                    if (searchResults.size() != 0) {
                        showSearchPopup();
                    }
                } else {
                    ToastUtils.showShort(context, "请输入搜索城市关键字");
                }
            }
        });

        // The last constructor argument makes the popup focusable, so it receives touches and keys
        // while it is shown.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupListView = (ListView) popupView.findViewById(R.id.lv_menu);
        popupShadow = (RelativeLayout) popupView.findViewById(R.id.rl_menu_shadow);

        popupWindow.setTouchable(true);
        // With outside touch enabled and a background drawable set, a tap outside the popup
        // dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查询到的地区信息 查询到区域就返回到上一个界面
                RegionEntry area = searchResults.get(position);
                // Depth "2" is a city. The district keys are cleared and type "2" is stored, so
                // the whole city becomes the selection.
                if (area.getDeep().equals("2")) {//市级地区
                    UserInfoCache.getInstance(context).setUserInfo("pcity", area.getName());
                    UserInfoCache.getInstance(context).setUserInfo("pcityCode", area.getCode());
                    UserInfoCache.getInstance(context).setUserInfo("pprovince", area.getSuperior());
                    UserInfoCache.getInstance(context).setUserInfo("pdistrict", "");
                    UserInfoCache.getInstance(context).setUserInfo("pdistrictCode", "");
                    UserInfoCache.getInstance(context).setUserInfo("pregionType", "2");
                    Intent intent = new Intent();
                    intent.putExtra("cityList", UserInfoCache.getInstance(context).getUserInfo("pcity"));
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (area.getDeep().equals("3")) {//区县地区
                    // For depth "3", the row's superior code is looked up to find its city. That
                    // city's name, code and superior fill the city keys, and the tapped row fills
                    // the district keys.
                    RegionEntry entry = DbManager.getInstance().getDaoSession().getAreaInfoDao()
                            .queryBuilder().where(AreaInfoDao.Properties.Code.eq(area.getSuperior())).build().unique();
                    if (entry != null) {
                        UserInfoCache.getInstance(context).setUserInfo("pcityCode", entry.getCode());
                        UserInfoCache.getInstance(context).setUserInfo("pprovince", entry.getSuperior());
                        UserInfoCache.getInstance(context).setUserInfo("pcity", entry.getName());
                        UserInfoCache.getInstance(context).setUserInfo("pdistrict", area.getName());
                        UserInfoCache.getInstance(context).setUserInfo("pdistrictCode", area.getCode());
                        UserInfoCache.getInstance(context).setUserInfo("pregionType", "3");
                        Intent intent = new Intent();
                        intent.putExtra("cityList", area.getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // If the parent row is missing, nothing is stored and the activity stays
                        // open.
                        Toast.makeText(context, "未查询到此地区数据信息...", Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs for every depth, so rows other than "2" and "3" only close the popup.
                popupWindow.dismiss();
            }
        });

        // Tapping the popup's shadow layout closes the popup and also empties the search box.
        popupShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                searchEdit.setText("");
            }
        });

        cityListView = (ListView) findViewById(R.id.listView);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows do nothing.
                if (position < cityListView.getHeaderViewsCount()) return;
                //-1是因为包含了头部添加的View
                selectedArea = (RegionEntry) cityAdapter.getItem(position - 1);
                UserInfoCache.getInstance(context).setUserInfo("pcity", selectedArea.getName());
                UserInfoCache.getInstance(context).setUserInfo("pcityCode", selectedArea.getCode());
                UserInfoCache.getInstance(context).setUserInfo("pprovince", selectedArea.getSuperior());
                UserInfoCache.getInstance(context).setUserInfo("pdistrict", "");
                UserInfoCache.getInstance(context).setUserInfo("pdistrictCode", "");
                UserInfoCache.getInstance(context).setUserInfo("pregionType", "2");
                Intent intent = new Intent();
                intent.putExtra("cityList", selectedArea.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The header is inflated and added here, before loadCities sets the list adapter.
        headerView = LayoutInflater.from(context).inflate(R.layout.citylist_header, null);
        Button btnLocation = (Button) headerView.findViewById(R.id.btn_location);
        // The button shows the city name the application holds, and its click looks a row up by
        // that exact name.
        btnLocation.setText(MYApplication.getInstance().getCity());

        btnLocation.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Finds the region row whose name equals the application's city. With no such row,
                // a toast is shown and the activity stays open.
                RegionEntry entry = DbManager.getInstance().getDaoSession().getAreaInfoDao()
                        .queryBuilder().where(AreaInfoDao.Properties.Name.eq(MYApplication.getInstance().getCity()))
                        .build().unique();
                if (entry != null) {
                    UserInfoCache.getInstance(context).setUserInfo("pcityCode", entry.getCode());
                    UserInfoCache.getInstance(context).setUserInfo("pprovince", entry.getSuperior());
                    UserInfoCache.getInstance(context).setUserInfo("pcity", entry.getName());
                    UserInfoCache.getInstance(context).setUserInfo("pdistrict", "");
                    UserInfoCache.getInstance(context).setUserInfo("pdistrictCode", "");
                    UserInfoCache.getInstance(context).setUserInfo("pregionType", "2");
                    Intent intent = new Intent();
                    intent.putExtra("cityList", UserInfoCache.getInstance(context).getUserInfo("pcity"));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(context, "未查询到此地区数据信息...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hotCityGrid = (MyGridView) headerView.findViewById(R.id.gridView);
        // The adapter keeps districtList itself, so entries appended later by loadDistricts appear
        // after notifyDataSetChanged.
        districtAdapter = new CityDistrictAdapter(districtList, context);
        hotCityGrid.setAdapter(districtAdapter);

        cityListView.addHeaderView(headerView);
        regionText = (TextView) headerView.findViewById(R.id.txt_city);
    }

    /**
     * Inflated header of the city list, counted by cityListView.getHeaderViewsCount() in the click
     * and touch handlers.
     */
    private View headerView;

    /**
     * 城市字母结果
     */
    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * 城市list
     */
    private List<RegionEntry> cityList = new ArrayList<>();
    /**
     * Districts of the selected or home city shown in the header grid; item 0 is a placeholder
     * entry with no code.
     */
    private List<RegionEntry> districtList = new ArrayList<>();
    ProgressDialog progressDialog;

    private CityDistrictAdapter districtAdapter;
    private MyGridView hotCityGrid;
    /**
     * Overlay showing the letter under the finger; it is shown while a touch on the bar finds a
     * letter and hidden on release.
     */
    private TextView letterHint;

    // 快速索引条
    private void buildLetterIndex() {
        // Every letter gets the same fixed height, so a touch y coordinate maps straight to an
        // index in letters.
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, indexItemHeight);

        for (int i = 0; i < letters.length; i++) {
            TextView indexItem = new TextView(this);
            indexItem.setLayoutParams(llParam);
            indexItem.setText(letters[i]);
            indexItem.setTextSize(12);
            indexItem.setTextColor(getResources().getColor(R.color.text_green));
            indexItem.setPadding(10, 0, 10, 0);

            indexBar.addView(indexItem);
            // The listener is set on the whole bar, not on each letter, and it works out the
            // letter from the touch position.
            indexBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float y = event.getY();
                    // For example, with indexItemHeight 40, y = 125 gives 3, which is "D". A y of
                    // -40 or less gives a negative index, which the check below rejects.
                    int index = (int) (y / indexItemHeight);
                    if (index > -1 && index < letters.length) {// 防止越界
                        String key = letters[index];
                        // Letters that have no city in the adapter's letter-to-position map are
                        // skipped, and the list stays where it is.
                        if (cityAdapter.getSelector().containsKey(key)) {
                            int pos = cityAdapter.getSelector().get(key);
                            if (cityListView.getHeaderViewsCount() > 0) {// ListView有头部View时需要偏移
                                // For example, adapter position 10 with one header selects list
                                // row 11.
                                cityListView.setSelectionFromTop(pos + cityListView.getHeaderViewsCount(), 0);
                            } else {
                                cityListView.setSelectionFromTop(pos, 0);
                            }
                            // 弹出选择字母
                            letterHint.setVisibility(View.VISIBLE);
                            letterHint.setText(letters[index]);
                        }
                    }
                    // Every event, moves included, scrolls the list above. Only down and up change
                    // the bar's background, from translucent white while pressed to fully
                    // transparent on release.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            indexBar.setBackgroundColor(Color.parseColor("#aaffffff"));
                            break;

                        case MotionEvent.ACTION_UP:
                            indexBar.setBackgroundColor(Color.parseColor("#00ffffff"));
                            // 去除弹出选择字母
                            letterHint.setVisibility(View.INVISIBLE);
                            break;
                    }
                    // The handler consumes the whole gesture, so move and up events keep arriving.
                    return true;
                }
            });
        }
    }


    /**
     * Appends a code-less 全市 placeholder, then every row whose superior equals cityCode.
     * districtList is not cleared first.
     */
    private void loadDistricts(String cityCode) {
        List<RegionEntry> entries = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                .where(AreaInfoDao.Properties.Superior.eq(cityCode)).build().list();
        if (entries != null) {
            RegionEntry allEntry = new RegionEntry();
            allEntry.setName("全市");
            districtList.add(allEntry);
            for (RegionEntry entry : entries) {
                districtList.add(entry);
            }
            // The grid redraws from the same list object the adapter was given.
            districtAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter for the header's districts; a click on any cell ends the activity with that
     * item.
     */
    private class CityDistrictAdapter extends BaseAdapter {
        private List<RegionEntry> districts;
        private Context context;

        public CityDistrictAdapter(List<RegionEntry> districts, Context context) {
            this.districts = districts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return districts.size();
        }

        @Override
        public Object getItem(int position) {
            return districts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. The click listener is set again on each call,
            // so it captures the position now bound to the view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_radio_district, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.rb_district);
            textView.setText(districts.get(position).getName());

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegionEntry entry = districts.get(position);
                    Intent intent = new Intent();
                    // The placeholder at 0 keeps the city keys already stored and clears only the
                    // district, returning the stored pcity name.
                    if (position == 0) {//第一位是全市
                        UserInfoCache.getInstance(context).setUserInfo("pdistrict", "");
                        UserInfoCache.getInstance(context).setUserInfo("pdistrictCode", "");
                        UserInfoCache.getInstance(context).setUserInfo("pregionType", "2");
                        intent.putExtra("cityList", UserInfoCache.getInstance(context).getUserInfo("pcity"));
                    } else {//其他的就是具体区名字
                        // A district row relies on pcity, pcityCode and pprovince already holding
                        // its city; showSelectedRegion writes or keeps them before this grid is
                        // loaded.
                        intent.putExtra("cityList", entry.getName());
                        UserInfoCache.getInstance(context).setUserInfo("pdistrict", entry.getName());
                        UserInfoCache.getInstance(context).setUserInfo("pdistrictCode", entry.getCode());
                        UserInfoCache.getInstance(context).setUserInfo("pregionType", "3");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Returns the uppercase first letter of the pinyin for the name's first character; for
     * example, a first character whose token target is "bei" gives "B". The name must be
     * non-empty, and the converter must return at least one token.
     */
    private String getPinyinInitial(String district) {
        String source = district.substring(0, 1);
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
        String res = tokens.get(0).target.substring(0, 1).toUpperCase();
        return res;
    }

    /**
     * Shows the current selection in the header text and loads the districts of its city into the
     * grid.
     */
    private void showSelectedRegion() {
        String type = UserInfoCache.getInstance(context).getUserInfo("pregionType");
        // With no pregionType stored, the home keys (regionType, city, district, cityCode,
        // province) are used instead. A type other than "2" or "3" leaves the text unchanged.
        if (StringUtils.isEmpty(type)) {
            type = UserInfoCache.getInstance(context).getUserInfo("regionType");
            if (type.equals("3")) {
                String text = UserInfoCache.getInstance(context).getUserInfo("city") + "-" + UserInfoCache.getInstance(context).getUserInfo("district");
                regionText.setText(text);
            } else if (type.equals("2")) {
                regionText.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
            }
            // The districts shown are the home city's, so a pick among them is made in that city.
            UserInfoCache.getInstance(context).setUserInfo("pcity", UserInfoCache.getInstance(context).getUserInfo("city"));
            UserInfoCache.getInstance(context).setUserInfo("pcityCode", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            UserInfoCache.getInstance(context).setUserInfo("pprovince", UserInfoCache.getInstance(context).getUserInfo("province"));
            loadDistricts(UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        } else {
            if (type.equals("3")) {
                String text = UserInfoCache.getInstance(context).getUserInfo("pcity") + "-" + UserInfoCache.getInstance(context).getUserInfo("pdistrict");
                regionText.setText(text);
            } else if (type.equals("2")) {
                regionText.setText(UserInfoCache.getInstance(context).getUserInfo("pcity"));
            }
            // The grid lists districts of the previously picked city.
            loadDistricts(UserInfoCache.getInstance(context).getUserInfo("pcityCode"));
        }
    }

    /**
     * Loads every depth "2" row, gives each its pinyin initial as an index, and sorts the list by
     * that index for the sectioned list.
     */
    private void loadCities() {
        List<RegionEntry> entries = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                .where(AreaInfoDao.Properties.Deep.eq("2")).build().list();
        if (entries != null) {
            for (RegionEntry entry : entries) {
                cityList.add(entry);
            }
            // The first sort uses RegionEntry's own ordering. The later sort by index is stable,
            // so cities that share a letter keep this order.
            Collections.sort(cityList);
            for (RegionEntry entry : cityList) {
                String pinyin = getPinyinInitial(entry.getName());
                entry.setIndex(pinyin);
            }
            // 根据a-z进行排序源数据
            PublishIndexableListViewActivity.DistrictPinyinComparator comparator = new PublishIndexableListViewActivity.DistrictPinyinComparator();
            Collections.sort(cityList, comparator);

            // The adapter receives the letter array along with the sorted list; the index bar
            // reads the letter-to-position map from it.
            cityAdapter = new CityAdapter(context, cityList, letters);
            cityListView.setAdapter(cityAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indexable_listview);
        setTitleBgColor(R.color.colour_grey2);
        // title comes from the caller's "tag" extra and names the analytics page in onPause and
        // onResume.
        title = getIntent().getStringExtra("tag");
        // context must be set before initViews and the other helpers, which all use it.
        context = this;
        progressDialog = new ProgressDialog(context);

        indexBar = (LinearLayout) findViewById(R.id.layout);
        indexBar.setBackgroundColor(Color.parseColor("#00ffffff"));
        // Order matters: initViews creates regionText, districtAdapter and the list header, which
        // showSelectedRegion and loadCities then use.
        initViews();
        showSelectedRegion();
        loadCities();
        // letterHint is read only by the index bar's touch handler, which is installed later, in
        // onWindowFocusChanged.
        letterHint = (TextView) findViewById(R.id.tv_show);
        letterHint.setVisibility(View.INVISIBLE);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The page end and pause calls pair with the start and resume calls in onResume, under the
        // same title.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The bar's height is known only after layout, so the letter height is computed here; for
        // example, 1040 px / 26 = 40 px per letter.
        indexItemHeight = indexBar.getHeight() / letters.length;
        // Removing the old letters first keeps repeated focus changes from adding a second set.
        indexBar.removeAllViews();
        buildLetterIndex();
    }

    private class DistrictPinyinComparator implements Comparator<RegionEntry> {

        @Override
        public int compare(RegionEntry r1, RegionEntry r2) {
            Collator collator = Collator.getInstance();
            // Compares the one-letter indexes with a Collator for the default locale; a new
            // Collator is fetched on every compare.
            return collator.compare(r1.getIndex(), r2.getIndex());
        }
    }

}
