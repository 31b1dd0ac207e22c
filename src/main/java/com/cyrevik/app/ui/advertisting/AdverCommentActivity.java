/*
 * Shows one comment with its replies and lets a logged-in user reply, like, dislike or delete
 * those replies. onCreate reads the info id from the intent, and initViews wires up the views and
 * adapter and then calls loadComments. loadComments fetches the thread in hot or plain order, as
 * picked by the radio group, and fills the header through bindParentComment and the reply list
 * through bindSubComments. The adapter's click callbacks lead to voteComment, delete or a
 * CommentDialog, and the dialog's text goes to postComment; a successful post reloads the thread.
 * The lists commentJsons and comments are given to the adapter at construction and changed in
 * place, each change followed by notifyDataSetChanged.
 */
package com.cyrevik.app.ui.advertisting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ForumCommentAdapter;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.edite.CommentDialog;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own click, radio-group and scroll-to-bottom listener; the scroll-to-bottom callback
 * has an empty body.
 */
public class AdverCommentActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PageListScrollView.OnScrollToBottomListener {

    private NestedExpandaleList expandableList;
    private TextView titleView;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;

    private EditText commentEdit;
    private RelativeLayout commentLayout;
    private Button sendButton;



    /**
     * Parent id sent by the next postComment: taken from the tapped reply in replyListener, or set
     * to "0" by the btnComment click; it is null until one of those runs.
     */
    private String parentId;
    /**
     * Read in initViews and again in onResume, so a login done in LoginActivity is picked up on
     * return; postComment, delete and loadComments use this copy, while voteComment reads the
     * cache directly.
     */
    private String unionId;
    /**
     * Comes from the launching intent's "id" extra; it is the thread id in the loadComments URL
     * and the info_id field in postComment.
     */
    private String infoId;
    /**
     * Sent as info_member_id by postComment; only replyListener sets it, so a post after
     * btnComment reuses the last value.
     */
    private String replyMemberId;
    private Context context;
    private RadioGroup radioGroup;
    /**
     * "0" makes loadComments call the hot-reply endpoint and any other value the plain reply
     * endpoint; onCheckedChanged sets it.
     */
    private String sortType = "0";

    private ForumCommentAdapter adapter;

    /**
     * Nothing in this class sets it to anything but 1, so every successful load clears both lists
     * before binding, which replaces the list instead of appending to it.
     */
    private int page = 1;

