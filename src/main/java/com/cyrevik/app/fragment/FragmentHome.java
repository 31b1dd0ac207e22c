/*
 * Runs the home screen. The fragment puts a header above a pull-to-refresh list of local posts;
 * the header holds fixed shortcut tiles, an image banner, a vertical and a horizontal scrolling
 * message strip, and a scrollable category TabLayout. onActivityCreated builds the views, loads
 * the category tabs from TypeListCache or the server, sets up the banner and starts AMap location;
 * onResume reloads the two message strips. Tab changes, pulls and region changes all end in
 * loadLocalInfo, which fetches one page into itemList using the shared page, cateType and
 * categoryId fields. Location results are stored on MYApplication and compared with the region
 * saved in UserInfoCache to decide whether to offer switching the region.
 */
package com.cyrevik.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sivin.Banner;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.adapter.HotHomeAdapter;
import com.cyrevik.app.adapter.HorizontalBannerAdapter;
import com.cyrevik.app.adapter.VerticalBannerAdapter;
import com.cyrevik.app.bean.HomeRoll;
import com.cyrevik.app.bean.IconCategory;
import com.cyrevik.app.bean.IndexBanner;
import com.cyrevik.app.carpool.cfg.CarForGoodsDetail;
import com.cyrevik.app.carpool.edc.EveryDayDetailActivity;
import com.cyrevik.app.carpool.gfc.GoodsForCarDetail;
import com.cyrevik.app.carpool.pfc.PersonForCarDetailActivity;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.BannerItem;
import com.cyrevik.app.domain.IconTitleEntry;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.domain.TextPair;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.http.HttpCallBuilder;
import com.cyrevik.app.http.callback.JsonCallback;
import com.cyrevik.app.listener.CarClickListener;
import com.cyrevik.app.listener.ForumClickListener;
import com.cyrevik.app.ui.IndexableListViewActivity;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.MoreServiceActivity;
import com.cyrevik.app.ui.SearchActivity;
import com.cyrevik.app.ui.ShareMoneyActivity;
import com.cyrevik.app.ui.WebViewActivity;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.advertisting.OneAdvertisingActivity;
import com.cyrevik.app.ui.advertisting.PushAdvActivity;
import com.cyrevik.app.ui.car.CarListActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.general.GeneralListActivity;
import com.cyrevik.app.ui.job.JobActivity;
import com.cyrevik.app.ui.life.CalendarActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.ui.secondsell.SecondSellActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.HorizomtalBannerView;
import com.cyrevik.app.widget.SpreadShareDialog;
import com.cyrevik.app.widget.VerticalBannerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.http.Header;

/**
 * 首页
 */
public class FragmentHome extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AMapLocationListener {
    /**
     * Icon categories for the header. loadIconCategories adds server categories here, and
     * fillCategoryList then appends up to twenty entries from the cached list.
     */
    private List<SectionItem> categoryList = new ArrayList<>();
    /**
     * Source of the category tabs. Tab position i matches index i of this list, because
     * categoryHandler adds the tabs in list order at index i and onTabSelected reads type and id
     * through tab.getPosition().
     */
    private List<SectionItem> hotCategoryList = new ArrayList<>();

    private Context context;
    private TextView regionText;
    private TextView scanText;
    private RelativeLayout searchLayout;

    private VerticalBannerView verticalBanner;
    private HorizomtalBannerView horizontalBanner;
    private VerticalBannerAdapter rollAdapter;
    private HorizontalBannerAdapter messageAdapter;
    private View headerView;
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private HotHomeAdapter listAdapter;
    private TabLayout tabLayout;
    private Banner homeBanner;
    /**
     * Pairs of roll items shown by the vertical banner. Each entry holds two ads, built in
     * loadHomeRoll.
     */
    private List<IconTitleEntry> rollList = new ArrayList<>();
    /**
     * Once true, later roll loads call setData on the existing adapter instead of creating a new
     * adapter and restarting the banner.
     */
    private boolean rollLoaded = false;
    private List<TextPair> messageList = new ArrayList<>();
    /**
     * Plays the same role for the horizontal message strip as rollLoaded does for the vertical
     * banner.
     */
    private boolean messageLoaded = false;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    private List<BannerItem> bannerList = new ArrayList<>();
    private com.sivin.BannerAdapter bannerAdapter;
    /**
     * Page number sent to the server, starting at 1. It is reset to 1 on a tab change, a pull-down
     * or a region change, raised by one on a pull-up, and lowered again when a load fails.
     */
    private int page = 1;
    private List<JSONObject> itemList = new ArrayList<>();
    /**
     * Sent as cate_type. A value of 4 also switches AppConfig.mode to "car" when its tab is
     * selected.
     */
    private int cateType = 0;//0最新 4顺风车 1全国推广 2二手交易
    /**
     * "0" means no category filter: loadLocalInfo omits category_id while it holds "0". The four
     * fixed tabs all carry id "0".
     */
    private String categoryId = "0";
    /**
     * End-of-list footer. It is added when a page returns fewer than pageSize rows, and removed
     * before each reload so that only one copy is attached.
     */
    private View buttonHeaderView;
    /**
     * Rows per full page, used only to detect the last page. It is not sent with the request.
     */
    private int pageSize = 10;

    /**
     * Message 1 appends one tab per hotCategoryList entry. The Handler is built without a looper
     * argument, so it handles messages on the looper of the thread that creates the fragment.
     */
    private Handler categoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Existing tabs are not removed, so each message 1 adds a complete new set of
                    // tabs after the current ones.
                    for (int i = 0; i < hotCategoryList.size(); i++) {
                        tabLayout.addTab(tabLayout.newTab().setText(hotCategoryList.get(i).getItemName()), i);
                    }
                    break;

