/*
 * Shows the comments on one article, taken from the intent extra "articleId", with pull-to-refresh
 * and paging. It lets the user post a comment, reply to one, delete one or report one. Each
 * network action goes through HttpHelper, and the JSON response is read with fastjson from a
 * "datas" object. Rows are parsed into the shared forumList, which the CommentAdapter is built on
 * and handed again by setNewData. pageNumber steers loadComments (page 1 replaces the rows, later
 * pages append), and replyToId makes the send button choose between a reply and a new comment.
 * Reporting is a chain of confirmReport, then showReportTypes, then submitReport, linked through
 * reportTypes.
 */
package com.cyrevik.app.ui.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentAdapter;
import com.cyrevik.app.domain.DescribedItem;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.User;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 交流评论页面
 */
public class ForumCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener{
    private EditText commentInput;
    private Button sendButton;
    /**
     * Parsed rows for the adapter: cleared when page 1 loads and appended to by later pages.
     */
    private List<Forum> forumList = new ArrayList<>();
    private BaseQuickAdapter adapter;
    /**
     * Article whose comments are shown, sent as "id" by the list, comment and reply requests; it
     * is 0 when the intent has no such extra.
     */
    private int articleId;
    private RelativeLayout replyBox;
    private TextView replyHintText,cancelText;
    /**
     * Set to this activity in onCreate before initViews and loadComments, which both use it for
     * toasts, dialogs, intents and UserInfoCache.
     */
    private Context context;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set to the number of held rows after each parse.
     */
    private int commentTotal = 0;
    /**
     * Page sent with the list request, starting at 1; page 1 replaces forumList and higher pages
     * append to it.
     */
    private int pageNumber = 1;
    /**
     * Id of the comment being replied to; 0 means the send button posts a new top-level comment
     * instead of a reply.
     */
    private int replyToId = 0;
    /**
     * Report categories from the last fetch, in the same order as the dialog's titles, so a tapped
     * position picks the matching type.
     */
    private List<DescribedItem> reportTypes = new ArrayList<>();


    /**
     * 隐藏软键盘
     */
    public void hideInputManager() {
        // If no view has focus, getCurrentFocus returns null and the chained call throws; the
        // catch only logs it, so this may be called when no keyboard is open.
        try {
            ((InputMethodManager) this.context
                    .getSystemService(this.context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(((Activity) this.context)
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!",
                    e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_comment);
        articleId = getIntent().getIntExtra("articleId",0);
        context = this;
        // Views and the adapter must exist before loadComments, because its callback writes to
        // adapter and refreshLayout.
        initViews();
        loadComments();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off while a page is pending so a refresh can't reset pageNumber
        // mid-load; it is turned back on when the delayed task runs.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer than 20 rows in total ends paging: with 12 rows loadMoreEnd is called,
                // while with 20 pageNumber becomes 2 and page 2 is requested. Only the total count
                // is checked, not the size of the last page.
                if (adapter.getData().size() < 20) {
                    adapter.loadMoreEnd(true);
                } else {
                    pageNumber ++;
                    loadComments();
                    // Called as soon as the request starts, not when its response arrives; an
                    // empty later page is ended by loadMoreEnd in loadComments' callback.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }

        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is off during a refresh so a page request can't interleave; after one second
        // the list restarts from page 1.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber = 1;
                loadComments();
                // The spinner is cleared once the request starts; parseComments clears it again
                // when rows arrive.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // createAdapter also stores the adapter in the field, so both assignments hold the same
        // instance.
        adapter = createAdapter();
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        // Any touch on the list drops a pending reply and clears the typed text; returning false
        // still lets the list scroll and take item clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetReplyState();
                return false;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row is read from the adapter's data at the tapped position.
                final Forum item = (Forum) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.ivAvatar:
                    case R.id.tvUserName:
                        startActivity(new Intent(context,ForumProfileActivity.class).putExtra("userId",item.getUserId()));
                        break;
                    case R.id.layout://举报
                        confirmReport(item.getCommentId());
                        break;
                    case R.id.tvReply://回复
                        // Storing the target id makes the send button call sendReply until
                        // resetReplyState sets it back to 0.
                        replyToId = item.getCommentId();
                        replyHintText.setText("正在回复  " + item.getUserName());
                        commentInput.setHint("回复...");
                        commentInput.requestFocus();
                        if (!replyBox.isShown()) {
                            replyBox.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.tvDelete://删除评论
                        delete(item.getCommentId(),position);
                        break;
                    case R.id.tvLookReply://查看回复
                        startActivity(new Intent(context,ForumCommentListActivity.class).putExtra("commentId",item.getCommentId()).putExtra("articleId",articleId));
                        break;
                    default:
                        break;
                }
            }
        });
        // These views are found after the listeners are set, but the listeners only run on later
        // user input, by which time the fields are filled.
        replyBox = (RelativeLayout) findViewById(R.id.reReply);
        replyHintText = (TextView) findViewById(R.id.tvReplyTemp);
        cancelText = (TextView) findViewById(R.id.tvCancel);
        commentInput = (EditText) findViewById(R.id.etComment);
        commentInput.requestFocus();
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a toast and sends nothing; isEmpty checks length only, so text
                // of spaces is sent.
                if(!TextUtils.isEmpty(commentInput.getText())){
                    if(replyToId != 0){
                        sendReply();
                    }else {
                        sendComment();
                    }
                }else {
                    Toast.makeText(context,"评论或回复不可为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetReplyState();
            }
        });
    }

