/*
 * Shows one main comment in a header and its replies in a paged, pull-to-refresh list, and lets
 * the user reply to or delete either kind. loadComments fetches a page of replies for articleId
 * using pageIndex. Page 1 also binds the header and stores commentId, infoId and memberName, which
 * the main-comment reply and delete actions use. Tapping a reply row records its author, parent
 * and info id, and the send button posts a reply according to replyMode. A successful reply or
 * reply deletion reloads page 1, while deleting the main comment closes the screen.
 */
package com.cyrevik.app.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CarComentTwoAdapter;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 评论详情
 *
 */
public class CarComentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CarComentTwoAdapter adapter;
    /**
     * Shared with the adapter: createAdapter builds it over this list and page 1 hands it back
     * through setNewData, so row positions index it directly.
     */
    private List<JSONObject> comments = new ArrayList<>();
    /**
     * One-based; reset to 1 on refresh, after a successful reply and after deleting a reply.
     */
    private int pageIndex = 1;
    /**
     * Used only as the threshold in onLoadMoreRequested; loadComments sends its own literal 10.
     */
    private int pageSize = 10;
    private Context context;
    private String articleId;

    //头布局
    private CircleImageView avatarView;//头像
    private TextView userNameView;//用户名
    private TextView contentView;//评论内容
    private TextView deleteView;//删除
    private TextView replyView;//回复
    private TextView dateView;//时间
    private RadioGroup replyGroup;
    private RelativeLayout replyPanel;
    private EditText commentInput;
    private Button sendButton;

    /**
     * "1" replies to the header comment and "2" to a tapped row. It is null until one of them is
     * chosen, and until then sending posts nothing.
     */
    private String replyMode;//回复方式
    private String memberName;//主回复用户名
    private String replyToName;//子回复用户名
    /**
     * Taken from the intent and sent with every reply.
     */
    private String cates;//信息分类
    private String infoId;//被评论的信息ID
    /**
     * Taken from the tapped row's "parent" field, so a reply to a reply is posted under that same
     * parent.
     */
    private String parentId;//子评论的父评论ID
    private String replyInfoId;//子评论所属信息ID
    private String commentId;//主评论ID

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sendpinlun:
                // Empty input only shows a toast. Otherwise the text is prefixed with the target's
                // name: replying to "A" with "ok" posts "回复A:ok".
                if (!StringUtils.isEmpty(commentInput.getText())) {
                    if ("1".equals(replyMode)) {
                        // Mode 1 posts under the main comment, using the header's info id as the
                        // target and commentId as the parent.
                        postReply("回复" + memberName + ":" + commentInput.getText().toString(), infoId, commentId);
                    } else if ("2".equals(replyMode)) {
                        // Mode 2 uses the tapped row's info_id and parent rather than the row's
                        // own id.
                        postReply("回复" + replyToName + ":" + commentInput.getText().toString(), replyInfoId, parentId);
                    }

                } else {
                    showToast2("评论不能为空");
                }
                break;
            case R.id.tvDelete:
                // Deletes the header comment; type "1" makes a successful delete close the screen.
                deleteComment(commentId, "1");
                break;
            case R.id.tvReply:
                replyMode = "1";
                replyPanel.setVisibility(View.VISIBLE);
                commentInput.requestFocus();
                commentInput.setHint("回复：");
                showInputManager();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_coment);
        context = this;
        // Sent as "id" with every page request.
        articleId = getIntent().getStringExtra("id");
        cates = getIntent().getStringExtra("cates");
        initViews();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is switched off during the 2-second wait and switched back on after it.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts every row held, not just the last page. With 7 rows, loading ends; with
                // 10, page 2 is requested. loadMoreComplete runs as soon as the request is sent,
                // before its response.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    ++pageIndex;
                    loadComments();
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);

    }

    @Override
    public void onRefresh() {
        // Load-more is off while refreshing. After 1 s, page 1 is requested and the spinner stops
        // without waiting for the response.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                loadComments();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    private void initViews() {
        replyPanel = (RelativeLayout) findViewById(R.id.re_conment);
        commentInput = (EditText) findViewById(R.id.etComment);
        sendButton = (Button) findViewById(R.id.btn_sendpinlun);
        sendButton.setOnClickListener(this);
        replyGroup = (RadioGroup) findViewById(R.id.radiogroup);
        replyGroup.check(R.id.rb1);
        replyView = (TextView) findViewById(R.id.tvReply);
        dateView = (TextView) findViewById(R.id.tvDate);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        replyView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        contentView = (TextView) findViewById(R.id.tvContent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // createAdapter also stores the adapter in the field; the load-more listener is then tied
        // to recyclerView.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(1);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // Page 1 is requested as soon as the views exist; row clicks are bound right after, and
        // the response arrives later.
        loadComments();
        bindChildClicks();
    }

    private void bindChildClicks() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tvDelete:
                        // position indexes comments directly; type "2" makes a successful delete
                        // reload page 1.
                        String delCommentId = comments.get(position).getString("id");
                        deleteComment(delCommentId, "2");
                        break;
                    case R.id.tv_Reply:
                        replyMode = "2";

                        replyToName = comments.get(position).getString("member_name");
                        parentId = comments.get(position).getString("parent");
                        replyInfoId = comments.get(position).getString("info_id");
                        replyPanel.setVisibility(View.VISIBLE);
                        commentInput.requestFocus();
                        commentInput.setHint("回复：");
                        showInputManager();
                        break;
                }
            }
        });
    }


    /**
     * Assigns the field as well as returning it, so adapter is set even before the caller's
     * assignment.
     */
    private CarComentTwoAdapter createAdapter() {
        adapter = new CarComentTwoAdapter(comments);
        return adapter;
    }

    private void loadComments() {
        RequestParams params = new RequestParams();
        params.put("id", articleId);
        params.put("page", pageIndex);
        // Page size 10 matches pageSize, which onLoadMoreRequested compares against.
        params.put("pagesize", 10);
        String url = "https://app.example/mobile/info/subcomments";
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("评论列表获取失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-empty ACCESS-TOKEN header (name matched with exact case) replaces the
                // shared token; an empty value keeps the old one.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                // Decoded with the platform default charset. Parse errors or a missing "data" or
                // "subcomment" object fall into the catch and are only printed.
                String resultStr = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONObject("subcomment").getJSONArray("list");
                        // An empty or absent list on page 1 still binds the header and clears the
                        // rows; on later pages it just ends loading.
                        if (jsonArray == null || jsonArray.size() == 0) {
                            if (pageIndex == 1) {
                                bindHeader(dataObject);//填充头布局
                                comments.clear();
                                adapter.setNewData(comments);
                                // Always true in this branch, so an empty page 1 also disables
                                // load-more.
                                if (jsonArray == null || jsonArray.size() < 10) {
                                    adapter.setEnableLoadMore(false);
                                }
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        } else {
                            // The header, together with commentId, infoId and memberName, is bound
                            // whenever page 1 loads.
                            if (pageIndex == 1) {
                                bindHeader(dataObject);//填充头布局
                                comments.clear();
                                addComments(jsonArray);//填充评论列表
                                adapter.setNewData(comments);
                                // Fewer than 10 replies on page 1 (for example 7) means there is
                                // no next page, so load-more is disabled.
                                if (jsonArray.size() < 10) {
                                    adapter.setEnableLoadMore(false);
                                }
                            } else {
                                // Later pages are appended and the adapter notified; the header
                                // stays as bound on page 1.
                                addComments(jsonArray);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 填充头布局
     *
     * @param dataObject
     */
    private void bindHeader(JSONObject dataObject) {
        // commentId, infoId and memberName feed the main-comment reply and delete actions, so
        // those actions get null until page 1 loads.
        commentId = dataObject.getString("id");
        infoId = dataObject.getString("info_id");
        AppConfig.imageLoader.displayImage(dataObject.getString("avatar"), avatarView);
        contentView.setText(dataObject.getString("content"));
        memberName = dataObject.getString("member_name");
        userNameView.setText(dataObject.getString("member_name"));
        dateView.setText(dataObject.getString("create_time"));
    }

    /**
     * 填充评论列表
     *
     * @param commentJSONArray
     */
    private void addComments(JSONArray commentJSONArray) {
        // Appends in server order, after any rows from earlier pages.
        for (int i = 0; i < commentJSONArray.size(); i++) {
            JSONObject jsonObject = commentJSONArray.getJSONObject(i);
            comments.add(jsonObject);
        }
    }


    /**
     * 弹出输入法
     */
    public void showInputManager() {
        try {
            // Requests the keyboard for commentInput; callers request focus first, and failures
            // are only logged.
            InputMethodManager inputman = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputman.showSoftInput(commentInput, 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 删除评论Http请求
     *
     * @param id
     * @param type 评论类型 1主评论 2子评论
     */
    private void deleteComment(String id, final String type) {
        RequestParams params = new RequestParams();
        // Only the id is sent; type decides what happens after success.
        params.put("id", id);
        String url = "https://app.example/mobile/info/delcomment";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("删除评论失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String resultStr = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        showToast2("删除评论成功");
                        // A deleted main comment closes the screen. A deleted reply instead
                        // reloads page 1 and hides the reply panel and keyboard.
                        if (type.equals("1")) {//主评论
                            finish();
                        } else {//子评论
                            pageIndex = 1;
                            loadComments();
                            replyPanel.setVisibility(View.GONE);
                            hideInputManager();
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void hideInputManager() {
        try {
            // With no window decor nothing is hidden; failures are logged and ignored.
            View decorView = getWindow().peekDecorView();
            if (null != decorView) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        } catch (Exception error) {
            try {
                Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回复评论Http请求
     *
     * @param replyContent
     * @param replyTo
     */
    private void postReply(String replyContent, String MainInfoId, String replyTo) {
        RequestParams params = new RequestParams();
        // info_id, cates, content and parent together form the reply; parent decides which comment
        // it attaches to.
        params.put("info_id", MainInfoId);
        params.put("cates", cates);
        params.put("content", replyContent);
        params.put("parent", replyTo);
        params.toString();
        String url = "https://app.example/mobile/info/comment";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast2("回复评论失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        if (!StringUtils.isEmpty(header.getValue())) {
                            AppConfig.accessToken = header.getValue();
                        }
                    }
                }
                String resultStr = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    int code = jsonObject.getIntValue("code");
                    // On success the input is cleared and page 1 reloaded so the new reply
                    // appears. Codes other than 0 and 1001 leave the panel open with the text.
                    if (code == 0) {
                        pageIndex = 1;
                        showToast2("回复评论成功");
                        commentInput.setText("");
                        loadComments();
                        replyPanel.setVisibility(View.GONE);
                        hideInputManager();
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