                default:
                    break;
            }

        }
    };
    private TextView publishText;
    /**
     * Contact button on a list row. It requires login and then a bound mobile number
     * ("mobile_bind" equal to "1"), otherwise it opens the login or binding screen. After that,
     * cates selects which telephone endpoint requestTelephone queries; any other cates value does
     * nothing.
     */
    private HotHomeAdapter.MyClickListener contactListener = new HotHomeAdapter.MyClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            if (!CommonUtils.checkLogin(context)) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return;
            }

            if (!UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                Intent intent = new Intent(context, LoginBindActivity.class);
                startActivity(intent);
                return;
            }
            try {
                // Here position is used as an itemList index as is. Any exception from reading the
                // row, such as an out-of-range index, is caught below and only printed.
                JSONObject jsonObject = itemList.get(position);
                String id = jsonObject.getString("id");
                String cates = jsonObject.getString("cates");
                if ("3".equals(cates)) {//每日约车
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/edc/telephone");
                } else if ("1".equals(cates)) {//人找车
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/pfc/telephone");
                } else if ("6".equals(cates)) {//车找货
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/cfg/telephone");
                } else if ("7".equals(cates)) {//货找车
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/gfc/telephone");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Handles the adapter's delete callback, but builds a share title and image from the row and
     * opens the share dialog, exactly as shareListener does.
     */
    private HotHomeAdapter.DeleteClickListener deleteListener = new HotHomeAdapter.DeleteClickListener() {

        @Override
        public void delOnClick(int position, View v) {
            if (!CommonUtils.checkLogin(context)) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return;
            }

            if (!UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                Intent intent = new Intent(context, LoginBindActivity.class);
                startActivity(intent);
                return;
            }
            try {
                JSONObject jsonObject = itemList.get(position);
                String types = jsonObject.getString("types");
                String id = jsonObject.getString("id");
                String cates = jsonObject.getString("cates");
                String title = "";
                String url = "";
                // Example for cates "3": types "2" or "4" give a daily title, "[车找人] 每天 <time> 从 A
                // 到 B", using getTime3; any other types give a one-off title using getTime22.
                // Cates "6" and "7" use getTime. For any other cates the title and image stay
                // empty, but the dialog is still shown.
                if ("3".equals(cates)) {//每日约车
                    if ("2".equals(types) || "4".equals(types)) {
                        title = "[车找人] 每天 " + DateUtils2.getTime3(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    } else {
                        title = "[车找人] " + DateUtils2.getTime22(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    }
                    url = "https://cabs.portal.example/icon/emergence/cfp.png";
                } else if ("6".equals(cates)) {//车找货
                    title = "[车找货] " + DateUtils2.getTime(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    url = "https://cabs.portal.example/icon/emergence/cfg.png";
                } else if ("7".equals(cates)) {//货找车
                    title = "[货找车] " + DateUtils2.getTime(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    url = "https://cabs.portal.example/icon/emergence/gfc.png";
                }
                showShareDialog(title, id, url, cates);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Same login and binding checks as the other row buttons, then builds the share title and
     * image from cates and types and calls showShareDialog.
     */
    private HotHomeAdapter.ShareClickListener shareListener = new HotHomeAdapter.ShareClickListener() {

        @Override
        public void shareOnClick(int position, View v) {
            if (!CommonUtils.checkLogin(context)) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return;
            }

            if (!UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                Intent intent = new Intent(context, LoginBindActivity.class);
                startActivity(intent);
                return;
            }
            try {
                JSONObject jsonObject = itemList.get(position);
                String types = jsonObject.getString("types");
                String id = jsonObject.getString("id");
                String cates = jsonObject.getString("cates");
                String title = "";
                String url = "";
                if ("3".equals(cates)) {//每日约车
                    if ("2".equals(types) || "4".equals(types)) {
                        title = "[车找人] 每天 " + DateUtils2.getTime3(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    } else {
                        title = "[车找人] " + DateUtils2.getTime22(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    }
                    url = "https://cabs.portal.example/icon/emergence/cfp.png";
                } else if ("6".equals(cates)) {//车找货
                    title = "[车找货] " + DateUtils2.getTime(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    url = "https://cabs.portal.example/icon/emergence/cfg.png";
                } else if ("7".equals(cates)) {//货找车
                    title = "[货找车] " + DateUtils2.getTime(jsonObject.getString("departure")) + " 从 " + jsonObject.getString("origin") + " 到 " + jsonObject.getString("destination");
                    url = "https://cabs.portal.example/icon/emergence/gfc.png";
                }
                showShareDialog(title, id, url, cates);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Phone button on a row. It behaves the same as contactListener: login check, mobile-binding
     * check, then a telephone lookup chosen by cates.
     */
    private HotHomeAdapter.CallClickListener callListener = new HotHomeAdapter.CallClickListener() {

        @Override
        public void callOnClick(int position, View v) {
            if (!CommonUtils.checkLogin(context)) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return;
            }
            if (!UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")) {
                Intent intent = new Intent(context, LoginBindActivity.class);
                startActivity(intent);
                return;
            }
            try {
                JSONObject jsonObject = itemList.get(position);
                String id = jsonObject.getString("id");
                String cates = jsonObject.getString("cates");
                if ("3".equals(cates)) {//每日约车
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/edc/telephone");
                } else if ("1".equals(cates)) {//人找车
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/pfc/telephone");
                } else if ("6".equals(cates)) {//车找货
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/cfg/telephone");
                } else if ("7".equals(cates)) {//货找车
                    requestTelephone(id, "https://cabs.portal.example/mobile/info/gfc/telephone");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * arg1 11 runs applyLocation. onLocationChanged posts here after stopping location updates, so
     * applyLocation runs as a later message on this handler's looper rather than inside the
     * location callback.
     */
    Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case 11:
                    applyLocation();
                    break;
                default:
                    break;
            }
        }
    };
    private LayoutInflater inflater;
    private boolean hidden;
    private CarClickListener carClickListener;
    private ForumClickListener forumClickListener;


    /**
     * Returns early when the saved state carries isConflict true, which leaves every view unbound.
     * The order below matters. context must be set first because every cache lookup takes it.
     * initViews must run before loadHotCategories and setupBanner, because they use tabLayout and
     * headerView, which initViews creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        context = getActivity();
        inflater = LayoutInflater.from(getActivity());
        initViews();
        loadHotCategories();
        setupBanner();
        initLocation();
    }

    /**
     * A cached hot list of exactly 4 entries holds only the four fixed tabs that
     * loadIconCategories always prepends, meaning the server had sent no categories, so the data
     * is fetched again. A larger cached list is reused without a request. An empty or missing list
     * also triggers the fetch.
     */
    private void loadHotCategories() {
        if (ListUtils.notEmpty(TypeListCache.getInstance(context).gethotList())) {
            if (TypeListCache.getInstance(context).gethotList().size() == 4) {
                loadIconCategories();
            } else {
                hotCategoryList.clear();
                hotCategoryList.clear();
                categoryList.addAll(TypeListCache.getInstance(context).getList());
                hotCategoryList.addAll(TypeListCache.getInstance(context).gethotList());
                // Builds the tabs through categoryHandler rather than directly.
                categoryHandler.sendEmptyMessage(1);
            }
        } else {
            loadIconCategories();
        }
    }

    /**
     * Shortens names longer than three characters to the first three plus "...". For example, a
     * five-character name shows three characters and the ellipsis, while a three-character name
     * shows unchanged. txt must not be null, since length() is called on it.
     */
    private void setRegionText(String txt) {
        if (txt.length() > 3) {
            regionText.setText(txt.substring(0, 3) + "...");
        } else {
            regionText.setText(txt);
        }
    }

    /**
     * Asks the server for the phone number of post id. On success, a non-empty ACCESS-TOKEN
     * response header replaces AppConfig.accessToken. Code 0 opens the dialer with the number in
     * data. Code 1001 only asks DeviceTokenUtils to fetch a new token, so the user has to tap
     * again. Failures are ignored.
     */
    private void requestTelephone(String id, String url) {
        final RequestParams params = new RequestParams();
        params.put("id", id);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header s : headers) {
                    if (s.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(s.getValue())) {
                            AppConfig.accessToken = s.getValue();
                        }
                    }
                }
                // The body is decoded with the platform default charset and parsed as a JSON
                // object with code and data fields.
                String resultStr = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(resultStr);
                int code = jsonObject.getIntValue("code");// 0 成功，1001 重新获取token
                if (code == 0) {
                    String data = jsonObject.getString("data");
                    callPhone(data);
                } else if (code == 1001) {
                    DeviceTokenUtils.gettoken(context);
                }
            }
        });
    }

    /**
     * Fills ShareContent with the row title, fixed promotional text, the category image and a
     * detail link built from id and cates, then shows SpreadShareDialog. setData is called after
     * show() is requested.
     */
    private void showShareDialog(String title, String id, String url, String cates) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setText("顺风车快车出租车，随叫随到；火车机票汽车票，人人出行都需要");
        shareContent.setImageUrl(url);
        shareContent.setWeixin_url("https://ncweb.portal.example/cabs/detail?info_id=" + id + "&cates=" + cates);

        FragmentManager ft = getActivity().getSupportFragmentManager();
        SpreadShareDialog dialog_shop1 = new SpreadShareDialog();
        dialog_shop1.show(ft, null);
        dialog_shop1.setData(shareContent);
    }

    /**
     * update_time, the last saved header create_time, is sent only when both that timestamp and a
     * cached category list exist. Without a cached list, the full set is requested.
     */
    private void loadIconCategories() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("headerUpdate")) && ListUtils.notEmpty(TypeListCache.getInstance(context).getList())) {
            params.put("update_time", UserInfoCache.getInstance(context).getUserInfo("headerUpdate"));
        }


        // RequestParams.toString() produces the encoded query string that is appended to the URL.
        String ss = params.toString();
        String url = "https://ncweb.portal.example/xfapi/index.php?act=home&op=getIconCategory&" + ss;
        HttpCallBuilder.get().url(url).build().execute(new JsonCallback<IconCategory>() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(IconCategory result, int i) {


                // Only code 200 is handled. Errors and other codes leave the tabs unbuilt.
                if (result.getCode() == 200) {

                    // The four fixed tabs are added first, in the order 最新 (0), 全国推广 (1), 顺风车 (4),
                    // 二手交易 (2), so server categories start at tab position 4.
                    SectionItem item2 = new SectionItem();
                    item2.setId("0");
                    item2.setItemName("最新");
                    item2.setType(0);
                    hotCategoryList.add(item2);

                    SectionItem item = new SectionItem();
                    item.setId("0");
                    item.setItemName("全国推广");
                    item.setType(1);
                    hotCategoryList.add(item);


                    SectionItem item3 = new SectionItem();
                    item3.setId("0");
                    item3.setItemName("顺风车");
                    item3.setType(4);
                    hotCategoryList.add(item3);

                    SectionItem item4 = new SectionItem();
                    item4.setId("0");
                    item4.setItemName("二手交易");
                    item4.setType(2);
                    hotCategoryList.add(item4);

                    // Stored as headerUpdate and sent as update_time on the next call.
                    String update_time = result.getDatas().getCreate_time();

                    UserInfoCache.getInstance(context).setUserInfo("headerUpdate", update_time);


                    List<IconCategory.Category> categories = result.getDatas().getList();


                    if (categories.size() != 0) {
                        for (int position = 0; position < categories.size(); position++) {


                            IconCategory.Category category = categories.get(position);

                            SectionItem item1 = new SectionItem();
                            item1.setId(categories.get(position).getId());
                            item1.setItemName(categories.get(position).getTitle());
                            item1.setImg(category.getImg());
                            // type arrives as a string. A non-numeric value makes Integer.valueOf
                            // throw, which ends this callback before anything is saved.
                            item1.setType(Integer.valueOf(category.getType()));
                            item1.setUrl(category.getUrl());
                            item1.setLabel(category.getYname());

                            categoryList.add(item1);
                            hotCategoryList.add(item1);


                            List<IconCategory.Child> children = category.getChild_list();


                            // Each child is flattened into a JSONObject with id, title, img, url,
                            // parent_id, type and yname fields, then saved in TypeListCache under
                            // the parent category id.
                            JSONArray childTypes = new JSONArray();


                            for (int j = 0; j < children.size(); j++) {

                                JSONObject childTypeItem = new JSONObject();
                                childTypeItem.put("id", children.get(j).getId());
                                childTypeItem.put("title", children.get(j).getTitle());
                                childTypeItem.put("img", children.get(j).getImg());
                                childTypeItem.put("url", children.get(j).getUrl());
                                childTypeItem.put("parent_id", children.get(j).getParent_id());
                                childTypeItem.put("type", children.get(j).getType());
                                childTypeItem.put("yname", children.get(j).getYname());
                                childTypes.add(childTypeItem);
                            }


                            if (childTypes != null) {
                                TypeListCache.getInstance(context).saveChildType(categories.get(position).getId(), childTypes);
                            }

                        }
                        //保存数据
                        TypeListCache.getInstance(context).saveList(categoryList);
                        // Appends the cached list, just saved, onto categoryList and applies the
                        // twenty-entry limit.
                        fillCategoryList();
                    } else {
                        fillCategoryList();
                    }
                    // Saves the hot list so that the next start can build the tabs from the cache,
                    // then builds them now.
                    TypeListCache.getInstance(context).savehotList(hotCategoryList);
                    categoryHandler.sendEmptyMessage(1);

                }

            }
        });

    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     * FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    private void callPhone(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Sends the user key with the new city and district codes. areaxid is null when no district
     * matched. The response is ignored.
     */
    private void updateUserArea(String areacid, String areaxid) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("areacid", areacid);
        params.put("areaxid", areaxid);
        String ss = params.toString();
        String url = "https://ncweb.portal.example/xfapi/index.php?act=member_account&op=updateUserArea&" + ss;
        ApiClient apiClient = new ApiClient();
        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onError(String err) {
                super.onError(err);

            }

            @Override
            public void onSuccess(String json) {

            }
        });
    }

    /**
     * Copies cached entries 0 to 19. On reaching index 20, it replaces element 19 of categoryList
     * with an "all categories" entry and returns. Starting from an empty categoryList, a 25-entry
     * cache gives entries 0 to 18 plus the "all categories" entry, 20 in total, while a 19-entry
     * cache is copied whole.
     */
    private void fillCategoryList() {
        List<SectionItem> list = TypeListCache.getInstance(context).getList();
        if (ListUtils.notEmpty(list)) {

            for (int i = 0; i < list.size(); i++) {
                if (i <= 19) {
                    categoryList.add(list.get(i));
                } else {
                    SectionItem item = new SectionItem();
                    item.setType(0);
                    item.setImg("http://www.site.example/data/upload/delivery/icon_gdfl.png");
                    item.setItemName("全部分类");
                    categoryList.remove(19);
                    categoryList.add(19, item);
                    return;
                }
            }
        }
    }

    /**
     * Reports the chosen county with the user key and the cached province and city. is_pos is "1"
     * after switching to the located area and "0" after a manual pick. The response is ignored.
     */
    private void requestAreaInfo(String county, String is_pos) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("province", UserInfoCache.getInstance(context).getUserInfo("province"));
        params.put("city", UserInfoCache.getInstance(context).getUserInfo("city"));
        params.put("county", county);
        params.put("is_pos", is_pos);
        String ss = params.toString();
        String url = "https://ncweb.portal.example/xfapi/index.php?act=area&op=getAreaInfo&" + ss;
        ApiClient apiClient = new ApiClient();
        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onError(String err) {
                super.onError(err);

            }

            @Override
            public void onSuccess(String json) {

            }
        });
    }

    /**
     * headerView must already exist, because the banner view lives inside it.
     */
    private void setupBanner() {
        homeBanner = (Banner) headerView.findViewById(R.id.id_banner);
        // Binds bannerList to the banner. The tip text is left blank, and images load through
        // Glide with placeholder and error drawables.
        bannerAdapter = new com.sivin.BannerAdapter<BannerItem>(bannerList) {
            @Override
            protected void bindTips(TextView textView, BannerItem bannerItem) {
                textView.setText("");
            }

            @Override
            public void bindImage(ImageView imageView, BannerItem bannerItem) {
                // Uses the application context, so the image load is not tied to the fragment's
                // lifecycle.
                Glide.with(context.getApplicationContext())
                        .load(bannerItem.getImageUrl())
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.ic_error)
                        .into(imageView);
            }
        };
        homeBanner.setBannerAdapter(bannerAdapter);
        homeBanner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes bannerList. A logged-out tap opens login, and an item whose
                // isClick is not 1 does nothing.
                BannerItem bannerItem = bannerList.get(position);


                if (CommonUtils.checkLogin(context)) {
                    if (bannerItem.getIsClick() == 1) {
                        Intent intent = new Intent();
                        switch (bannerItem.getType()) {
                            //web跳转
                            case 1:
                                // Type 1 opens the in-app web view. unionid and mid are appended
                                // with a leading "&", which assumes the banner URL already has a
                                // query string.
                                String unionid = UserInfoCache.getInstance(getActivity()).getUserInfo("unionid");
                                String mid = UserInfoCache.getInstance(getActivity()).getUserInfo("fxid");
                                intent.setClass(context, WebViewActivity.class);
                                intent.putExtra("url", bannerItem.getUrl() + "&unionid=" + unionid + "&mid=" + mid);
                                intent.putExtra("flag", true);
                                break;
                            case 2:
                                // Type 2 hands the URL to any app that handles ACTION_VIEW.
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(bannerItem.getUrl());
                                intent.setData(content_url);
                                break;
                            case 3:
                                // For type 3, modelType "1" maps fixed generalIds to their list
                                // screens, and an unlisted id leaves the intent without a
                                // component. modelType "2" opens the URL externally, and "3" opens
                                // the general list for the id.
                                if (bannerItem.getModelType().equals("1")) {
                                    if (bannerItem.getGeneralId().equals("103")) {
                                        intent.setClass(context, OneAdvertisingActivity.class);//广告吧
                                    } else if (bannerItem.getGeneralId().equals("155")) {
                                        intent.setClass(context, CarListActivity.class);//拼车
                                    } else if (bannerItem.getGeneralId().equals("126")) {
                                        intent.setClass(context, SecondSellActivity.class);//二手
                                    } else if (bannerItem.getGeneralId().equals("162")) {
                                        intent.setClass(context, JobActivity.class);//招工
                                    } else if (bannerItem.getGeneralId().equals("10000")) {
                                        if (CommonUtils.checkLogin(context)) {
                                            intent.setClass(context, ShareMoneyActivity.class);//分享挑战
                                        } else {
                                            Intent intentlogin = new Intent(context, LoginActivity.class);
                                            startActivity(intentlogin);
                                        }
                                    }
                                    intent.putExtra("generalId", bannerItem.getGeneralId());
                                } else if (bannerItem.getModelType().equals("2")) {//外部app跳转
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse(bannerItem.getUrl());
                                    intent.setData(uri);
                                } else if (bannerItem.getModelType().equals("3")) {//跳转列表
                                    intent.setClass(context, GeneralListActivity.class);
                                    intent.putExtra("generalId", bannerItem.getGeneralId());
                                }
                                break;
                        }

                        // An intent with neither a component nor an action, for example from a
                        // type outside 1 to 3, is dropped instead of started.
                        if (intent.getComponent() != null || intent.getAction() != null) {
                            getActivity().startActivity(intent);
                        }

                    }

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        loadBanners();
    }


    /**
     * Sends update_time only when a bannerUpdate timestamp and cached banner data both exist, plus
     * sou=android. The response's create_time becomes the new bannerUpdate.
     */
    private void loadBanners() {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("bannerUpdate")) && ListUtils.notEmpty(TypeListCache.getInstance(context).getBannerData())) {
            params.put("update_time", UserInfoCache.getInstance(context).getUserInfo("bannerUpdate"));
        }
        params.put("sou", "android");
        String ss = params.toString();
        String url = "https://ncweb.portal.example/xfapi/index.php?act=home&op=getHomeAdvertList&" + ss;

        HttpCallBuilder.get().url(url).build().execute(new JsonCallback<IndexBanner>() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(IndexBanner result, int i) {
                if (200 == result.getCode()) {

                    IndexBanner.Banner banner = result.getDatas();

                    String update_time = banner.getCreate_time();

                    UserInfoCache.getInstance(context).setUserInfo("bannerUpdate", update_time);

                    List<IndexBanner.BannerList> bannerLists = banner.getList();


                    JSONArray bannerTypes = new JSONArray();

                    if (bannerLists != null && bannerLists.size() != 0) {
                        for (int j = 0; j < bannerLists.size(); j++) {

                            JSONObject bannerItem = new JSONObject();

                            bannerItem.put("id", bannerLists.get(j).getId());
                            bannerItem.put("img", bannerLists.get(j).getImg());
                            bannerItem.put("url", bannerLists.get(j).getUrl());
                            bannerItem.put("is_click", bannerLists.get(j).getIs_click());
                            bannerItem.put("type", bannerLists.get(j).getType());
                            bannerItem.put("icon_cate_id", bannerLists.get(j).getIcon_cate_id());
                            bannerItem.put("icon_type", bannerLists.get(j).getIcon_type());

                            bannerTypes.add(bannerItem);
                        }
                    }

                    // The cache is overwritten only when the response has items. Because the
                    // banner is then filled from the cache, an empty response still shows the
                    // banners cached earlier.
                    if (bannerTypes.size() != 0) {
                        TypeListCache.getInstance(context).saveBanner(bannerTypes);
                    }

                    List<BannerItem> list = TypeListCache.getInstance(context).getBannerData();
                    if (ListUtils.notEmpty(list)) {
                        // Appends to bannerList rather than replacing it, so each successful call
                        // adds its items after any existing ones.
                        bannerList.addAll(list);
                        homeBanner.notifyDataHasChanged();
                    }


                }

            }
        });
    }


    /**
     * Resets AppConfig.mode to "info". A later tab selection may switch it to "car".
     */
    private void initViews() {
        AppConfig.mode = "info";
        regionText = (TextView) getView().findViewById(R.id.tv_region);
        scanText = (TextView) getView().findViewById(R.id.tv_sao);
        searchLayout = (RelativeLayout) getView().findViewById(R.id.re_search);

        // Inflated with a null parent because it is attached later as a list header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.main_header, null);
        publishText = (TextView) headerView.findViewById(R.id.tvPublish);
        regionText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        scanText.setOnClickListener(this);
        buttonHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.main_buton_header, null);
        tabLayout = (TabLayout) headerView.findViewById(R.id.tl_tab);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new tab starts from page 1 and takes its filter from the hotCategoryList entry
                // at the same position.
                page = 1;
                cateType = hotCategoryList.get(tab.getPosition()).getType();
                categoryId = hotCategoryList.get(tab.getPosition()).getId();
                if (cateType == 4) {
                    AppConfig.mode = "car";
                } else {
                    AppConfig.mode = "info";
                }
                // Removes the end footer before the reload, so the new result decides whether it
                // comes back.
                listView.removeFooterView(buttonHeaderView);
                loadLocalInfo();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        headerView.findViewById(R.id.tab1).setOnClickListener(this);
        headerView.findViewById(R.id.tab2).setOnClickListener(this);
        headerView.findViewById(R.id.tab3).setOnClickListener(this);
        headerView.findViewById(R.id.tab4).setOnClickListener(this);
        headerView.findViewById(R.id.tab5).setOnClickListener(this);
        headerView.findViewById(R.id.tab6).setOnClickListener(this);
        headerView.findViewById(R.id.tab7).setOnClickListener(this);
        headerView.findViewById(R.id.tab8).setOnClickListener(this);
        headerView.findViewById(R.id.tab9).setOnClickListener(this);
        headerView.findViewById(R.id.tab10).setOnClickListener(this);


        pullRefreshList = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.removeFooterView(buttonHeaderView);
                page = 1;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadLocalInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.removeFooterView(buttonHeaderView);
                // Raised before the request. loadLocalInfo lowers it again if the request fails.
                page++;
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadLocalInfo();
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);

        listAdapter = new HotHomeAdapter(context, itemList, contactListener, deleteListener, shareListener, callListener);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // List positions count the header rows, and the code treats the first two
                // positions as headers, so data item n sits at position n + 2. For example,
                // position 5 maps to itemList index 3. Taps on headers or the footer fall outside
                // the range and return.
                if (position - 2 < 0 || position - 2 >= itemList.size()) {
                    return;
                }
                JSONObject jsonObject = itemList.get(position - 2);
                // The row's type string picks the detail screen, passing the row id and an
                // info_type code. Type 4 is split further by cates.
                switch (Integer.valueOf(jsonObject.getString("type"))) {
                    case 1:
                        context.startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id", jsonObject.getString("id")).putExtra("info_type", "1"));
                        break;

                    case 2:
                        context.startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", jsonObject.getString("id")).putExtra("info_type", "3"));
                        break;
                    case 3:

                        context.startActivity(new Intent(context, GeneralDetailActivity2.class).putExtra("id", jsonObject.getString("id")).putExtra("info_type", "4"));
                        break;
                    case 4:
                        String cates = jsonObject.getString("cates");
                        if ("3".equals(cates)) {//每日约车
                            context.startActivity(new Intent(context, EveryDayDetailActivity.class).putExtra("id", jsonObject.getString("id")));
                        } else if ("1".equals(cates)) {//人找车
                            startActivity(new Intent(context, PersonForCarDetailActivity.class).putExtra("id", jsonObject.getString("id")));
                        } else if ("6".equals(cates)) {//车找货
                            startActivity(new Intent(context, CarForGoodsDetail.class).putExtra("id", jsonObject.getString("id")));
                        } else if ("7".equals(cates)) {//货找车
                            startActivity(new Intent(context, GoodsForCarDetail.class).putExtra("id", jsonObject.getString("id")));
                        }
                        break;

                }


            }
        });

        verticalBanner = (VerticalBannerView) headerView.findViewById(R.id.banner);
        horizontalBanner = (HorizomtalBannerView) headerView.findViewById(R.id.banner2);


        pullRefreshList.setRefreshing(false);

        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the "login" boolean flag in UserInfoCache instead of
                // CommonUtils.checkLogin.
                if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
                    context.startActivity(new Intent(context, PushAdvActivity.class));
                } else {
                    Intent intentlogin = new Intent(context, LoginActivity.class);
                    startActivity(intentlogin);
                    return;
                }
            }
        });
    }

    /**
     * Shows a modal progress dialog, then requests one page for the current cate_type and page
     * number. It adds category_id, provinceid and cityid only when they are set. The request
     * itself goes through HttpHelper with params; the url built above is not passed to it.
     */
    private void loadLocalInfo() {
        DialogUtils.showProgressDialog(getActivity(), "加载中...", false);
        RequestParams params = new RequestParams();
        params.put("cate_type", cateType);
        params.put("page", page);
        params.put("client", "android");
        if (!"0".equals(categoryId)) {
            params.put("category_id", categoryId);
        }
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("province"))) {
            params.put("provinceid", UserInfoCache.getInstance(context).getUserInfo("province"));
        }
        if (!StringUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("cityCode"))) {
            params.put("cityid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        }
        String ss = params.toString();
        String url = "https://wxapi.portal.example/v1/local-info?" + ss;
        HttpHelper.get("https://wxapi.portal.example/v1/local-info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Undoes the pull-up increment so the same page is asked for again. For example, a
                // failed page 3 sets page back to 2, and the next pull-up asks for 3 again.
                pullRefreshList.onRefreshComplete();
                DialogUtils.hintProgressDialog();
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pullRefreshList.onRefreshComplete();
                DialogUtils.hintProgressDialog();
                String resultStr = new String(responseBody);

                try {
                    // The body is expected to be a bare JSON array of post objects. A parse error
                    // is caught and only printed, leaving itemList unchanged.
                    JSONArray jsonArray = JSON.parseArray(resultStr);
                    if (jsonArray != null) {
                        if (jsonArray.size() != 0) {

                            // Page 1 replaces itemList, and later pages append to it. A page with
                            // fewer than pageSize rows, for example 7 of 10, adds the end footer.
                            if (page == 1) {
                                //处理数据
                                itemList.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    itemList.add(jsonArray.getJSONObject(i));
                                }
                                if (jsonArray.size() < pageSize) {
                                    listView.addFooterView(buttonHeaderView);
                                }
                            } else {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    itemList.add(jsonArray.getJSONObject(i));
                                }
                                if (jsonArray.size() < pageSize) {
                                    listView.addFooterView(buttonHeaderView);
                                }
                            }
                        } else {
                            // An empty page 1 clears the list. An empty later page adds the footer
                            // and a "no more data" toast, and page is not lowered.
                            if (page == 1) {
                                itemList.clear();
                            } else {
                                listView.addFooterView(buttonHeaderView);
                                Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }

                        }
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Filters ads by area according to regionType: "2" sends the city code, "3" sends the city and
     * district codes, and any other value sends no area. regionType must not be null, because
     * equals is called on it.
     */
    private void loadHomeRoll() {

        RequestParams params = new RequestParams();
        String regionType = UserInfoCache.getInstance(context).getUserInfo("regionType");
        if (regionType.equals("2")) {
            params.put("adver_areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        } else if (regionType.equals("3")) {
            params.put("adver_areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            params.put("adver_areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        }
        String ss = params.toString();
        String url = "https://ncweb.portal.example/xfapi/index.php?act=unitary_advert&op=home_roll&" + ss;

        HttpCallBuilder.get().url(url).build().execute(new JsonCallback<HomeRoll>() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(HomeRoll result, int i) {
                if (result.getCode() == 200) {
                    rollList.clear();
                    List<HomeRoll.HomeRollList> lists = result.getDatas();

                    // Groups items two per entry. A single item fills both halves with the same
                    // ad. Otherwise pairs (0,1), (2,3) and so on are built, and with an odd count
                    // the last item is left out; for example, 5 items give 2 entries from items 0
                    // to 3. An empty list gives no entries.
                    if (lists.size() == 1) {
                        HomeRoll.HomeRollList item1 = lists.get(0);
                        IconTitleEntry entry = new IconTitleEntry();
                        entry.setIcon(item1.getAdc_pic());
                        entry.setTime(item1.getAdver_time());
                        entry.setTitle(item1.getAdver_content());

                        entry.setIcon2(item1.getAdc_pic());
                        entry.setTime2(item1.getAdver_time());
                        entry.setTitle2(item1.getAdver_content());
                        rollList.add(entry);
                    } else {
                        for (int j = 0; j < (lists.size() / 2); j++) {
                            HomeRoll.HomeRollList item1 = lists.get(j * 2);
                            HomeRoll.HomeRollList item2 = lists.get(j * 2 + 1);
                            IconTitleEntry entry = new IconTitleEntry();
                            entry.setIcon(item1.getAdc_pic());
                            entry.setTime(item1.getAdver_time());
                            entry.setTitle(item1.getAdver_content());
                            entry.setIcon2(item2.getAdc_pic());
                            entry.setTime2(item2.getAdver_time());
                            entry.setTitle2(item2.getAdver_content());
                            rollList.add(entry);
                        }

                    }

                    // The first non-empty result creates the adapter and starts the vertical
                    // banner. Later results only pass the new list.
                    if (rollList.size() != 0) {
                        if (!rollLoaded) {
                            rollAdapter = new VerticalBannerAdapter(context, rollList);
                            verticalBanner.setAdapter(rollAdapter);
                            verticalBanner.start();
                            rollLoaded = true;
                        } else {
                            rollAdapter.setData(rollList);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns each array element's desc into one TextPair for the horizontal strip. A null array
     * throws inside the try and is only printed. An empty array clears messageList without
     * changing the adapter.
     */
    private void loadShareMessages() {
        final RequestParams params = new RequestParams();
        params.put("client", "android");
        String ss = params.toString();
        String url = "https://wxapi.portal.example/v1/share-index-msg?" + ss;
        HttpHelper.get("https://wxapi.portal.example/v1/share-index-msg", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultStr = new String(responseBody);

                try {
                    JSONArray jsonArray = JSON.parseArray(resultStr);
                    if (jsonArray.size() == 1) {
                        messageList.clear();
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        TextPair textPair = new TextPair();
                        textPair.setText1(jsonObject.getString("desc"));
                        messageList.add(textPair);
                    } else {
                        messageList.clear();
                        for (int k = 0; k < jsonArray.size(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            TextPair textPair = new TextPair();
                            textPair.setText1(jsonObject.getString("desc"));
                            messageList.add(textPair);
                        }
                    }

                    if (messageList.size() != 0) {
                        if (!messageLoaded) {
                            messageAdapter = new HorizontalBannerAdapter(context, messageList);
                            horizontalBanner.setAdapter(messageAdapter);
                            horizontalBanner.start();
                            messageLoaded = true;
                        } else {
                            messageAdapter.setData(messageList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Requests high-accuracy fixes every 2000 ms with address lookup, Wi-Fi scanning, a 20000 ms
     * HTTP timeout and no location cache, so each fix is fresh and carries province, city and
     * district. Updates continue until onLocationChanged calls stopLocation.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getActivity());
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔，单位毫秒
        locationOption.setInterval(2000);
        // Needed so that onLocationChanged receives the province, city and district names.
        locationOption.setNeedAddress(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setHttpTimeOut(20000);
        locationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(this);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * If the saved district equals the located one and is not empty, it only shows the saved city
     * or district according to regionType. Otherwise it asks whether to switch to the located
     * area.
     */
    private void applyLocation() {
        String division = UserInfoCache.getInstance(getActivity()).getUserInfo("district");
        String addressTemp = MYApplication.getInstance().getAddress();

        if (division.equals(addressTemp) && !StringUtils.isEmpty(UserInfoCache.getInstance(getActivity()).getUserInfo("district"))) {
            String regionTypeTemp = UserInfoCache.getInstance(context).getUserInfo("regionType");
            int retionType = -1;
            // Maps regionType "2" to showing the city and "3" to showing the district. Any other
            // value leaves the region text as it is.
            switch (regionTypeTemp) {
                case "2":
                    retionType = 0;
                    break;
                case "3":
                    retionType = 1;
                    break;
                default:
                    retionType = -1;
                    break;
            }
            switch (retionType) {
                case 0:
                    regionText.setText(UserInfoCache.getInstance(getActivity()).getUserInfo("city"));
                    break;


                case 1:
                    regionText.setText(UserInfoCache.getInstance(getActivity()).getUserInfo("district"));

                    break;

                default:
                    break;
            }
            setRegionText(regionText.getText().toString());
        } else {
            // The dialog cannot be cancelled, so the user must choose. Confirm switches to the
            // located area. Cancel also switches when no city or district is saved, and otherwise
            // shows the saved region.
            new AlertDialog.Builder(context).setTitle("定位提示").setMessage("当前定位地区为" + MYApplication.getInstance().getProvnice() + MYApplication.getInstance().getCity() + MYApplication.getInstance().getAddress() + "是否切换为定位地区").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switchToLocatedArea();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    if (StringUtils.isEmpty(UserInfoCache.getInstance(getActivity()).getUserInfo("district")) && StringUtils.isEmpty(UserInfoCache.getInstance(getActivity()).getUserInfo("city"))) {
                        switchToLocatedArea();
                    } else {
                        switch (UserInfoCache.getInstance(context).getUserInfo("regionType")) {
                            case "2":
                                regionText.setText(UserInfoCache.getInstance(getActivity()).getUserInfo("city"));
                                break;
                            case "3":
                                regionText.setText(UserInfoCache.getInstance(getActivity()).getUserInfo("district"));
                                break;
                            default:

                                break;
                        }
                        setRegionText(regionText.getText().toString());
                    }


                    dialog.dismiss();
                }
            }).setCancelable(false).create().show();


        }
    }

    /**
     * Looks up the located city by name at depth "2" in the local area database. If there is no
     * match or the code is empty, it shows a toast and stores nothing. The district is then
     * matched by name under that city's code, and the province is taken from the city's superior
     * field.
     */
    private void switchToLocatedArea() {
        RegionEntry cityEntity = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.name.eq(MYApplication.getInstance().getCity()), AreaInfoDao.Properties.deep.eq("2")).build().unique();

        if (null == cityEntity || StringUtils.isEmpty(cityEntity.getCode())) {
            Toast.makeText(getActivity(), "未检索到相关数据，请手动切换", Toast.LENGTH_SHORT).show();
            return;
        }
        RegionEntry districtEntity = DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder().where(AreaInfoDao.Properties.name.eq(MYApplication.getInstance().getAddress()), AreaInfoDao.Properties.superior.eq(cityEntity.getCode())).build().unique();
        UserInfoCache.getInstance(getActivity()).setUserInfo("cityCode", cityEntity.getCode());
        UserInfoCache.getInstance(getActivity()).setUserInfo("province", cityEntity.getSuperior());
        UserInfoCache.getInstance(getActivity()).setUserInfo("city", cityEntity.getName());
        if (districtEntity != null) {
            UserInfoCache.getInstance(getActivity()).setUserInfo("district", districtEntity.getName());
            UserInfoCache.getInstance(getActivity()).setUserInfo("districtCode", districtEntity.getCode());
            // With a district match, the region becomes district level ("3"). Without one, it
            // falls back to city level ("2").
            UserInfoCache.getInstance(getActivity()).setUserInfo("regionType", "3");
            regionText.setText(districtEntity.getName());
        } else {
            UserInfoCache.getInstance(getActivity()).setUserInfo("regionType", "2");
            regionText.setText(cityEntity.getName());
        }
        setRegionText(regionText.getText().toString());
        // The list is reloaded for the new area from the current page value, after the footer is
        // removed.
        listView.removeFooterView(buttonHeaderView);
        loadLocalInfo();
        //已登录时同步地区
        if (CommonUtils.checkLogin(context)) {
            updateUserArea(cityEntity.getCode(), districtEntity != null ? districtEntity.getCode() : null);
            // Passes the displayed text, which setRegionText may already have cut to three
            // characters plus "...".
            requestAreaInfo(regionText.getText().toString(), "1");
        }

    }


    /**
     * Fragment隐藏状态改变时调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Records the latest visibility state.
        this.hidden = hidden;

    }

    public void setOnCarClickListener(CarClickListener listener) {
        this.carClickListener = listener;
    }

    public void setOnForumClickListener(ForumClickListener listener) {
        forumClickListener = listener;
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only inflates the layout. Views are looked up later, in onActivityCreated, through
     * getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Accepts any RESULT_OK result that has data, whatever the requestCode. The "cityList" extra
     * becomes the region text, the list reloads from page 1, and the county is reported with
     * is_pos "0".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            regionText.setText(data.getStringExtra("cityList"));
            setRegionText(regionText.getText().toString());
            page = 1;
            listView.removeFooterView(buttonHeaderView);
            loadLocalInfo();
            requestAreaInfo(regionText.getText().toString(), "0");
        }
    }

    /**
     * The region picker opens only after the "isLoadArea" flag is set; until then, a notice dialog
     * is shown. Scanning asks for camera permission under request code 300. The tiles open fixed
     * screens, most of them GeneralListActivity with a fixed generalId.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_region://城市选择
                if (UserInfoCache.getInstance(context).getBooleanValue("isLoadArea")) {
                    intent = new Intent();
                    intent.setClass(getActivity(), IndexableListViewActivity.class);
                    intent.putExtra("tag", "HomeCity");
                    startActivityForResult(intent, 1);
                } else {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("配置文件中。。。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
                break;
            case R.id.re_search://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_sao://扫一扫
                if (CommonUtils.checkLogin(context)) {
                    // When camera access was denied before, a rationale dialog appears: "好"
                    // resumes the request and "不允许" cancels it. The result goes to
                    // permissionCallback.
                    AndPermission.with(this).requestCode(300).permission(Manifest.permission.CAMERA).rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                            com.yanzhenjie.alertdialog.AlertDialog.newBuilder(context).setTitle("友好提醒").setMessage("你已拒绝过星河生活相机权限，没有相机权限无法使用扫一扫功能").setPositiveButton("好", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rationale.resume();
                                }
                            }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rationale.cancel();
                                }
                            }).show();
                        }
                    }).callback(permissionCallback).start();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.tab1:
                startActivity(new Intent(context, GeneralListActivity.class).putExtra("generalId", "851"));
                break;
            case R.id.tab2:
                startActivity(new Intent(context, GeneralListActivity.class).putExtra("generalId", "141"));
                break;
            case R.id.tab3://二手
                startActivity(new Intent(context, SecondSellActivity.class).putExtra("generalId", "126"));
                break;
            case R.id.tab4:
                startActivity(new Intent(context, GeneralListActivity.class).putExtra("generalId", "908"));
                break;
            case R.id.tab5:
                startActivity(new Intent(context, GeneralListActivity.class).putExtra("generalId", "887"));
                break;
            case R.id.tab6:
                startActivity(new Intent(context, GeneralListActivity.class).putExtra("generalId", "902"));
                break;
            case R.id.tab7:
                startActivity(new Intent(context, GeneralListActivity.class).putExtra("generalId", "896"));
                break;
            case R.id.tab8://分享赚钱
                if (CommonUtils.checkLogin(context)) {
                    startActivity(new Intent(context, ShareMoneyActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.tab9:
                //日历
                startActivity(new Intent(context, CalendarActivity.class));
                break;
            case R.id.tab10:
                //其他服务
                startActivity(new Intent(context, MoreServiceActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AMap client and drops the reference.
        locationClient.onDestroy();
        locationClient = null;
    }

    /**
     * 结束事件统计
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ends the "Home" page statistic started in onResume, keeping the two calls paired.
        MobclickAgent.onPageEnd("Home");
    }

    /**
     * 开始事件统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Home");
        // The roll ads and share messages reload every time the screen resumes.
        loadHomeRoll();
        loadShareMessages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Success needs no action here. On failure for request 300 with a permanently denied
     * permission, it offers the system settings dialog, and choosing "我拒绝" finishes the host
     * activity.
     */
    PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 300) {
                if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                    AndPermission.defaultSettingDialog(getActivity(), 300).setTitle("权限申请失败").setMessage("您拒绝了我们必要的一些权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();
                }
            }
        }
    };

    /**
     * Fixes with a nonzero error code are ignored, so updates continue every 2 seconds until a fix
     * succeeds. On success, latitude, longitude and place names go to MYApplication, with fixed
     * fallback names used when the province is empty.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {

            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                double latitude = amapLocation.getLatitude();//获取纬度
                double longitude = amapLocation.getLongitude();//获取经度

                MYApplication.getInstance().setLatitude(latitude);
                MYApplication.getInstance().setLongitude(longitude);
                String pro = "陕西省";
                String city = "西安市";
                String address = "雁塔区";


                if (!StringUtils.isEmpty(amapLocation.getProvince())) {
                    pro = amapLocation.getProvince();
                    city = amapLocation.getCity();
                    address = amapLocation.getDistrict();
                }

                MYApplication.getInstance().setProvnice(pro);
                MYApplication.getInstance().setCity(city);
                MYApplication.getInstance().setAddress(address);

                // Once area data is loaded and "setchage" is false, it stops updates and posts
                // message 11 to run applyLocation. Otherwise it stops and just shows the saved
                // district.
                if (UserInfoCache.getInstance(context).getBooleanValue("isLoadArea") && !UserInfoCache.getInstance(context).getBooleanValue("setchage")) {

                    locationClient.stopLocation();
                    Message message = new Message();
                    message.arg1 = 11;
                    locationHandler.sendMessage(message);

                } else {
                    locationClient.stopLocation();
                    setRegionText(UserInfoCache.getInstance(getActivity()).getUserInfo("district"));
                }
            }
        } else {
            Log.e("AmapError", "location Error, location is null");

            // A null result stores the fallback names. applyLocation is queued only when area data
            // is loaded, and updates are stopped only in that case.
            MYApplication.getInstance().setProvnice("陕西省");
            MYApplication.getInstance().setCity("西安市");
            MYApplication.getInstance().setAddress("雁塔区");


            if (UserInfoCache.getInstance(context).getBooleanValue("isLoadArea")) {
                locationClient.stopLocation();
                Message message = new Message();
                message.arg1 = 11;
                locationHandler.sendMessage(message);
            }

        }
    }


    /**
     * 供外部调用，让首页自己刷新数据
     */
    public void update() {
        // With no saved city or district, it switches to the located area. Otherwise it shows the
        // saved city or district according to regionType, the same logic as the cancel button in
        // applyLocation.
        if (StringUtils.isEmpty(UserInfoCache.getInstance(getActivity()).getUserInfo("district")) && StringUtils.isEmpty(UserInfoCache.getInstance(getActivity()).getUserInfo("city"))) {
            switchToLocatedArea();
        } else {
            switch (UserInfoCache.getInstance(context).getUserInfo("regionType")) {
                case "2":
                    regionText.setText(UserInfoCache.getInstance(getActivity()).getUserInfo("city"));
                    break;
                case "3":
                    regionText.setText(UserInfoCache.getInstance(getActivity()).getUserInfo("district"));
                    break;
                default:

                    break;
            }
            setRegionText(regionText.getText().toString());
        }
    }
}