    //重置回复状态
    private void resetReplyState(){
        // Used by the cancel text, by any touch on the list and after a successful send; it leaves
        // the input ready for a new top-level comment.
        if (replyBox.isShown()) {
            replyBox.setVisibility(View.GONE);
        }
        replyToId = 0;
        replyHintText.setText("");
        commentInput.setText("");
        commentInput.setHint("写下你的评论");
        commentInput.clearFocus();
        hideInputManager();
    }

    /********************
     * 回复评论
     */
    private void sendReply() {
        // Posts the input as a reply: "pid" carries the target comment id, "id" the article and
        // "key" the value stored under "key" in UserInfoCache.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", articleId);
        params.put("content",commentInput.getText().toString());
        params.put("pid",replyToId);
        HttpHelper.post("https://api.example/v1/dynamic-comment",params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // A response whose datas carries an "error" key goes to the error branch,
                    // which reads datas.error.
                    if (!jsonObject.getJSONObject("datas").containsKey("error")) {
                        // Only an is_success of 1 counts; any other value, or a missing field,
                        // which fastjson's getIntValue reads as 0, shows the failure toast.
                        boolean isSuccess = jsonObject.getJSONObject("datas").getIntValue("is_success") == 1;
                        if(isSuccess){
                            ToastUtils.showShort(context,"回复评论成功");
                            resetReplyState();
                            // After a successful reply the list reloads from page 1, and a local
                            // broadcast on the forum action carries comeWith set to true.
                            pageNumber = 1;
                            loadComments();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum").putExtra("comeWith",true));
                        }else {
                            ToastUtils.showShort(context,"回复评论失败");
                        }
                    }else {
                        ToastUtils.showShort(context,jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    // A parse error only prints a stack trace; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context,"服务器访问失败....");
            }
        });
    }

