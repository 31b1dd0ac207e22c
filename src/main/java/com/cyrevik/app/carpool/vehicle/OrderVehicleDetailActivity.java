/*
 * Shows one itinerary, received as a JSON string, and pages through its comments. initViews parses
 * the "stritem" extra into orderItem, fills the header fields from it and starts the first comment
 * fetch. Each successful page appends to the comments and commentForums lists that the expandable
 * list's adapter reads. Scrolling to the bottom advances page and fetches again after a delay, and
 * the list's loading flag keeps a second fetch from being queued while one is pending.
 */
package com.cyrevik.app.carpool.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentAdapter2;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class OrderVehicleDetailActivity extends BaseActivity implements View.OnClickListener, PageListScrollView.OnScrollToBottomListener {

    private SimpleDraweeView avatarImage;
    private TextView nicknameText, dateText, startText, endText, moneyText, typeText, startTimeText;
    private LinearLayout priceLayout;
    private NestedExpandaleList commentList;
    private PageListScrollView scrollView;
    private int pageSize = 10;
    private int page = 1;
    private boolean hasMore = true;
    private JSONObject orderItem;
    private Context context;
    private int commentPageSize = 10;
    private String itemJson;
    /**
     * comments and commentForums grow together, one new Fourmss per comment, because the adapter
     * is built over both lists and reads them side by side.
     */
    private List<JSONObject> comments = new ArrayList<JSONObject>();
    private List<Fourmss> commentForums = new ArrayList<Fourmss>();
    /**
     * The adapter holds these exact list instances, so new data must be added to them in place and
     * followed by notifyDataSetChanged.
     */
    private CommentAdapter2 commentAdapter = new CommentAdapter2(comments, commentForums, null, null, null, null);

    private void initViews() {

        // The item arrives as the JSON text that OrderVehiclerHistory puts in the "stritem" extra
        // when a row is tapped.
        itemJson = this.getIntent().getStringExtra("stritem");

        orderItem = JSON.parseObject(itemJson);

        typeText = (TextView) findViewById(R.id.tv_type);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price);

        avatarImage = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        nicknameText = (TextView) findViewById(R.id.tv_username);
        dateText = (TextView) findViewById(R.id.tv_data);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        moneyText = (TextView) findViewById(R.id.tv_money);

        startTimeText = (TextView) findViewById(R.id.tv_start_time);

        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollToBottomListener(this);
        commentList = (NestedExpandaleList) findViewById(R.id.expandable_list);
        commentList.setFocusable(false);
        commentList.setAdapter(commentAdapter);

        // cates picks the header style. "8" hides the price row and labels the ride a taxi. "4"
        // shows the price row, with the text built from BigDecimalUtils.div(price, "100", 2) plus
        // 元. Any other value leaves the type label and price row as the layout defines them.
        String cate = orderItem.getString("cates");

        avatarImage.setImageURI(orderItem.getString("avatar"));
        nicknameText.setText(orderItem.getString("nickname"));
        startText.setText(orderItem.getString("origin"));
        endText.setText(orderItem.getString("destination"));
        startTimeText.setText(DateUtils2.getTime(orderItem.getString("publish_time")));

        if ("8".equals(cate)) {
            priceLayout.setVisibility(View.GONE);
            typeText.setText("  出租车  ");
        }else if ("4".equals(cate)) {
            priceLayout.setVisibility(View.VISIBLE);
            typeText.setText("  快车  ");
            moneyText.setText(BigDecimalUtils.div(orderItem.getString("price"),"100",2)+ "元");
        }

        // The first page is requested only after orderItem is parsed and the list is bound,
        // because the request needs the item id and the callback touches commentList.
        loadComments();
    }

    /**
     * Sends the current page and page size, the item id, and fixed cates and parent values.
     * onScrollBottomListener advances page before each later call.
     */
    private void loadComments() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("info_id", orderItem.getString("id"));
        params.put("cates", "4");
        params.put("parent", "0");

        String strs = params.toString();

        HttpHelper.get("https://api.carpool.example/mobile/info/comments", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // loadComplete runs first, so the list's loading flag clears even if parsing below
                // fails, and a later bottom scroll can start another fetch.
                commentList.loadComplete();

                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        String header_value = header.getValue();
                        if(!StringUtils.isEmpty(header_value)){
                            AppConfig.accessToken = header_value ;
                        }
                    }
                }

                String strjson = new String(responseBody);

                try {
                    JSONObject json = JSON.parseObject(strjson);
                    int code = json.getIntValue("code");
                    if (code == 0) {
                        // A non-empty page is appended after the earlier ones and never replaces
                        // them. An empty or missing list leaves the comments unchanged.
                        JSONArray listContent = json.getJSONObject("data").getJSONArray("list");

                        if (listContent != null && listContent.size() != 0) {
                            for (int i = 0; i < listContent.size(); i++) {
                                comments.add(listContent.getJSONObject(i));
                                commentForums.add(new Fourmss());
                            }
                            commentAdapter.notifyDataSetChanged();
                        }

                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(OrderVehicleDetailActivity.this.context);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the loading flag is cleared as well, and page keeps the value it was
                // advanced to.
                showToast2("评论列表获取失败");
                commentList.loadComplete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ordervehicle_detail);
        this.context = this;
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
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Fetching requires more data, a bottom position, and no fetch in progress. startLoading
        // sets the flag at once, so repeated bottom events during the 1.5 s delay are ignored.
        // page is incremented only when the delayed runnable actually fires.
        if (hasMore && isBottom && !commentList.isLoading()) {
            commentList.startLoading();
            // The Handler is created on the UI thread, so the delayed increment and loadComments
            // run there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    loadComments();
                }
            }, 1500);

        }
    }
}