    /**
     * These two lists run in parallel: entry i of commentJsons is the raw JSON behind entry i of
     * comments. bindSubComments adds to both, delete removes from both and loadComments clears
     * both; the like and unlike listeners read the id from one and the count from the other at the
     * same position.
     */
    protected List<JSONObject> commentJsons = new ArrayList<>();
    protected List<Fourmss> comments = new ArrayList<>();
    CommentDialog commentDialog;
    CommentDialog.OnCommentListener commentTextListener;
    /**
     * Stores the tapped reply as the parent and its info_member_id as the recipient before the
     * dialog opens, because postComment reads those fields once the dialog returns text.
     */
    private ForumCommentAdapter.ReplyClickListener replyListener = new ForumCommentAdapter.ReplyClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            if (CommonUtils.checkLogin(context)) {
                parentId = comments.get(position).getId() + "";
                replyMemberId = comments.get(position).getInfo_member_id();
                commentDialog = new CommentDialog(AdverCommentActivity.this, commentTextListener);
                commentDialog.show();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };
    /**
     * Passes the position along with the id so the success callback can remove the same index from
     * both lists.
     */
    private ForumCommentAdapter.DeleteClickListener deleteListener = new ForumCommentAdapter.DeleteClickListener() {
        @Override
        public void delOnClick(int position, View v) {
            if (CommonUtils.checkLogin(AdverCommentActivity.this)) {
                delete(comments.get(position).getId() + "", position);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };
    /**
     * "0" makes voteComment call the like endpoint and raise zans by one.
     */
    private ForumCommentAdapter.LikeClickListener likeListener = new ForumCommentAdapter.LikeClickListener() {
        @Override
        public void likeOnClick(int position, View view) {
            if (CommonUtils.checkLogin(AdverCommentActivity.this)) {
                voteComment(comments.get(position), comments.get(position).getId() + "", "0", commentJsons.get(position).getString("zans"));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };
    /**
     * "1" makes voteComment call the dislike endpoint and raise cais by one.
     */
    private ForumCommentAdapter.UnlikeClickListener unlikeListener = new ForumCommentAdapter.UnlikeClickListener() {
        @Override
        public void unlikeOnClick(int position, View view) {
            if (CommonUtils.checkLogin(AdverCommentActivity.this)) {
                voteComment(comments.get(position), comments.get(position).getId() + "", "1", commentJsons.get(position).getString("cais"));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deforum_comment);
        context = this;
        // Read before initViews, because initViews ends with loadComments, which builds its URL
        // from infoId.
        infoId = getIntent().getStringExtra("id");
        initViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key; any other key falls through to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:


                finish();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

    }


    //显示键盘
    public void showInputManager() {
        // Any failure while getting or using the input method manager is logged and ignored.
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(commentEdit, 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * Adds each reply object to commentJsons and adds a matching Fourmss, built from the id, pid,
     * info_member_id, count and user fields, to comments. It also expands group i so the reply
     * shows open. The title shows this array's size; three replies give "3条回复".
     */
    private void bindSubComments(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            commentJsons.add(json);
            Fourmss fc = new Fourmss();
            fc.setId(json.getIntValue("id"));
            fc.setPid(json.getString("pid"));
            fc.setInfo_member_id(json.getString("info_member_id"));
            fc.setCais(json.getString("cais"));
            fc.setZans(json.getString("zans"));
            fc.setCai_users(json.getString("cai_users"));
            fc.setZan_users(json.getString("zan_users"));
            comments.add(fc);
            expandableList.expandGroup(i);
        }
        titleView.setText(array.size() + "条回复");
        adapter.notifyDataSetChanged();
    }


    /**
     * Fills the header from the thread's first object: content, member_name and time as text, and
     * head_icon loaded into the avatar through the shared image loader.
     */
    private void bindParentComment(JSONObject json) {
        contentView.setText(json.getString("content"));
        userNameView.setText(json.getString("member_name"));
        timeView.setText(json.getString("time"));
        AppConfig.imageLoader.displayImage(json.getString("head_icon"), avatarView);
    }


    /**
     * isUp "0" picks the like endpoint and any other value the dislike endpoint. The URL is passed
     * through EncryptUtils.encrypt with the cached unionid before the GET is sent.
     */
    private void voteComment(final Fourmss fc, String id, final String isUp, String voteNumber) {
        RequestParams params = new RequestParams();
        String url;
        if ("0".equals(isUp)) {
            url = "https://wxapi.app-server.example/v1/detail-zan-comment/" + id;
        } else {
            url = "https://wxapi.app-server.example/v1/detail-cai-comment/" + id;
        }
        url = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(result);
                    // A response whose raw text contains "error" anywhere is treated as an error,
                    // and datas.error is shown instead of reading code.
                    if (!result.contains("error")) {
                        int code = json.getIntValue("code");
                        // With code 200 the local count goes up by one, so zans "4" becomes "5",
                        // and the user field is replaced with the current user's fxid, so the row
                        // updates without a reload. Code -1 only shows the already-voted message.
                        if (code == 200) {
                            if ("0".equals(isUp)) {
                                ToastUtils.showShort(context, "点赞成功");
                                fc.setZans(String.valueOf(Integer.valueOf(fc.getZans()) + 1));
                                fc.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            } else {
                                ToastUtils.showShort(context, "点踩成功");
                                fc.setCais(String.valueOf(Integer.valueOf(fc.getCais()) + 1));
                                fc.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            }
                        } else if (code == -1) {
                            if ("0".equals(isUp)) {
                                ToastUtils.showShort(context, "已经赞过了");
                            } else {
                                ToastUtils.showShort(context, "已经踩过了");
                            }
                        }
                        // Redraws the list for any code once the text has no "error" in it.
                        adapter.notifyDataSetChanged();
                    } else {
                        JSONObject error = json.getJSONObject("datas");
                        ToastUtils.showShort(context, error.getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initViews() {
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        // Built before the adapter and its listeners, because replyListener hands this listener to
        // each new CommentDialog.
        commentTextListener = new CommentDialog.OnCommentListener() {

            @Override
            public void getText(String text) {
                // Empty dialog text posts nothing and only shows a toast.
                if (!StringUtils.isEmpty(text)) {
                    postComment(text);
                } else {
                    showToast2("评论不能为空");
                }
            }
        };
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The default button is checked before the listener is attached, so this does not fire
        // onCheckedChanged and a second load; the one initial load is the loadComments call at the
        // end of this method.
        radioGroup.check(R.id.rb1);
        radioGroup.setOnCheckedChangeListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tvContent);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        timeView = (TextView) findViewById(R.id.tvTime);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);
        expandableList.setFocusable(false);
        // The adapter receives both lists and the four click listeners; every later change to the
        // lists goes through them.
        adapter = new ForumCommentAdapter(commentJsons, comments, replyListener, deleteListener, likeListener, unlikeListener);
        expandableList.setAdapter(adapter);
        expandableList.setGroupIndicator(null);

        commentLayout = (RelativeLayout)findViewById(R.id.re_conment);
        commentEdit = (EditText) findViewById(R.id.etComment);

        sendButton = (Button)findViewById(R.id.btn_sendpinlun);
        sendButton.setOnClickListener(this);
        loadComments();

    }

    private void loadComments() {
        // Runs inside runOnUiThread so the request setup and the adapter calls happen on the main
        // thread, whichever thread calls this method.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();   //参数
                // params carries unionid, added only when logged in, into EncryptUtils.encryptnew;
                // the empty param is what HttpHelper sends as request parameters.
                RequestParams param = new RequestParams();
                String url = "";
                if (sortType.equals("0")) {
                    url = "https://wxapi.app-server.example/v1/detail-reply-hot-comment/" + infoId;
                } else {
                    url = "https://wxapi.app-server.example/v1/detail-reply-comment/" + infoId;
                }
                if (CommonUtils.checkLogin(context)) {
                    params.put("unionid", unionId);
                }

                HttpHelper.get(EncryptUtils.encryptnew(url, params), param, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        try {
                            // Clearing happens before the code check, so a reply with a code other
                            // than 200 still leaves the list empty.
                            if (page == 1) {
                                commentJsons.clear();
                                comments.clear();
                                adapter.notifyDataSetChanged();
                            }
                            JSONObject jsonObject = JSON.parseObject(result);
                            int code = jsonObject.getIntValue("code");
                            if (code == 200) {

                                JSONArray array = jsonObject.getJSONArray("datas");
                                // Only the first element of datas is read: it fills the header,
                                // and its sub array holds the replies.
                                JSONObject object = array.getJSONObject(0);
                                bindParentComment(object);
                                JSONArray jarray = object.getJSONArray("sub");
                                // A missing or empty sub array shows "0条回复" and leaves the list as
                                // cleared above.
                                if (jarray != null && (jarray.size() != 0)) {
                                    bindSubComments(jarray);
                                } else {
                                    titleView.setText("0条回复");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }


    /**
     * Posts content under the current parentId, with replyMemberId as info_member_id and info_type
     * 1. EncryptUtils.encrypts processes the URL together with unionId.
     */
    private void postComment(String text) {
        RequestParams params = new RequestParams();
        String url = "https://wxapi.app-server.example/v1/detail-comment";
        url = EncryptUtils.encrypts(url, unionId);
        params.put("pid", parentId);
        params.put("info_id", infoId);
        params.put("info_type", 1);
        params.put("info_member_id", replyMemberId);
        params.put("content", text);
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        int code = json.getIntValue("code");
                        // On success the input row is reset and the whole thread is reloaded, so
                        // the new reply comes from server data instead of being inserted locally.
                        if (code == 200) {
                            ToastUtils.showShort(context, "评论成功");
                            resetCommentInput();
                            loadComments();
                        }
                    } else {
                        JSONObject error = json.getJSONObject("datas");
                        ToastUtils.showShort(context, error.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Empties and unfocuses the edit box, hides its row and dismisses the keyboard.
     */
    private void resetCommentInput() {
        commentEdit.setText("");
        commentEdit.clearFocus();
        commentLayout.setVisibility(View.GONE);
        hideInputManager();
    }

    /**
     * position is the index captured at click time; with code 200 that index is removed from both
     * lists.
     */
    private void delete(String id, final int position) {
        RequestParams params = new RequestParams();
        String url = "https://wxapi.app-server.example/v1/detail-del-comment/" + id;
        url = EncryptUtils.encrypt(url, unionId);
        HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = JSON.parseObject(result);
                    if (!result.contains("error")) {
                        int code = json.getIntValue("code");
                        if (code == 200) {
                            ToastUtils.showShort(context, "删除评论成功");
                            // An index that no longer exists, for example after a reload shrank
                            // the lists while the request was running, is caught here. The success
                            // toast still shows and the lists stay as they are.
                            try {
                                commentJsons.remove(position);
                                comments.remove(position);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        JSONObject error = json.getJSONObject("datas");
                        ToastUtils.showShort(context, error.getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */
    public void hideInputManager() {
        // Asks for the keyboard on commentEdit with SHOW_FORCED and then hides it through that
        // view's window token; errors are logged and skipped.
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            inputManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button sets page back to 1 and reloads with its own sortType: rb1 gives "0" (the
        // hot endpoint) and rb2 gives "1".
        switch (checkedId) {

            case R.id.rb1:
                page = 1;
                sortType = "0";
                loadComments();
                break;
            case R.id.rb2:
                page = 1;
                sortType = "1";
                loadComments();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click checks login first, and without a login the login screen opens. A send from
        // the edit box uses whatever parentId and replyMemberId were set last.
        if (CommonUtils.checkLogin(this)) {
            switch (v.getId()) {
                case R.id.btnComment:
                    // Sets parentId to "0" and shows the input row; replyMemberId keeps its
                    // earlier value.
                    parentId = "0";
                    commentLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_sendpinlun:
                    if (!StringUtils.isEmpty(commentEdit.getText())) {
                        postComment(commentEdit.getText().toString());
                    } else {
                        showToast2("评论不能为空");
                    }
                    break;
            }
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {

    }
}