    /********************
     * 删除评论
     */
    private void delete(final int commentId,final int position) {
        // The position argument is not used for removal; on success the row is found again by
        // comment id.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", commentId);
        HttpHelper.post("https://web.example/xfapi/index.php?act=dynamic_comment&op=delete",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // The error branch is chosen by searching the raw response text for the word
                    // "error", unlike sendReply, which checks for the key inside datas.
                    if (!result.contains("error")) {
                        boolean isSuccess = jsonObject.getJSONObject("datas").getIntValue("is_success") == 1;
                        if(isSuccess){
                            ToastUtils.showShort(context,"删除成功");
                            // The row is removed only after the server confirms, looked up by the
                            // deleted comment's id at that time.
                            for (int k = 0; k < forumList.size(); k++) {
                                if (forumList.get(k).getCommentId() == commentId) {
                                    adapter.remove(k);
                                    break;
                                }
                            }
                            // Sent only after a confirmed delete, with the same action and extra
                            // as after posting.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum").putExtra("comeWith",true));
                        }else {
                            ToastUtils.showShort(context,"删除失败");
                        }
                    }else {
                        ToastUtils.showShort(context,jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure on delete shows no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /********************
     * 发送评论信息
     */
    private void sendComment() {
        // Same flow as sendReply but without "pid", so the server gets a new top-level comment on
        // the article.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", articleId);
        params.put("content",commentInput.getText().toString());
        HttpHelper.post("https://web.example/xfapi/index.php?act=dynamic_comment&op=add",params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        boolean isSuccess = jsonObject.getJSONObject("datas").getIntValue("is_success") == 1;
                        if(isSuccess){
                            ToastUtils.showShort(context,"评论发布成功");
                            // Resetting first clears the input, then page 1 is reloaded so the new
                            // comment shows up.
                            resetReplyState();
                            pageNumber = 1;
                            loadComments();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum").putExtra("comeWith",true));
                        }else {
                            ToastUtils.showShort(context,"评论发布失败");
                        }
                    }else {
                        ToastUtils.showShort(context,jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context,"服务器访问失败....");
            }
        });
    }

    /********************
     * 加载评论列表
     */
    private void loadComments() {
        // Requests page pageNumber of this article's comments with the user's key.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", articleId);
        params.put("page",pageNumber);
        HttpHelper.get("https://web.example/xfapi/index.php?act=dynamic_comment&op=list",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    // datas is read before the error check because the error branch takes its
                    // message from it. A response without datas makes this null, and the check
                    // below then throws.
                    JSONObject datas = JSON.parseObject(result).getJSONObject("datas");
                    if (!datas.containsKey("error")) {
                        JSONArray data = datas.getJSONArray("data");
                        // An empty or missing data array: on page 1 the list is emptied and shown
                        // empty, on later pages paging ends through loadMoreEnd(false).
                        if(data == null || data.size() == 0){
                            if(pageNumber == 1){
                                forumList.clear();
                                adapter.setNewData(forumList);
                            }else {
                                adapter.loadMoreEnd(false);
                            }
                        }else {
                            // Page 1 replaces the rows: after a refresh with 20 old rows and 5
                            // returned, 5 remain. Later pages are appended to forumList and the
                            // adapter is told its data changed.
                            if(pageNumber == 1) {
                                forumList.clear();
                                parseComments(data);
                                adapter.setNewData(forumList);
                            }else {
                                parseComments(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        ToastUtils.showShort(context,datas.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure while listing shows no message and leaves the rows as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Turns each JSON row into a Forum and appends it to forumList. dynamic_id becomes the id, pid
     * the parent comment id, and is_have_reply of 1 sets hasReply.
     */
    private void parseComments(JSONArray data){
        for (int i = 0 ; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            Forum forum = new Forum();
            forum.setId(item.getIntValue("dynamic_id"));
            forum.setCommentId(item.getIntValue("id")); //评论id
            forum.setUserAvatar(item.getString("member_avatar"));	//用户头像
            forum.setUserId(item.getIntValue("member_id"));
            forum.setUserName(item.getString("member_name"));
            forum.setTime(item.getLongValue("create_time"));
            forum.setContent(item.getString("content"));
            forum.setCommentPid(item.getIntValue("pid"));
            forum.setHasReply(item.getIntValue("is_have_reply")==1);
            // reply_content, when present, becomes the replied-to user; rows without it never call
            // setReplyUser.
            if (item.containsKey("reply_content")) {
                JSONObject replyContent = item.getJSONObject("reply_content");
                User user = new User();
                user.setUserId(replyContent.getLongValue("member_id"));
                user.setUsername(replyContent.getString("member_name"));
                user.setAvatar(replyContent.getString("member_avatar"));
                forum.setReplyUser(user);
            }
            forumList.add(forum);
        }
        commentTotal = forumList.size();
        // Stops the refresh spinner once rows are parsed, whichever request loaded them.
        refreshLayout.setRefreshing(false);
    }

    private BaseQuickAdapter createAdapter() {
        // Assigns the field as well as returning it; the adapter is built on forumList.
        return adapter = new CommentAdapter(forumList);
    }

    /********************
     * 显示举报提示
     */
    private void confirmReport(final int commentId) {
        // First step of a report: confirming fetches the report types, and cancelling only closes
        // the dialog.
        new android.support.v7.app.AlertDialog.Builder(context).setIcon(R.drawable.app_logo).setTitle("举报").setMessage("确定要举报此条评论或回复吗？")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showReportTypes(commentId);
                    }
                }).create().show();
    }

    private void showReportTypes(final int commentId) {
        // Cleared before the fetch so its indexes line up with the titles built from this response
        // only.
        reportTypes.clear();
        HttpHelper.get("https://web.example/xfapi/index.php?act=dynamic_comment_report&op=index",new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        // Here datas is an array of objects with "type" and "title"; each title
                        // becomes one dialog item at the same index as its entry in reportTypes.
                        JSONArray datas = jsonObject.getJSONArray("datas");
                        String[] reportList = new String[datas.size()];
                        for(int i = 0 ;i < datas.size(); i++) {
                            JSONObject jsonObject1 = datas.getJSONObject(i);
                            DescribedItem item = new DescribedItem();
                            item.setId(jsonObject1.getString("type"));
                            item.setTitle(jsonObject1.getString("title"));
                            reportList[i] = item.getTitle();
                            reportTypes.add(item);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.app_logo)
                                .setTitle("举报").setItems(reportList, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int position) {
                                        // The tapped index is passed on and mapped to a report
                                        // type through reportTypes in submitReport.
                                        submitReport(commentId,position);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else {
                        ToastUtils.showShort(context,jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context,"服务器访问失败...");
            }
        });
    }

    /********************
     * 提交举报信息
     */
    private void submitReport(final int commentId, final int position) {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", commentId);
        // With no fetched types, only "key" and "id" are sent; otherwise the chosen type's id and
        // title go as "type" and "content".
        if(reportTypes != null && reportTypes.size()>0){
            params.put("type", reportTypes.get(position).getId());
            params.put("content", reportTypes.get(position).getTitle());
        }
        HttpHelper.post("https://web.example/xfapi/index.php?act=dynamic_comment_report&op=report",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        // Only an is_success of 1 counts as a successful report; anything else
                        // shows the failure toast.
                        if(datas.getIntValue("is_success") == 1){
                            ToastUtils.showShort(context,"举报成功");
                        }else {
                            ToastUtils.showShort(context,"举报失败");
                        }
                    }else {
                        ToastUtils.showShort(context,jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context,"服务器访问失败...");
            }
        });
    }
}
