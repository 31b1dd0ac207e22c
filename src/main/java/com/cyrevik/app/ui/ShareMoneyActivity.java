/*
 * Shows a pull-to-refresh list of shareable posts under a header card that describes one shared
 * advert. onCreate reads the user's unionid, builds the views, then requests the advert, whose
 * fields fill the header texts and up to three images. The list loads page by page through
 * loadYibiList: a pull-down resets pageNo to 1 and, on success, replaces the rows, while a pull-up
 * raises pageNo and appends. yibiList is the list given to the adapter, so each change to it is
 * followed by notifyDataSetChanged. Tapping a row opens a detail screen chosen by the row's type,
 * and tapping the header opens ShareDetailActivity.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ShareMoneyAdapter;
import com.cyrevik.app.bean.FxYibiBean;
import com.cyrevik.app.bean.ShareadvBean;
import com.cyrevik.app.http.ApiClient;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareMoneyActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ShareMoneyAdapter shareAdapter;
    /**
     * Page of the list to request. It starts at 1, a pull-up raises it and a pull-down resets it.
     * A failed pull-up steps it back so the same page is asked for again next time.
     */
    private int pageNo = 1;

    private SimpleDraweeView headerImage, firstImage, secondImage, thirdImage, bannerImage;
    private TextView nickText, numberText, contentText, shareText;
    /**
     * Passed to ShareMoneyAdapter once in initViews and afterwards only cleared or appended to,
     * never replaced.
     */
    List<FxYibiBean> yibiList = new ArrayList<>();
    private LinearLayout headLayout;
    /**
     * Read from UserInfoCache; both request URLs are built from it only when it is non-empty.
     */
    private String unionId;
    private String yibiUrl;
    private String advUrl;

    /**
     * Advert parsed by loadShareAdv; its fields fill the header card.
     */
    private ShareadvBean shareAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharemoney);
        context = this;
        // Read before initViews, because the refresh started at the end of initViews leads to
        // loadYibiList, which builds its URL from unionId.
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        initViews();
        loadShareAdv();
    }


    /**
     * 数据整理放到集合
     */
    private void appendYibiBeans(JSONArray responses) {
        // Copies the string fields of each response object into a new FxYibiBean and appends it to
        // yibiList. It never clears the list; the caller does that for page 1. getString throws on
        // a missing key, so a malformed entry ends the loop there and only the entries before it
        // are kept.
        try {
            for (int i = 0; i < responses.length(); i++) {
                FxYibiBean bean = new FxYibiBean();
                bean.setImg(responses.getJSONObject(i).getString("img"));
                bean.setMember_img(responses.getJSONObject(i).getString("member_img"));
                bean.setMember_name(responses.getJSONObject(i).getString("member_name"));
                bean.setAddtime(responses.getJSONObject(i).getString("addtime"));
                bean.setDetail_url(responses.getJSONObject(i).getString("detail_url"));
                bean.setTop(responses.getJSONObject(i).getString("top"));
                bean.setClass_name(responses.getJSONObject(i).getString("class_name"));
                bean.setAreax_name(responses.getJSONObject(i).getString("areax_name"));
                bean.setContent(responses.getJSONObject(i).getString("content"));
                bean.setAreapid(responses.getJSONObject(i).getString("areapid"));
                bean.setAreacid(responses.getJSONObject(i).getString("areacid"));
                bean.setAreaxid(responses.getJSONObject(i).getString("areaxid"));
                bean.setType(responses.getJSONObject(i).getString("type"));
                bean.setId(responses.getJSONObject(i).getString("id"));
                bean.setShare_id(responses.getJSONObject(i).getString("share_id"));
                bean.setRemain_yibi_num(responses.getJSONObject(i).getString("remain_yibi_num"));
                bean.setClass_id(responses.getJSONObject(i).getString("class_id"));
                bean.setShare_span(responses.getJSONObject(i).getString("share_span"));
                bean.setShare_status(responses.getJSONObject(i).getString("share_status"));
                yibiList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Reset before the request so the response handler treats it as page 1 and
                        // clears the old rows.
                        pageNo = 1;
                        // Current date and time in abbreviated form, shown in the pull header as
                        // the last update time.
                        String label = DateUtils.formatDateTime(
                                context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // 下拉刷新操作
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // 执行视图更新
                        loadYibiList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Raised before the request; the error path in loadYibiList takes it back,
                        // so a failed load does not skip a page.
                        pageNo += 1;
                        String label = DateUtils.formatDateTime(
                                context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // 上拉加载操作
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        loadYibiList();
                    }
                });

        listView = refreshListView.getRefreshableView();

        // Inflated with no parent and added as a list header, so data rows sit after the header
        // positions in the ListView.
        View mView = LayoutInflater.from(context).inflate(
                R.layout.sharemoney_header, null);
        headerImage = (SimpleDraweeView) mView.findViewById(R.id.iv_header);
        headLayout = (LinearLayout) mView.findViewById(R.id.ll_head);
        headLayout.setOnClickListener(this);

        headerImage.setImageURI("https://ncweb.shopapp.example/data/upload/delivery/logo.png");
        firstImage = (SimpleDraweeView) mView.findViewById(R.id.img1);
        secondImage = (SimpleDraweeView) mView.findViewById(R.id.img2);
        thirdImage = (SimpleDraweeView) mView.findViewById(R.id.img3);
        nickText = (TextView) mView.findViewById(R.id.tv_nick);
        numberText = (TextView) mView.findViewById(R.id.tv_number);
        contentText = (TextView) mView.findViewById(R.id.tv_content);
        shareText = (TextView) mView.findViewById(R.id.tv_share);
        bannerImage = (SimpleDraweeView) mView.findViewById(R.id.iv_banners);
        bannerImage.setImageURI("https://wechat.shopapp.example/img/fenxiang.png");
        headerImage.setImageURI("https://ncweb.shopapp.example/data/upload/delivery/logo.png");
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(mView);
        shareAdapter = new ShareMoneyAdapter(context, yibiList);
        listView.setAdapter(shareAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are skipped as headers, and data rows are offset by two. For
                // example, position 2 reads yibiList index 0 and position 5 reads index 3.
                if (position > 1) {
                    FxYibiBean ybi = yibiList.get(position - 2);
                    // The row's type picks the detail screen. Each screen gets the post id and an
                    // info_type extra whose value is not the type itself: type 2 sends 3, type 3
                    // sends 4 and type 4 sends 2. Any other type does nothing, and a type that is
                    // not numeric makes Integer.valueOf throw.
                    switch (Integer.valueOf(ybi.getType())) {
                        case 1:
                            context.startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id", ybi.getId()).putExtra("info_type", "1"));
                            break;
                        case 2:
                            context.startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", ybi.getId()).putExtra("info_type", "3"));
                            break;
                        case 3:
                            context.startActivity(new Intent(context, GeneralDetailActivity2.class).putExtra("id", ybi.getId()).putExtra("info_type", "4"));
                            break;
                        case 4:
                            context.startActivity(new Intent(context, CarDetailActivity.class).putExtra("id", ybi.getId()).putExtra("info_type", "2"));
                            break;

                    }
                }
            }
        });
        // 进入刷新状态
        refreshListView.setRefreshing(false);
    }

    /**
     * Fetches the advert for the current pageNo, which is 1 when called from onCreate, and fills
     * the header card. An error goes only to the default onError of ApiClient.ApiCallback.
     */
    private void loadShareAdv() {
        if (!"".equals(unionId)) {
            // encryptfx builds the request URL from the endpoint, unionId and pageNo.
            advUrl = EncryptUtils.encryptfx("https://wxapi.shopapp.example/v1/share-info-adver", unionId, pageNo);
        }
        ApiClient client = new ApiClient();
        client.get(advUrl, new ApiClient.ApiCallback() {
            @Override
            public void onError(String code) {
                super.onError(code);

            }

            @Override
            public void onSuccess(String data) {
                try {
                    shareAdv = JSON.parseObject(data, ShareadvBean.class);
                    numberText.setText(StringUtils.setNumColor(shareAdv.getClass_name()));
                    // The share_span value is padded with one space on each side.
                    shareText.setText(" " + shareAdv.getShare_span() + " ");
                    nickText.setText(shareAdv.getMember_name());
                    contentText.setText(shareAdv.getContent());
                    // Loads as many of the three image slots as the advert has images and hides
                    // the rest. For example, two images show the first and second slots and hide
                    // the third. With more than three, the first three are loaded and their
                    // visibility is not changed.
                    switch (shareAdv.getImg().size()) {
                        case 0:
                            firstImage.setVisibility(View.GONE);
                            secondImage.setVisibility(View.GONE);
                            thirdImage.setVisibility(View.GONE);
                            break;
                        case 1:
                            firstImage.setImageURI(Uri.parse(shareAdv.getImg().get(0)));
                            firstImage.setVisibility(View.VISIBLE);
                            secondImage.setVisibility(View.GONE);
                            thirdImage.setVisibility(View.GONE);
                            break;
                        case 2:
                            firstImage.setImageURI(Uri.parse(shareAdv.getImg().get(0)));
                            secondImage.setImageURI(Uri.parse(shareAdv.getImg().get(1)));
                            firstImage.setVisibility(View.VISIBLE);
                            secondImage.setVisibility(View.VISIBLE);
                            thirdImage.setVisibility(View.GONE);
                            break;
                        case 3:
                            firstImage.setImageURI(Uri.parse(shareAdv.getImg().get(0)));
                            secondImage.setImageURI(Uri.parse(shareAdv.getImg().get(1)));
                            thirdImage.setImageURI(Uri.parse(shareAdv.getImg().get(2)));
                            firstImage.setVisibility(View.VISIBLE);
                            secondImage.setVisibility(View.VISIBLE);
                            thirdImage.setVisibility(View.VISIBLE);
                            break;
                        default:
                            firstImage.setImageURI(Uri.parse(shareAdv.getImg().get(0)));
                            secondImage.setImageURI(Uri.parse(shareAdv.getImg().get(1)));
                            thirdImage.setImageURI(Uri.parse(shareAdv.getImg().get(2)));
                            break;
                    }
                    firstImage.setImageURI(Uri.parse(shareAdv.getImg().get(0)));
                    secondImage.setImageURI(Uri.parse(shareAdv.getImg().get(1)));
                    thirdImage.setImageURI(Uri.parse(shareAdv.getImg().get(2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests page pageNo and merges it into yibiList: page 1 replaces the contents, later pages
     * append, and an empty later page shows a no-more-data toast. Both callbacks end the refresh
     * first, so the pull header is released whatever the outcome.
     */
    private void loadYibiList() {
        if (!"".equals(unionId)) {
            yibiUrl = EncryptUtils.encryptfx("https://wxapi.shopapp.example/v1/share-get-yibi", unionId, pageNo);
        }
        ApiClient client = new ApiClient();
        client.get(yibiUrl, new ApiClient.ApiCallback() {
            @Override
            public void onError(String code) {
                super.onError(code);
                refreshListView.onRefreshComplete();
                // Takes back the increment made by onPullUpToRefresh; page 1 is never decremented,
                // so pageNo stays at least 1.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
            }

            @Override
            public void onSuccess(String data) {
                refreshListView.onRefreshComplete();
                try {
                    JSONArray datas = new JSONArray(data);
                    if (datas != null) {
                        if (datas.length() != 0) {
                            // The list is cleared only after data has arrived, so a failed reload
                            // keeps the old rows on screen.
                            if (pageNo == 1) {
                                yibiList.clear();
                                appendYibiBeans(datas);
                            } else {
                                appendYibiBeans(datas);
                            }
                        } else {
                            // An empty first page clears the list, while an empty later page keeps
                            // the rows and only shows the toast.
                            if (pageNo == 1) {
                                yibiList.clear();
                            } else {
                                showToast2("暂无更多数据");
                            }
                        }
                        // Runs for every parsed response, empty ones included, so the adapter also
                        // sees a list that was just cleared.
                        shareAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON array is only printed, and the list stays as it
                    // was.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the header's layout registers this listener, in initViews.
            case R.id.ll_head:
                Intent intent = new Intent();
                intent.setClass(context,
                        ShareDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

}
