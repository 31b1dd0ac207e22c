/*
 * Shows one order, passed as a JSON string in the "stritem" Intent extra, with its comment list
 * beneath it. onCreate calls bindOrder, which parses the order, binds the header views, attaches
 * the comment adapter and then requests a page of comments by the order's id. Each fetched comment
 * is appended to comments together with an empty Fourmss in commentForums. The adapter was built
 * over both lists, so they stay the same length and pair up by index. A bottom-of-scroll callback
 * is registered on the scroll view.
 */
package com.cyrevik.app.carpool.driver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentAdapter2;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机侧订单详情和评论
 */

public class OrderDriverDetailActivity extends BaseActivity implements View.OnClickListener, PageListScrollView.OnScrollToBottomListener {
    /**
     * Together with page, this selects which slice of comments the server returns. Paging starts
     * at page 1.
     */
    private int pageSize = 10;//页大小
    private int page = 1;//第几页
    private boolean hasMore = true;//加载更多
    private SimpleDraweeView avatarView;//用户头像
    private int defaultPageSize = 10;//每页默认个数
    private Context context;//上下文
    private TextView typeView;//类别标记
    private TextView usernameView;//用户名
    private TextView dataView;//时间
    private TextView originView;//起点
    private TextView destinationView;//终点
    private TextView timeView;//使用时间
    private PageListScrollView scrollView;//分页
    /**
     * orderJson is the raw extra. order is parsed from it once in bindOrder, and loadComments
     * later reads its id from it.
     */
    private String orderJson;//订单详情JSON
    private JSONObject order;//订单信息

    //评论列表
    private NestedExpandaleList commentList;
    /**
     * The adapter reads this list and commentForums directly, so adding to them and then calling
     * notifyDataSetChanged is how rows appear.
     */
    private List<JSONObject> comments = new ArrayList<JSONObject>();
    private List<Fourmss> commentForums = new ArrayList<Fourmss>();
    private CommentAdapter2 commentAdapter = new CommentAdapter2(comments, commentForums, null, null, null, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdriver_detail);
        context = this;
        bindOrder();
    }

    //绑定界面
    private void bindOrder() {
        // The caller must pass a JSON object string. Every later read from order depends on this
        // parse.
        orderJson = getIntent().getStringExtra("stritem");
        order = JSON.parseObject(orderJson);
        //初始化控件
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);//用户头像
        typeView = (TextView) findViewById(R.id.tv_type);//信息标记，暂未考虑
        usernameView = (TextView) findViewById(R.id.tv_username);//用户名
        dataView = (TextView) findViewById(R.id.tv_data);
        originView = (TextView) findViewById(R.id.tv_start);//起点
        destinationView = (TextView) findViewById(R.id.tv_end);//终点
        timeView = (TextView) findViewById(R.id.tv_start_time);//订单时间
        scrollView = (PageListScrollView) findViewById(R.id.scrollView);
        // This activity then receives bottom-of-scroll events in onScrollBottomListener.
        scrollView.setOnScrollToBottomListener(this);

        commentList = (NestedExpandaleList) findViewById(R.id.expandable_list);
        //列表不获取焦点
        commentList.setFocusable(false);
        // The adapter is attached while both lists are still empty, and rows appear only after the
        // first successful response.
        commentList.setAdapter(commentAdapter);
        //显示订单数据
        avatarView.setImageURI(order.getString("avatar"));
        usernameView.setText(order.getString("nickname"));
        originView.setText(order.getString("origin"));
        destinationView.setText(order.getString("destination"));
        // publish_time is formatted for display by DateUtils2.getTime.
        timeView.setText(DateUtils2.getTime(order.getString("publish_time")));
        //加载评论数据
        loadComments();
    }

    //获取评论的信息
    private void loadComments() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", pageSize);
        // Comments are tied to the order through its "id" field. The cates and parent values below
        // are sent as fixed strings.
        params.put("info_id", order.getString("id"));
        params.put("cates", "5");//评论类别
        params.put("parent", "0");
        params.toString();
        HttpHelper.get("https://api.rideshare.example/mobile/info/comments", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Refreshes the shared access token from the response headers, the same way the
                // driver screen does.
                for (Header h : headers) {
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())) {
                        AppConfig.accessToken = h.getValue();
                    }
                }
                String result = new String(responseBody);
                // A parse error or a success reply with no data object throws inside this block.
                // The exception is only printed, and the list is left unchanged.
                try {
                    JSONObject object = JSON.parseObject(result);
                    int code = object.getIntValue("code");
                    if (code == 0) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // An empty or missing list adds nothing and skips the refresh.
                        if (list != null && list.size() != 0) {
                            // New comments are appended after earlier entries rather than
                            // replacing them, so fetching the same page twice would add its rows
                            // twice.
                            for (int i = 0; i < list.size(); i++) {
                                comments.add(list.getJSONObject(i));
                                // One placeholder Fourmss per comment keeps index i of both lists
                                // referring to the same row.
                                commentForums.add(new Fourmss());
                            }
                            // The list is refreshed once after the whole page is added.
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else if (code == 1001) {
                        // Code 1001 calls DeviceTokenUtils.gettoken, and any other non-zero code
                        // is ignored.
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown, and the lists keep what they already held.
                showToast2("评论列表获取失败");
            }
        });
    }

    /**
     * Required by View.OnClickListener and does nothing.
     */
    @Override
    public void onClick(View view) {
    }


    /**
     * The lifecycle overrides here only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the scroll view registered in bindOrder. It receives the isBottom flag and takes
     * no action.
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {

    }
}
