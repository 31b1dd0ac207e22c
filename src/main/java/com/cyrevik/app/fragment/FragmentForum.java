/*
 * Forum screen that builds a tab strip of channel pages, each page a ForumListFragment keyed by a
 * channel code. On view creation it seeds myChannels from string arrays and the cached user
 * region, then fetches the remaining categories from the server and builds the pager. myChannels
 * and fragments are kept index-aligned, and the channel dialog's move callbacks edit both lists
 * together, while otherChannels holds channels not shown as tabs. After the dialog closes, the
 * tabs are refreshed and, when the user is logged in, the channel ids past the first three are
 * posted back to the server.
 */
package com.cyrevik.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.listener.ChannelMoveListener;
import com.cyrevik.app.listener.LocationChangeListener;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Channel;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.forum.ChannelDialogFragment;
import com.cyrevik.app.ui.forum.ForumListFragment;
import com.cyrevik.app.ui.forum.ForumPagerAdapter;
import com.cyrevik.app.ui.forum.ForumProfileActivity;
import com.cyrevik.app.ui.forum.ForumPublishActivity;
import com.cyrevik.app.ui.forum.ForumSearchActivity;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.library.colortrackview.ColorTrackTabLayout;

import org.apache.http.Header;

/**
 * 论坛
 */

public class FragmentForum extends Fragment implements View.OnClickListener, ChannelMoveListener, LocationChangeListener {

    /**
     * Cached in onViewCreated and used by the network callbacks and click handlers; it is null
     * before that point.
     */
    private Activity activity;

    private View searchLayout;
    private ViewPager viewPager;
    private TextView publishText;//发布
    private TextView historyText;//历史
    private ColorTrackTabLayout tabLayout;
    private ImageView categoryIcon;//列表

    /**
     * Null until loadChannels runs after a successful channel request; the category click checks
     * for that before opening the channel dialog.
     */
    private ForumPagerAdapter adapter;

    /**
     * Index-aligned with myChannels: page i shows channel i, so every reorder, insert or removal
     * must touch both lists at the same position.
     */
    private List<Fragment> fragments;
    private final int requestCodeOne = 1000;
    private final int requestCodeTwo = 1001;

    /**
     * Tabs in display order: local channels from the string arrays come first, with index 2 the
     * region channel, and server categories follow.
     */
    public List<Channel> myChannels = new ArrayList<>();
    /**
     * Channels offered but not shown as tabs; filled from the server and moved to and from
     * myChannels by the channel dialog.
     */
    public List<Channel> otherChannels = new ArrayList<>();
    private ArrayList<Uri> imageUris = new ArrayList<>();

