/*
 * Shows one forum comment with its replies and lets a logged-in user reply, delete, like or
 * dislike them. Loading fetches a JSON array whose first element fills the header views and whose
 * "sub" array fills two parallel lists, replies and likes, which the expandable adapter reads
 * directly. Replying goes through either the inline input box or a CommentDialog; both end in
 * postComment, which reads the target ids stored earlier in parentId, dynamicId and
 * dynamicMemberId and reloads the list on success. Votes update the matching Fourmss in place,
 * deletes remove the matching index from both lists, and the radio group switches between the hot
 * and the plain reply endpoint.
 */
package com.cyrevik.app.ui.forum;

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
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentExpandableAdapter;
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
 *  论坛详情评论
 */
public class ForumDeCommentActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        PageListScrollView.OnScrollToBottomListener{

    /**
     * Holds the activity itself so toasts, intents and the user cache can be reached from the
     * anonymous callbacks.
     */
    private Context context;
    private TextView countText;
    private RadioGroup radioGroup;
    private TextView nameText;
    private TextView contentText;
    private TextView timeText;
    private CircleImageView avatarView;
    private NestedExpandaleList expandableList;
    private EditText commentEdit;
    private Button sendButton;
    private RelativeLayout commentLayout;
    CommentDialog commentDialog;
    CommentDialog.OnCommentListener commentTextListener;
    /**
     * Comment id from the "id" intent extra; it is the last path segment of both load URLs and
     * becomes dynamicId when the comment button opens a top-level reply.
     */
    private String articleId;
    /**
     * Reply target fields: the reply listener copies them from the tapped reply, the comment
     * button sets dynamicId and parentId "0", and postComment sends them as pid, dynamic_id and
     * dynamic_member_id; they stay null until one of those paths runs.
     */
    private String parentId;
    private String dynamicId;
    private String dynamicMemberId;
    /** 评论列表 */
    protected List<JSONObject> replies = new ArrayList<JSONObject>();
    /** 点赞数集合  */
    protected List<Fourmss> likes = new ArrayList<>();
    /**
     * Read once in initView and used by load, vote and delete, while postComment reads the unionid
     * from the cache again on each post.
     */
    private String unionId;
    /**
     * Only ever set to 1 in this class, so every successful load clears both lists before adding
     * replies.
     */
    private int page = 1;
    /** 排序 */
    private String sortType = "0";
    /**
     * Built over the same replies and likes list objects, so edits to those lists appear after
     * notifyDataSetChanged; every add, remove and clear touches both lists together, so index i in
     * likes describes reply i in replies.
     */
    private CommentExpandableAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deforum_comment);
        context = this;
        articleId = getIntent().getStringExtra("id");
        // initView must follow setContentView because it looks up the views and starts the first
        // load.
        initView();

    }

    private void initView(){
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        // Dialog callback: non-empty text goes to postComment using whichever reply target the
        // reply listener stored just before opening the dialog.
        commentTextListener =  new CommentDialog.OnCommentListener() {

            @Override
            public void getText(String text) {
                if (!StringUtils.isEmpty(text)) {
                    postComment(text);
                } else {
                    showToast2("评论不能为空");
                }
            }
        };
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // rb1 is checked before the listener is attached, so no onCheckedChanged fires here; the
        // hot sort starts selected and the only initial load is the call at the end of initView.
        radioGroup.check(R.id.rb1);
        radioGroup.setOnCheckedChangeListener(this);
        countText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tvContent);
        nameText = (TextView) findViewById(R.id.tvUserName);
        timeText = (TextView) findViewById(R.id.tvTime);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);

        expandableList.setFocusable(false);
        commentAdapter = new CommentExpandableAdapter(replies, likes,
                replyListener, deleteListener, likeListener, unlikeListener);
        expandableList.setAdapter(commentAdapter);
        // A null group indicator removes the expand arrow from each group row.
        expandableList.setGroupIndicator(null);

        commentLayout = (RelativeLayout) findViewById(R.id.re_conment);
        commentEdit = (EditText) findViewById(R.id.etComment);
        sendButton = (Button) findViewById(R.id.btn_sendpinlun);
        sendButton.setOnClickListener(this);

        loadComments();
    }

    private void loadComments() {
        // The request and its handler are created on the UI thread, and the handler's callbacks
        // update views and the shared lists directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                RequestParams relp = new RequestParams();
                String url="";
                // sortType "0" (rb1) uses the hot-comment endpoint and any other value the plain
                // one; for example, articleId 42 with sort "1" requests .../hd-comment/42.
                if(sortType.equals("0")){
                    url= "https://api.forum.example/v1/hd-hot-comment/"+articleId;
                }else{
                    url= "https://api.forum.example/v1/hd-comment/"+articleId;
                }
                // unionid is added only for a logged-in user; EncryptUtils.encryptnew builds the
                // request URL from the endpoint and these params, and relp is sent as an empty
                // parameter set.
                if(CommonUtils.checkLogin(context)){
                    params.put("unionid",unionId);
                }

                HttpHelper.get(EncryptUtils.encryptnew(url, params), relp, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseString, Throwable throwable) {
                    }

                    // A failed load leaves the lists and views as they were.
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] responseString) {
                        String jsonString = new String(responseString);
                        try{
                            // Clearing happens before parsing, so a parse failure below leaves
                            // empty lists, which the catch then renders.
                            if (page == 1) {
                                replies.clear();
                                likes.clear();
                            }
                            JSONArray array = JSON.parseArray(jsonString);
                            // Element 0 is the parent comment: it fills the header, and its "sub"
                            // array holds the replies shown in the list.
                            JSONObject object = array.getJSONObject(0);
                            showHeader(object);
                            JSONArray arrays = object.getJSONArray("sub");
                            // With no replies the count reads "0条回复" and the adapter is redrawn so
                            // the cleared lists show as empty.
                            if(arrays == null || arrays.size() == 0 ){
                                countText.setText("0"+"条回复");
                                commentAdapter.notifyDataSetChanged();
                            }else{
                                addReplies(arrays);
                            }
                        }catch(Exception e){
                            // Any parse or type error is printed and the adapter redrawn with
                            // whatever the lists now hold.
                            e.printStackTrace();
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends each reply together with a Fourmss built from its id and vote fields, so both lists
     * grow by the same count, and expands group i so its children show. The header count is the
     * size of this batch: three replies give "3条回复".
     */
    private void addReplies(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            replies.add(object);
            Fourmss likesum = new Fourmss();
            likesum.setId(object.getIntValue("id"));
            likesum.setCais(object.getString("cais"));
            likesum.setZans(object.getString("zans"));
            likesum.setCai_users(object.getString("cai_users"));
            likesum.setZan_users(object.getString("zan_users"));
            likes.add(likesum);
            expandableList.expandGroup(i);
        }
        countText.setText(array.size()+"条回复");
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from content, member_name and time, and loads head_icon into the round
     * avatar view.
     */
    private void showHeader(JSONObject object) {
        contentText.setText(object.getString("content"));
        nameText.setText(object.getString("member_name"));
        timeText.setText(object.getString("time"));
        AppConfig.imageLoader.displayImage(object.getString("head_icon"),avatarView);//加载头像
    }

    /**
     * Posts a reply to the target stored in parentId, dynamicId and dynamicMemberId; the unionid
     * fetched from the cache is passed with the endpoint to EncryptUtils.encrypt to build the URL.
     */
    private void postComment(String content) {
        RequestParams params = new RequestParams();
        params.put("content",content);
        params.put("dynamic_id",dynamicId);
        params.put("dynamic_member_id",dynamicMemberId);
        params.put("pid",parentId);
        String unionid = UserInfoCache.getInstance(context).getUserInfo("unionid");
        String url="";
        url="https://api.forum.example/v1/dynamic-comment";
        HttpHelper.post(EncryptUtils.encrypt(url,unionid), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseString, Throwable throwable) {
                // A network failure only shows a toast; the typed text is kept because resetInput
                // is not called.
                ToastUtils.showShort(context, "服务器访问失败....");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseString) {
                String jsonString = new String(responseString);
                try {
                    JSONObject object = JSON.parseObject(jsonString);
                    // A response whose datas carries an "error" key takes the error branch and
                    // reads datas.error.
                    if(!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))){
                        // Success here is code 1, whereas vote and delete treat code 0 as success.
                        // On success the input box is cleared and hidden and the list reloaded so
                        // the new reply appears; other codes do nothing.
                        if(object.getIntValue("code")==1){
                            ToastUtils.showShort(context, "评论成功");
                            resetInput();
                            loadComments();
                        }
                    }else{
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }
                }catch(JSONException e){
                    // Malformed JSON is only printed; no message reaches the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /** 回复评论 */
    private CommentExpandableAdapter.ReplyClickListener replyListener = new CommentExpandableAdapter.ReplyClickListener() {
        // Logged-in users get the tapped reply's id, dynamic_id and dynamic_member_id copied into
        // the target fields before the dialog opens, so the dialog text is posted as a child of
        // that reply; others go to LoginActivity.
        @Override
        public void myOnClick(int position, View view) {
            if (CommonUtils.checkLogin(context)) {
                //是否登录  true已登录，false未登录
                parentId = replies.get(position).getString("id");
                dynamicId = replies.get(position).getString("dynamic_id");
                dynamicMemberId = replies.get(position).getString("dynamic_member_id");
                commentDialog = new CommentDialog(ForumDeCommentActivity.this, commentTextListener);
                commentDialog.show();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /**
     * Clears and hides the inline input box and dismisses the keyboard; called after a successful
     * post or delete.
     */
    private void resetInput() {
        commentEdit.setText("");
        commentEdit.clearFocus();
        commentLayout.setVisibility(View.GONE);//评论输入框消失
        hideInputManager();
    }

    /** 删除评论 */
    private CommentExpandableAdapter.DeleteClickListener deleteListener = new  CommentExpandableAdapter.DeleteClickListener() {
        @Override
        public void delOnClick(int position, View view) {
            // Logged-in users delete the tapped reply by its id; others are sent to LoginActivity.
            if (CommonUtils.checkLogin(context)) {
                //是否登录  true已登录，false未登录
                delete(replies.get(position).getString("id"), position);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };
    /** 给好评添加点击事件 */
    private CommentExpandableAdapter.LikeClickListener likeListener = new CommentExpandableAdapter.LikeClickListener() {
        @Override
        public void likeOnClick(int position, View view) {
            // Passes the Fourmss at the same position as the reply, which depends on the two lists
            // staying aligned; "0" selects a like.
            if (CommonUtils.checkLogin(context)) {
                //是否登录  true已登录，false未登录
                voteComment(likes.get(position), replies.get(position).getString("id"), "0");
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /** 给差评添加点击事件 */
    private CommentExpandableAdapter.DislikeClickListener unlikeListener = new CommentExpandableAdapter.DislikeClickListener() {
        @Override
        public void unlikeOnClick(int position, View view) {
            // "1" selects a dislike; otherwise this matches the like listener.
            if (CommonUtils.checkLogin(context)) {
                //是否登录  true已登录，false未登录
                voteComment(likes.get(position), replies.get(position).getString("id"), "1");
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }
        }
    };

    /** 点赞或点踩 */
    private void voteComment(final Fourmss likeSum, String replyId, final String mztype) {

        // mztype "0" calls the zan endpoint and any other value the cai endpoint, both with the
        // reply id as path segment and unionid in the params given to encryptnew.
        RequestParams params = new RequestParams();
        RequestParams relp = new RequestParams();
        String url="";
        if ("0".equals(mztype)){
            url= "https://api.forum.example/v1/dynamic-zan-comment/"+ replyId;
        }else{
            url= "https://api.forum.example/v1/dynamic-cai-comment/"+ replyId;
        }
        params.put("unionid",unionId);
        HttpHelper.get(EncryptUtils.encryptnew(url, params), relp, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseString, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseString) {
                String jsonString = new String(responseString);
                try {
                    JSONObject object = JSON.parseObject(jsonString);
                    // Any occurrence of the text "error" anywhere in the body sends the response
                    // to the branch that reads datas.error.
                    if (!jsonString.contains("error")) {
                        int mzResult = object.getIntValue("code");
                        // Code 0 counts the vote locally: the count string is parsed and
                        // increased, e.g. zans "4" becomes "5", and the user list is replaced by
                        // the current user's fxid alone. A non-numeric count throws, is caught
                        // below and skips the redraw.
                        if (mzResult == 0){
                            if ("0".equals(mztype)) {
                                likeSum.setZans(String.valueOf(Integer.valueOf(likeSum.getZans()) + 1));
                                likeSum.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                                ToastUtils.showShort(context,"点赞成功");
                            } else {
                                likeSum.setCais(String.valueOf(Integer.valueOf(likeSum.getCais()) + 1));
                                likeSum.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                                ToastUtils.showShort(context,"点踩成功");
                            }
                        }else if(mzResult == -1){
                            if ("0".equals(mztype)){
                                ToastUtils.showShort(context,"已经赞过了");
                            }else{
                                ToastUtils.showShort(context,"已经踩过了");
                            }
                        }
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Switching tabs resets page and sortType ("0" hot for rb1, "1" plain for rb2) and reloads;
     * other ids are ignored.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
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

    /**
     * 删除评论动态
     */
    private void delete(final String id, final int pos) {
        // Success is code 0; when datas carries an error, that message is shown instead and the
        // lists are left alone.
        RequestParams params = new RequestParams();
        RequestParams relp = new RequestParams();
        String url="";
         url= "https://api.forum.example/v1/dynamic-del-comment/"+id;
        params.put("unionid",unionId);
        HttpHelper.get(EncryptUtils.encryptnew(url, params), relp, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseString, Throwable throwable) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseString) {
                String jsonString = new String(responseString);
                try {
                    JSONObject object = JSON.parseObject(jsonString);
                    if (!(object.get("datas") instanceof JSONObject && object.getJSONObject("datas").containsKey("error"))) {
                        if (object.getIntValue("code") == 0) {
                            ToastUtils.showShort(context, "删除评论成功");
                            resetInput();
                            // The same index is removed from both lists to keep them aligned. The
                            // index is looked up by the deleted reply's id at response time.
                            int index = -1;
                            for (int k = 0; k < replies.size(); k++) {
                                if (id.equals(replies.get(k).getString("id"))) {
                                    index = k;
                                    break;
                                }
                            }
                            if (index >= 0) {
                                replies.remove(index);
                                likes.remove(index);
                            }
                            // The redraw runs even when the id is no longer in the list, e.g.
                            // after a reload replaced the lists.
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 收回软键盘
     */
    public void hideInputManager() {
        // The keyboard is first shown with SHOW_FORCED and then hidden through commentEdit's
        // window token; any exception is logged and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 弹出软键盘
     */
    public void showInputManager() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 requests the keyboard for commentEdit without forcing it; errors are logged
            // and ignored.
            imm.showSoftInput(commentEdit, 0);
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * The scroll-to-bottom callback does nothing, so reaching the bottom requests no further
     * replies.
     */
    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // 滑动scrollView到底部
    }

    public void onClick(View view) {
        // Both buttons require login; a logged-out tap opens LoginActivity instead.
        if (CommonUtils.checkLogin(this)) {
            //是否登录 true已登录，false未登录
            switch (view.getId()) {
                case R.id.btnComment:
                    // The comment button targets the article itself: dynamicId becomes the article
                    // id and parentId "0", while dynamicMemberId keeps whatever a previous reply
                    // tap stored.
                    dynamicId = articleId + "";
                    parentId = "0";
                    commentLayout.setVisibility(View.VISIBLE);//弹出评论输入框
                    break;
                case R.id.btn_sendpinlun:
                    // The send button posts the inline text only when it is non-empty.
                    if (!StringUtils.isEmpty(commentEdit.getText())) {
                        postComment(commentEdit.getText().toString());//点击发送评论之后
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
    protected void onDestroy() {
        super.onDestroy();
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key on release finishes the activity directly; other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
