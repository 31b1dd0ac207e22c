/*
 * Shows the paged replies under one comment and lets the user post a comment or reply, delete an
 * entry, or report one. onCreate reads articleId and commentId from the Intent, builds the views,
 * then calls loadComments. loadComments either replaces or appends to the shared comments list
 * that backs the adapter, depending on whether page is 1. The replyToId field decides what the
 * send button does: non-zero posts a reply under that comment, zero posts a top-level comment, and
 * resetInput sets it back to zero. Reporting runs as a chain: showReportDialog confirms,
 * loadReportTypes fetches the types and shows a picker, then reportComment sends the choice.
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
import android.view.LayoutInflater;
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

public class ForumCommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{



    /**
     * Set to this activity in onCreate before anything else runs, because dialogs, toasts, network
     * callbacks and hideInputManager (which casts it to Activity) all use it.
     */
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    public RecyclerView commentList;
    /**
     * Backing list handed to the adapter in createAdapter. parseComments appends to it, and page-1
     * loads clear it first, so the adapter and this list must stay the same object.
     */
    private List<Forum> comments = new ArrayList<>();
    private BaseQuickAdapter adapter;
    private EditText commentInput;
    private Button sendButton;
    /**
     * Comes from the "articleId" Intent extra (0 when absent) and is sent as "id" when posting a
     * comment or reply.
     */
    private int articleId;
    private RelativeLayout replyLayout;
    private TextView replyHint;
    private TextView cancelText;
    /**
     * Comes from the "commentId" Intent extra (0 when absent). loadComments requests the reply
     * list for this id; the method parameters of the same name shadow it.
     */
    private int commentId;
    private int commentCount = 0;
    /**
     * 1-based page number sent to the server. Refresh and successful posts reset it to 1, and
     * onLoadMoreRequested increments it.
     */
    private int page = 1;
    /**
     * Zero means the input posts a top-level comment. Tapping a row's reply button sets it to that
     * row's commentId until resetInput clears it.
     */
    private int replyToId = 0;
    /**
     * Filled by loadReportTypes in the same order as the picker's items, so a picker index is also
     * an index into this list.
     */
    private List<DescribedItem> reportTypes = new ArrayList<>();

    /**
     * First step of reporting, a yes/no confirmation only. The positive button starts
     * loadReportTypes, which shows a second dialog once the types arrive.
     */
    private void showReportDialog(final int commentId) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setIcon(R.drawable.app_logo)
                .setTitle("举报")
                .setMessage("确定要举报此条评论或回复吗？")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //举报评论
                       loadReportTypes(commentId);

                    }
                })
                .create()
                .show();
    }

    /**
     * 举报评论
     * @param commentId
     * @param position
     */
    private void reportComment(int commentId,int position){
        // position is the index the user tapped in the report-type picker. It selects both the
        // type id and its title, which are sent as "type" and "content" next to the session key
        // and the comment id.
        RequestParams params = new RequestParams();
        params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id",commentId);
        // If no report types were loaded, the request is still sent, but without type or content.
        if (reportTypes != null && reportTypes.size() > 0) {
            params.put("type",reportTypes.get(position).getId());
            params.put("content",reportTypes.get(position).getTitle());
        }

        HttpHelper.post("https://shop.example/xfapi/index.php?act=dynamic_comment_report&op=report", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context,"服务器访问失败...");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before JSON parsing.
                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // The error branch is chosen by a substring test on the whole body, so "error"
                    // appearing anywhere in the text routes to datas.error instead of is_success.
                    if (!result.contains("error")) {

                        JSONObject datasObj = object.getJSONObject("datas");
                        // getIntValue yields 0 for a missing key, so a response without is_success
                        // is reported as a failure.
                        int isSucess = datasObj.getIntValue("is_success");

                        if (isSucess == 1) {
                            ToastUtils.showShort(context,"举报成功");
                        } else {
                            ToastUtils.showShort(context,"举报失败");
                        }

                    } else {
                        JSONObject datasObj = object.getJSONObject("datas");
                        String msg = datasObj.getString("error");
                        ToastUtils.showShort(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends one Forum per array element and never clears; loadComments clears the list first for
     * page 1. dynamic_id becomes the article id, id becomes the comment id, and pid the parent
     * comment id.
     */
    private void parseComments(JSONArray list){
        for (int i = 0 ;i < list.size();i++){
            JSONObject obj = list.getJSONObject(i);
            Forum d = new Forum();
            d.setId(obj.getIntValue("dynamic_id"));//动态id
            d.setCommentId(obj.getIntValue("id"));//评论id
            d.setUserAvatar(obj.getString("member_avatar"));
            d.setUserId(obj.getIntValue("member_id"));
            d.setUserName(obj.getString("member_name"));
            d.setTime(obj.getLongValue("create_time"));
            d.setContent(obj.getString("content"));
            d.setCommentPid(obj.getIntValue("pid"));// 评论回复ID
            // Only the value 1 counts as having replies; 0, a missing key or any other number give
            // false.
            d.setHasReply(obj.getIntValue("is_have_reply") == 1);
            // The replied-to user is attached only when the element carries a reply_content
            // object; otherwise replyUser is left unset.
            if (obj.containsKey("reply_content")) {
                JSONObject replyObj = obj.getJSONObject("reply_content");
                User user = new User();
                user.setUserId(replyObj.getLongValue("member_id"));
                user.setUsername(replyObj.getString("member_name"));
                user.setAvatar(replyObj.getString("member_avatar"));
                d.setReplyUser(user);
            }
            comments.add(d);
        }
        // Counts the whole list after appending, e.g. 20 rows from page 1 plus 15 from page 2
        // gives 35.
        commentCount = comments.size();
        // Stops the pull-to-refresh spinner once data has been applied.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The touch, item and send listeners registered here use replyLayout, replyHint and
     * commentInput, which are looked up further down. That works only because the listeners fire
     * on later user events, after this method has finished.
     */
    private void initViews(){
        commentList = (RecyclerView) findViewById(R.id.recyclerView);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        adapter = createAdapter();
        // The empty view is shown by the adapter whenever the comments list is empty, for example
        // after a page-1 load returns no rows.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.tvError);
        emptyText.setText("暂时无评论，写下评论抢沙发");
        adapter.setEmptyView(emptyView);
        // Binding load-more to the RecyclerView makes the adapter call onLoadMoreRequested when
        // the user scrolls to the last row.
        adapter.setOnLoadMoreListener(this, commentList);
        //初始化动画
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        adapter.setEnableLoadMore(true);
        commentList.setAdapter(adapter);
        // Any touch on the list closes an open reply bar and clears the input. Returning false
        // lets the list still scroll and handle clicks.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (replyLayout.isShown()){
                    replyLayout.setVisibility(View.GONE);
                    resetInput();
                    hideInputManager();
                }
                return false;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes adapter.getData(), which is the comments list, so it matches
                // parseComments' order.
                Forum forum = (Forum) adapter.getData().get(position);
                switch (view.getId()){
                    case R.id.tvReply:
                        // Sets the reply target to the tapped row's comment id; the send button
                        // then takes the postReply path.
                        replyToId = forum.getCommentId();
                        replyHint.setText("正在回复  "+forum.getUserName());
                        commentInput.setHint("回复...");
                        commentInput.requestFocus();
                        if (!replyLayout.isShown()){
                            replyLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.tvDelete:
                        // Only the comment id is used to find the row to remove once the server
                        // answers.
                        deleteComment(forum.getCommentId(),position);
                        break;
                    case R.id.layout:
                        showReportDialog(forum.getCommentId());
                        break;
                    case R.id.tvLookReply:
                        // Opens another instance of this activity, so the tapped comment's own
                        // replies load with its commentId and article id.
                        startActivity(new Intent(context, ForumCommentListActivity.class)
                        .putExtra("commentId", forum.getCommentId())
                        .putExtra("articleId", forum.getId()));
                        break;
                    case R.id.ivAvatar:
                    case R.id.tvUserName:
                        startActivity(new Intent(context,ForumProfileActivity.class)
                        .putExtra("userId",forum.getUserId()));
                        break;
                    default:
                        break;
                }
            }
        });
        replyLayout = (RelativeLayout) findViewById(R.id.reReply);
        replyHint = (TextView) findViewById(R.id.tvReplyTemp);
        cancelText = (TextView) findViewById(R.id.tvCancel);

        commentInput = (EditText) findViewById(R.id.etComment);
        commentInput.requestFocus();
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty only tests for zero length, so whitespace-only text is still sent.
                if (!TextUtils.isEmpty(commentInput.getText())) {
                    // The reply target picks the endpoint: non-zero goes to postReply with a pid,
                    // zero goes to postComment.
                    if (replyToId != 0){
                        postReply();
                    }else {
                        postComment();
                    }
                } else {
                    Toast.makeText(context, "评论或回复不可为空", Toast.LENGTH_SHORT).show();

                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.isShown()){
                    replyLayout.setVisibility(View.GONE);
                    resetInput();
                    hideInputManager();
                }
            }
        });
    }

    /**
     * Clears the cached types before the request, so the picker always reflects the latest
     * response. The commentId is captured for the picker callback.
     */
    private void loadReportTypes(final int commentId){

        reportTypes.clear();
        HttpHelper.get("https://shop.example/xfapi/index.php?act=dynamic_comment_report&op=index",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        ToastUtils.showShort(context,"服务器访问失败...");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        String result = new String(bytes);
                        try {
                            JSONObject object = JSON.parseObject(result);

                            if (!result.contains("error")) {

                                JSONArray array = object.getJSONArray("datas");
                                // Titles are collected into an array parallel to reportTypes, so
                                // item j in the dialog is reportTypes.get(j).
                                String[] strings = new String[array.size()];
                                for (int j=0 ; j<array.size(); j++) {
                                    JSONObject datasObj = array.getJSONObject(j);
                                    DescribedItem item = new DescribedItem();
                                    item.setId(datasObj.getString("type"));
                                    item.setTitle(datasObj.getString("title"));
                                    strings[j] = item.getTitle();
                                    reportTypes.add(item);
                                }
                                new AlertDialog.Builder(context)
                                        .setIcon(R.drawable.app_logo)
                                        .setTitle("举报")
                                        .setItems(strings, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // which is the tapped row index; tapping the third
                                                // type passes 2, and reportComment reads
                                                // reportTypes.get(2).
                                                reportComment(commentId,which);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();

                            } else {
                                JSONObject datasObj = object.getJSONObject("datas");
                                String msg = datasObj.getString("error");
                                ToastUtils.showShort(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * Returns the input to top-level comment mode: no reply target, empty text, the default hint
     * and no focus. Cancel, a touch on the list and successful posts all call it.
     */
    private void resetInput(){

        replyToId = 0;
        replyHint.setText("");
        commentInput.setText("");
        commentInput.setHint("写下你的评论");
        commentInput.clearFocus();
    }

    private void postReply() {

        // Same parameters as postComment plus pid, which ties the new entry to the comment being
        // replied to.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", articleId);
        params.put("content", commentInput.getText().toString());
        params.put("pid" ,replyToId);
        HttpHelper.post("https://api.example/v1/dynamic-comment", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    // Here the error branch depends on datas containing an "error" key, not on a
                    // substring search of the body.
                    if (!object.getJSONObject("datas").containsKey("error")) {

                        JSONObject datasObj = object.getJSONObject("datas");
                        boolean isSuccess = datasObj.getIntValue("is_success") == 1;

                        if (isSuccess) {
                            ToastUtils.showShort(context, "回复评论成功");
                            resetInput();
                            hideInputManager();
                            // Page is reset before reloading so loadComments replaces the list
                            // instead of appending, and the new reply appears in server order.
                            page = 1;
                            loadComments();
                            // Other screens listening for this local action are told the comment
                            // data changed; comeWith is always true here.
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum")
                                            .putExtra("comeWith",true));
                        } else {
                            ToastUtils.showShort(context, "回复评论失败");
                        }

                    } else {
                        JSONObject datasObj = object.getJSONObject("datas");
                        String msg = datasObj.getString("error");
                        ToastUtils.showShort(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 删除评论或回复
     */
    private void deleteComment(final int commentId,final int position){
        // Sends the session key and the comment id. On success the matching row is removed
        // locally, with no reload.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", commentId);
        HttpHelper.post("https://shop.example/xfapi/index.php?act=dynamic_comment&op=delete",
                params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context,"服务器访问失败....");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    if (!result.contains("error")) {

                        JSONObject datasObj = object.getJSONObject("datas");
                        boolean isSuccess = datasObj.getIntValue("is_success") == 1;

                        if (isSuccess) {
                            ToastUtils.showShort(context, "删除成功");
                            // The row removed is looked up by the deleted comment's id when the
                            // response arrives.
                            for (int k = 0; k < comments.size(); k++) {
                                if (comments.get(k).getCommentId() == commentId) {
                                    adapter.remove(k);
                                    // Stops at the first row with that id, so at most one row is
                                    // removed.
                                    break;
                                }
                            }

                            // Same local broadcast as after posting, so listeners can refresh
                            // their counts.
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum")
                                            .putExtra("comeWith",true));
                        } else {
                            ToastUtils.showShort(context, "删除失败");
                        }

                    } else {
                        JSONObject datasObj = object.getJSONObject("datas");
                        String msg = datasObj.getString("error");
                        ToastUtils.showShort(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //发布评论
    private void postComment(){

        // A top-level comment carries no pid, unlike postReply.
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", articleId);
        params.put("content", commentInput.getText().toString());
        HttpHelper.post("https://shop.example/xfapi/index.php?act=dynamic_comment&op=add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String result = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(result);
                    if (!result.contains("error")) {

                        JSONObject datasObj = object.getJSONObject("datas");
                        boolean isSuccess = datasObj.getIntValue("is_success") == 1;

                        // After success the list is reloaded from page 1, so the new comment shows
                        // up without a manual refresh.
                        if (isSuccess) {
                            ToastUtils.showShort(context, "评论发布成功");
                            resetInput();
                            hideInputManager();
                            page = 1;
                            loadComments();
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.cyrevik.action.Receiver.Forum")
                                            .putExtra("comeWith",true));
                        } else {
                            ToastUtils.showShort(context, "评论发布失败");
                        }

                    } else {
                        JSONObject datasObj = object.getJSONObject("datas");
                        String msg = datasObj.getString("error");
                        ToastUtils.showShort(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void loadComments(){
        // Requests one page of replies for the field commentId. The response has four outcomes:
        // page 1 with rows replaces the list, a later page with rows appends, an empty page 1
        // clears the list so the empty view shows, and an empty later page ends load-more.
        RequestParams params = new RequestParams();
        params.put("key",UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id",commentId);
        params.put("page",page);
        HttpHelper.get("https://shop.example/xfapi/index.php?act=dynamic_comment&op=replyList",
                params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.showShort(context,"服务器访问失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String result = new String(bytes);

                try {
                    JSONObject object = JSON.parseObject(result);
                    JSONObject datasObj = object.getJSONObject("datas");

                    // The error branch is chosen when datas carries an "error" key.
                    if(!datasObj.containsKey("error")) {
                        JSONArray array = datasObj.getJSONArray("data");

                        // array is null when datas has no "data" key, and that is treated like an
                        // empty page.
                        if (array == null || array.size() == 0) {
                            if (page == 1){
                                comments.clear();
                                // Clearing and resetting the data on an empty first page makes the
                                // adapter show the empty view instead of stale rows.
                                adapter.setNewData(comments);
                            }else {
                                // No more pages exist, so load-more is ended here with false,
                                // while onLoadMoreRequested ends it with true.
                                adapter.loadMoreEnd(false);
                            }

                        } else {
                            if (page == 1){
                                comments.clear();
                                parseComments(array);
                                adapter.setNewData(comments);
                            }else {
                                parseComments(array);
                                // Appending directly to the shared list needs a full
                                // notifyDataSetChanged for the new rows to appear.
                                adapter.notifyDataSetChanged();
                            }

                        }
                    } else {
                        ToastUtils.showShort(context, datasObj.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a load-more is pending, so a refresh cannot reset page
        // mid-load; the delayed task turns it back on.
        refreshLayout.setEnabled(false);

        commentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The total row count decides the threshold: with 12 rows load-more ends, with 20
                // page 2 is requested, and with 35 (20+15) page 3 is still requested.
                if (adapter.getData().size() < 20) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadComments();
                    // Load-more is marked complete right after the request starts, before its
                    // response has arrived.
                    adapter.loadMoreComplete();
                }
                refreshLayout.setEnabled(true);
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during the refresh so a scroll to the end cannot increment
        // page while it is being reset.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadComments();
                // The spinner is stopped as soon as the request starts, and parseComments stops it
                // again when rows arrive.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        },1000);
    }

    private BaseQuickAdapter createAdapter(){
        // The adapter wraps the comments field itself, and the field adapter is assigned here as
        // well as returned.
        adapter = new CommentAdapter(comments);
        return adapter;
    }

    /**
     * Hides the soft keyboard using the currently focused view's window token. Any exception, such
     * as when no view has focus, is logged and ignored.
     */
    public void hideInputManager(){

        try {
            ((InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    ((Activity) context).getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!",e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be set before initViews, which uses it, and initViews must run before
        // loadComments, whose callbacks touch the adapter and refreshLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_coversation);
        context = this;
        articleId = getIntent().getIntExtra("articleId",0);
        commentId = getIntent().getIntExtra("commentId",0);
        initViews();
        loadComments();
    }
}