    private int selectedPosition = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initViews and fetchChannels, since the user-cache lookups and the response
        // handlers both use it.
        activity = getActivity();
        //初始化所有控件
        initViews();
        //获取频道信息
        fetchChannels();

    }

    private void initViews() {

        searchLayout = getView().findViewById(R.id.layoutSearch);
        historyText = (TextView) getView().findViewById(R.id.tvHistory);
        publishText = (TextView) getView().findViewById(R.id.tvPublish);
        tabLayout = (ColorTrackTabLayout) getView().findViewById(R.id.tab);
        categoryIcon = (ImageView) getView().findViewById(R.id.icon_category);
        viewPager = (ViewPager) getView().findViewById(R.id.vp);

        searchLayout.setOnClickListener(this);
        historyText.setOnClickListener(this);
        publishText.setOnClickListener(this);
        categoryIcon.setOnClickListener(this);
    }

    /**
     * 获取频道信息
     */
    private void fetchChannels() {

        // The progress dialog is hidden on the failure, error and exception paths or at the end of
        // loadChannels, so each branch of the response handler reaches one of them.
        DialogUtils.showProgressDialog(getActivity(), "加载中...", false);
        //默认添加频道标题
        String[] titles = getResources().getStringArray(R.array.home_title);
        String[] titleCode = getResources().getStringArray(R.array.home_title_code);
        // titles and titleCode are read as parallel arrays, so titles must be at least as long as
        // titleCode. Index 2 is the region channel, whose title depends on the cached region type:
        // 3 uses the district, 2 the city, and anything else a generic title.
        for (int i = 0; i < titleCode.length; i++) {
            String s = titleCode[i];
            if (i != 2) {
                String title = titles[i];
                myChannels.add(new Channel(title, s));
            } else {
                // For example, with regionType 3 and district X the tab reads X头条; an empty
                // district falls back to the generic region title.
                if (UserInfoCache.getInstance(activity).getUserInfo("regionType").equals("3")) {
                    String title;
                    if (!TextUtils.isEmpty(UserInfoCache.getInstance(activity).getUserInfo("district"))) {
                        title = UserInfoCache.getInstance(activity).getUserInfo("district") + "头条";
                    } else {
                        title = "地区头条";
                    }
                    myChannels.add(new Channel(title, s));
                } else if (UserInfoCache.getInstance(activity).getUserInfo("regionType").equals("2")) {
                    String title;
                    if (!TextUtils.isEmpty(UserInfoCache.getInstance(activity).getUserInfo("city"))) {
                        // Unlike the district case, the city name is used as the title without the
                        // 头条 suffix.
                        title = UserInfoCache.getInstance(activity).getUserInfo("city");
                    } else {
                        title = "地区头条";
                    }
                    myChannels.add(new Channel(title, s));
                } else {
                    myChannels.add(new Channel("地区头条", s));
                }
            }
        }

        RequestParams param = new RequestParams();
        // The key parameter is added only when a key is cached, so anonymous requests carry no
        // key.
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(activity).getUserInfo("key"))) {
            param.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        }
        param.toString();
        HttpHelper.get("https://forum.example/xfapi/index.php?act=dynamic_member_category&op=index", param, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtils.hintProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String into = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(into);
                    // Any body containing the substring error anywhere takes the error branch,
                    // which shows datas.error as a toast.
                    if (!into.contains("error")) {
                        JSONObject obj = object.getJSONObject("datas");
                        JSONArray ja;
                        JSONArray ma;
                        // When logged in, member_category_list becomes the tab channels and
                        // category_list the other channels. When logged out the two lists swap
                        // roles, so category_list feeds the tabs.
                        if (CommonUtils.checkLogin(activity)) {
                            ja = obj.getJSONArray("category_list");
                            ma = obj.getJSONArray("member_category_list");
                        } else {
                            ma = obj.getJSONArray("category_list");
                            ja = obj.getJSONArray("member_category_list");
                        }
                        loadChannels(ja, ma);
                    } else {
                        ToastUtils.showShort(activity, object.getJSONObject("datas").getString("error"));
                        DialogUtils.hintProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.hintProgressDialog();
                }
            }
        });
    }

    /**
     * 装载频道
     */
    private void loadChannels(JSONArray ja, JSONArray ma) {
        // Server channels are appended after the local ones; with three local codes, the first
        // server channel lands at tab index 3. A null or empty array simply adds nothing.
        if (ma != null && ma.size() != 0) {
            for (int i = 0; i < ma.size(); i++) {
                JSONObject object = ma.getJSONObject(i);
                String category_name = object.getString("category_name");
                String id = object.getString("id");
                myChannels.add(new Channel(category_name, id));
            }
        }
        if (ja != null && ja.size() != 0) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject object = ja.getJSONObject(i);
                String category_name = object.getString("category_name");
                String id = object.getString("id");
                otherChannels.add(new Channel(category_name, id));
            }
        }
        fragments = new ArrayList<>();

        // One page per tab channel, each registered for location changes so onLocationChange can
        // retitle the region tab.
        for (int i = 0; i < myChannels.size(); i++) {
            ForumListFragment pFragment = ForumListFragment.newInstance(myChannels.get(i).TitleCode);
            pFragment.setOnLocationChangeListener(this);
            fragments.add(pFragment);
        }
        adapter = new ForumPagerAdapter(getChildFragmentManager(), fragments, myChannels);
        viewPager.setAdapter(adapter);
        //缓存全部频道页
        viewPager.setOffscreenPageLimit(myChannels.size());
        //默认选中第三个频道（地区头条）
        viewPager.setCurrentItem(2);
        //设置最后选中的item
        tabLayout.setLastSelectedTabPosition(2);
        //设置tab的左右间距
        tabLayout.setTabPaddingLeftAndRight(CommonUtils.dip2px(5.0F), CommonUtils.dip2px(5.0F));
        //设置viewPager
        tabLayout.setupWithViewPager(viewPager);
        // Posted so it runs after layout, when measured widths are known. It raises the strip's
        // minimum width by the category icon's width, so the strip extends that far past its tabs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                tabStrip.setMinimumWidth(tabStrip.getMeasuredWidth() + categoryIcon.getMeasuredWidth());
            }
        });

        // A zero-height indicator hides the selection underline.
        tabLayout.setSelectedTabIndicatorHeight(0);
        DialogUtils.hintProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutSearch:
                startActivity(new Intent(activity, ForumSearchActivity.class));
                break;
            case R.id.tvHistory:
                if (!CommonUtils.checkLogin(activity)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // fxid is parsed as an int for the profile screen; a non-numeric cached value
                    // throws NumberFormatException here.
                    startActivity(new Intent(activity, ForumProfileActivity.class).putExtra("userId", Integer.parseInt(UserInfoCache.getInstance(activity).getUserInfo("fxid"))));
                }
                break;
            case R.id.tvPublish:
                if (!CommonUtils.checkLogin(activity)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(activity, ForumPublishActivity.class));
                }
                break;
            case R.id.icon_category:
                // This branch reads the cached login flag directly, while the other branches use
                // CommonUtils.checkLogin.
                if (!(UserInfoCache.getInstance(getActivity()).getBooleanValue("login"))) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (adapter != null) {
                    // The dialog receives both channel lists and the current tab, and reports
                    // moves through this fragment's ChannelMoveListener methods below.
                    ChannelDialogFragment dialogFragment = ChannelDialogFragment.newInstance(myChannels, otherChannels, tabLayout.getSelectedTabPosition());
                    dialogFragment.setOnChannelListener(this);
                    dialogFragment.show(this.getChildFragmentManager(), "CHANNEL");
                    dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // On close, the adapter is refreshed and the offscreen limit is reset
                            // to the new tab count so every page stays cached, then the current
                            // tab is reselected.
                            adapter.notifyDataSetChanged();
                            viewPager.setOffscreenPageLimit(myChannels.size());
                            tabLayout.setCurrentItem(tabLayout.getSelectedTabPosition());
                            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                            // Clearing the minimum before measure(0, 0) yields the strip's
                            // unconstrained width; otherwise the old minimum would be measured
                            // back in and the width would keep growing.
                            tabStrip.setMinimumWidth(0);
                            tabStrip.measure(0, 0);
                            tabStrip.setMinimumWidth(tabStrip.getMeasuredWidth() + categoryIcon.getMeasuredWidth());
                            if (UserInfoCache.getInstance(activity).getBooleanValue("login")) {
                                uploadChannels();
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /***
     * 向服务器更新频道信息
     */

    private void uploadChannels() {

        RequestParams param = new RequestParams();
        param.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        // Only channels after the first three are sent, as their codes; with five tabs, the codes
        // at indexes 3 and 4 are posted. With three or fewer tabs, clean_android=1 is sent
        // instead.
        if (myChannels.size() > 3) {
            List<String> ids = new ArrayList<>();
            for (int i = 3; i < myChannels.size(); i++) {
                ids.add(myChannels.get(i).TitleCode);
            }
            param.put("dynamic_category_id", ids);
        } else {
            param.put("clean_android", 1);
        }
        HttpHelper.post("https://forum.example/xfapi/index.php?act=dynamic_member_category&op=editMemberCategory", param, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String into = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(into);
                    if (!into.contains("error")) {
                        JSONObject obj = object.getJSONObject("datas");
                        String data = obj.getString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only inflates the layout; views are looked up later in onViewCreated through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_forum, container, false);
        return view;
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        // Both lists move by the same positions, so page i still matches channel i.
        moveItem(myChannels, starPos, endPos);
        moveItem(fragments, starPos, endPos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(int pos) {
        // Refreshes the adapter before selecting pos, so the tab set reflects earlier moves.
        adapter.notifyDataSetChanged();
        tabLayout.setCurrentItem(pos);
    }

    @Override
    public void onLocationChange(String location) {
        // Index 2 is the region channel, so a location such as X retitles it X头条.
        myChannels.get(2).Title = location + "头条";
        adapter.notifyDataSetChanged();
    }

    //将fromPos位置的元素移动到toPos的位置
    private void moveItem(List from, int fromPos, int toPos) {
        // Removing then inserting shifts the items in between: moving index 1 to 3 in [a,b,c,d]
        // gives [a,c,d,b].
        Object temp = from.get(fromPos);
        from.remove(fromPos);
        from.add(toPos, temp);
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        try {
            // A new page for the channel is inserted at the same index as the channel, keeping
            // fragments aligned with myChannels; index errors are caught and printed.
            Channel channel = otherChannels.remove(starPos);
            myChannels.add(endPos, channel);
            ForumListFragment pFragment = ForumListFragment.newInstance(channel.TitleCode);
            pFragment.setOnLocationChangeListener(this);
            fragments.add(endPos, pFragment);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        try {
            // The page at the same index is dropped; no fragment is kept for otherChannels because
            // they are not paged.
            Channel channel = myChannels.remove(starPos);
            otherChannels.add(endPos, channel);
            fragments.remove(starPos);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
