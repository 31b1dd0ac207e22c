/*
 * Share-detail screen that shows two fixed images, a line of counts and a grid of share records,
 * with buttons that open a share dialog or MoreShareActivity. Each onResume fetches details from a
 * URL encrypted with the cached unionid, and no request is made when that value is empty. When the
 * response code is 200, the count text is updated. If sharelogs_data is non-empty, the shared list
 * shareLogs is refilled and the grid adapter notified. The adapter holds that same list object, so
 * the list is always changed in place and never reassigned.
 */
package com.cyrevik.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ShareHeadAdapter;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 分享详情页
 */
public class ShareDetailActivity extends BaseActivity implements View.OnClickListener {
    private MyGridView shareGrid;
    private ShareHeadAdapter shareAdapter;
    /**
     * This list is held by ShareHeadAdapter, so it must only be mutated in place, never replaced.
     */
    private List<JSONObject> shareLogs = new ArrayList<JSONObject>();

    private SimpleDraweeView image1;   //图片一
    private SimpleDraweeView image2;   //图片二
    private TextView shareButton;// 分享按钮
    private TextView moreButton;  //更多按钮
    private String unionId;
    /**
     * Set to this in onCreate before initViews runs, because initViews uses it for the cache and
     * the adapter.
     */
    protected Activity activity;
    private TextView countText;

    private void addShareLogs(
            JSONArray shareLogs_data) {
        // Appends the records in array order. The adapter is notified once, after the loop
        // finishes.
        for (int i = 0; i < shareLogs_data.size(); i++) {
            JSONObject jsonObject = shareLogs_data.getJSONObject(i);

            shareLogs.add(jsonObject);
        }

        shareAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        // unionid is read once when the views are built. A later change in the cache is not seen
        // until the activity is created again.
        unionId = UserInfoCache.getInstance(activity).getUserInfo("unionid");
        //分享图片
        image1 = (SimpleDraweeView) findViewById(R.id.iv_img1);
        image2 = (SimpleDraweeView) findViewById(R.id.iv_img2);
        shareButton = (TextView) findViewById(R.id.tv_share);
        moreButton = (TextView) findViewById(R.id.tv_more);
        countText = (TextView) findViewById(R.id.tv_number);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        image1.setImageURI("https://share.example/img/1.1.jpg");
        image2.setImageURI("https://share.example/img/2.2.jpg");
        shareGrid = (MyGridView) findViewById(R.id.gridView);
        shareAdapter = new ShareHeadAdapter(activity, shareLogs);
        shareGrid.setAdapter(shareAdapter);
    }
    /**
     * 分享对话框
     */
    private void showShareDialog() {
        ShareContent shareContent = new ShareContent();
        shareContent.setWeixin_url("https://share.example/index.php?r=site/index");
        shareContent.setTitle("全国发布量最大，传播最快，人人转发赚钱的平台");
        shareContent.setText( "发布全国推广，营销精准高效！全国地区自由选择，人人分享，专业推广"
);
        shareContent.setImageUrl("https://share.example/img/share/share_money.png");
        shareContent.setUrl("https://share.example/index.php?r=site/index");
        ShareDialog dialog = new ShareDialog();
        dialog.show(getSupportFragmentManager(), null);
        dialog.setData(shareContent);
    }

    private void loadShareDetails() {
        RequestParams params = new RequestParams();
        // With an empty unionid no request is made, and the screen shows only what the layout
        // provides.
        if (!StringUtils.isEmpty(unionId)) {
            String url = "https://api.example/v1/share-msg-details/0";
            // The request URL is encrypted with unionid, and the request parameters are empty.
            HttpHelper.get(EncryptUtils.encrypt(url, unionId), params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    showToast2("服务器访问失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response body is decoded with the platform default charset.
                    String data = new String(responseBody);
                    try {
                        JSONObject jsonObject = JSON.parseObject(data);

                        int code = jsonObject.getIntValue("code");
                        // Any code other than 200 is ignored, leaving the counts and grid with
                        // their previous values.
                        if (code == 200) {
                            JSONObject datas = jsonObject.getJSONObject("datas");

                            String share_info_browse_count = datas.getString("share_info_browse_count");
                            String sharelogs_count = datas.getString("sharelogs_count");

                            countText.setText("阅读得亿币" + share_info_browse_count +
                                    "人 推广得亿币" + sharelogs_count + "人");

                            JSONArray sharelogs_data = datas.getJSONArray("sharelogs_data");

                            // A missing or empty array leaves the previous records in the grid
                            // instead of clearing them. For example, a resume that returns zero
                            // records still shows the last list.
                            if (sharelogs_data != null && sharelogs_data.size() != 0) {
                                // Clearing before adding keeps repeated onResume calls from
                                // stacking duplicate records.
                                shareLogs.clear();
                                addShareLogs(sharelogs_data);

                            }
                        }
                    } catch (Exception e) {
                        // Parse errors and missing fields are only printed, and the screen keeps
                        // its previous values.
                        e.printStackTrace();
                    }
                }
            });
        }


    }



    @Override
    public void onClick(View v) {
        // Only tv_share and tv_more register this listener, so other ids never reach this switch.
        switch (v.getId()) {
            case R.id.tv_share:
               //分享给朋友
                showShareDialog();
                break;
            case R.id.tv_more:
                //跳转到排行榜
                startActivity(new Intent(activity,MoreShareActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharedetail);
        activity = this;

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, including the first one after onCreate, refreshes the counts
        // and grid when the user returns from the ranking screen or the share dialog.
        loadShareDetails();
    }

}
