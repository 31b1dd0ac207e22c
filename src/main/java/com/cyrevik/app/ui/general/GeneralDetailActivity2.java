/*
 * Shows the detail page for one post: author, HTML content, images, optional video, sharer
 * avatars, a like count, recommendations and a threaded comment list. onCreate reads the id and
 * info_type extras and binds views in initViews. It then starts three requests: share stats,
 * advert recommendations and comments. The share-stats request leads to loadDetail, and the advert
 * request leads to infoType recommendations. Callbacks fill lists the adapters already wrap, and
 * the detail reaches the views when message 5 on uiHandler runs bindDetail. Static layout fields
 * let the static change method hide or show the page chrome.
 */
package com.cyrevik.app.ui.general;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.CommentListAdapter;
import com.cyrevik.app.adapter.ImageGridAdapter;
import com.cyrevik.app.adapter.ReconDetAdapter;
import com.cyrevik.app.adapter.ShareAvatarAdapter;
import com.cyrevik.app.bean.ImgBean;
import com.cyrevik.app.bean.PushBean;
import com.cyrevik.app.domain.Fourmss;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.edite.CommentDialog;
import com.cyrevik.app.map.NestedExpandaleList;
import com.cyrevik.app.map.PageListScrollView;
import com.cyrevik.app.player.AcodePlayerGenDetailView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoveInfoActivity;
import com.cyrevik.app.ui.MoreFindActivity;
import com.cyrevik.app.ui.PicassoSampleActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.advertisting.AdverCommentActivity;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.forum.ForumWebActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.HtmlImageGetter;
import com.cyrevik.app.utils.ImageTagHandler;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ExpandGridView;
import com.cyrevik.app.widget.ShareDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.Header;

public class GeneralDetailActivity2 extends BaseActivity implements OnClickListener, RadioGroup.OnCheckedChangeListener, PageListScrollView.OnScrollToBottomListener {

    /**
     * Set to this activity in onCreate before any other call. It is used for toasts, intents, the
     * user cache and inflaters.
     */
    private Context context;

    /**
     * Post id taken from the "id" intent extra. It is sent with the detail, comment, like, report
     * and share requests.
     */
    private String infoId;

    /**
     * Taken from the "info_type" extra. It goes into the like, comment, report and share params,
     * and after the advert pass it selects the recommendation op ("4" local_general, "3"
     * second_hand).
     */
    private String infoType;

    /**
     * Null until loadDetail gets a 200 response. callPhone, the share entries and bindDetail read
     * it, so the share entries and callPhone check for null first.
     */
    private PushBean detailBean;

    private RelativeLayout imageLayout1;

    private SimpleDraweeView imageView1;

    private LinearLayout imageLayout2;

    private SimpleDraweeView centerImage1;

    private SimpleDraweeView centerImage2;

    /**
     * Grid used by bindDetail when the post has three or more images.
     */
    private ExpandGridView imageGrid;

    /**
     * Built over imageUrls in initViews, so notifying it after loadDetail has filled that list
     * shows the new urls.
     */
    private ImageGridAdapter imageAdapter;

    //----------------

    private ExpandGridView shareGrid;

    /**
     * Wraps shareAvatars. Message 4 refreshes it once avatars exist.
     */
    private ShareAvatarAdapter avatarAdapter;

    //----------------

    private LinearLayout linkLayout;

    private TextView linkText;

    private SimpleDraweeView linkImage;

    /**
     * Video player. onPause, onResume, onDestroy, onConfigurationChanged and onKeyDown forward to
     * it whenever it is bound.
     */
    private AcodePlayerGenDetailView playerView;

    /**
     * Static so change can reach it. initViews and bindChromeViews rebind it, and uiHandler
     * message 1 makes it visible.
     */
    private static RelativeLayout playerLayout;

    /**
     * Built by bindDetail only when the post has video content, before it sends message 1, which
     * hands this bean to readyPlayer.
     */
    PlayerBean playerBean;

    private CircleImageView avatarView;

    private TextView userNameText;

    private TextView topText;

    private TextView proNameText;

    private TextView classNameText;

    private TextView timeText;

    /**
     * Receives the post body as HTML, rendered through htmlImageGetter and htmlTagHandler.
     */
    private TextView contentText;

    private TextView shareText;

    /**
     * Shows the reader count and the promoter count built by bindDetail.
     */
    private TextView countText;

    /**
     * Shown only when at least 16 sharers came back; tapping it opens MoreFindActivity for this
     * post.
     */
    private TextView moreText;

    private HtmlImageGetter htmlImageGetter;

    private ImageTagHandler htmlTagHandler;

    /**
     * Used instead of the grid when the post has exactly one image, loaded with Glide.
     */
    private ImageView singleImage;

    private RecyclerView recyclerView;

    protected ReconDetAdapter recommendAdapter;

    /**
     * Static so change can toggle it. onDestroy compares it with this instance's own view to
     * decide whether to clear the statics.
     */
    private static LinearLayout bottomLayout;

    private static RelativeLayout titleLayout;

    private static RelativeLayout secondaryLayout;

    /**
     * Each group is expanded as its comment is appended, so every reply list shows without a tap.
     */
    private NestedExpandaleList commentList;

    /**
     * Tab rb1 selects hot comments (sortType "0") and rb2 selects sortType "1". Switching tabs
     * refetches from page 1.
     */
    private RadioGroup tabGroup;

    /**
     * Re-read in onResume, so postComment and delete use the current cached value even if it
     * changed while this screen was in the background.
     */
    private String unionId;

    /**
     * A new dialog is created for every top-level comment or reply. All of them report back
     * through commentCallback.
     */
    CommentDialog commentDialog;

    private static View divider1;

    private static View divider2;

    private static View divider3;

    /**
     * Scroll container; bindDetail and the recommendation loaders scroll it back to the top after
     * filling content.
     */
    private PageListScrollView scrollView;

    /**
     * Anchor for the more popup, which drops down below it.
     */
    private ImageView moreIcon;

    private static LinearLayout titleBarLayout;

    /**
     * Shows the class name once bindDetail has it.
     */
    private TextView titleText;

    private TextView zanCountText;

    private ImageView zanIcon;

    /**
     * Sent as info_member_id when replyMode is "0", that is, when commenting on the post itself.
     */
    private String memberId; // 当前登录用户的 fxid

    private String replyToId; // 被回复评论的 id

    private String replyToMemberId; // 被回复评论的 info_member_id

    /**
     * commentClickListener sets it to "1" and the btn_send handler sets it back to "0".
     * postComment reads it when the dialog returns text.
     */
    private String replyMode = "0"; // 0：回复主贴 1：回复评论

    /**
     * Makes message 1 call showLoading only the first time the player is prepared.
     */
    private boolean firstPlay = true;

    /**
     * Page size sent with the local_general and second_hand recommendation requests.
     */
    private int pageSize = 10;

    /**
     * fetchComments clears both comment lists before appending only when this is 1. It starts at
     * 1, and each tab change sets it back to 1.
     */
    private int pageNumber = 1;

    private boolean hasMore = true;

    private int defaultPageSize = 10;

    protected List<JSONObject> cachedJsonList = new ArrayList<JSONObject>();

    /**
     * Image urls for the post, filled by loadDetail with a logo url in place of blank entries. Its
     * size picks the image layout in bindDetail.
     */
    private List<String> imageUrls = new ArrayList<String>();

    /**
     * Kept in the same order as imageUrls. The whole list is passed to PicassoSampleActivity as a
     * Serializable extra, with the tapped index as "position".
     */
    private List<ImgBean> imageBeans = new ArrayList<ImgBean>();

    /**
     * Sharer avatar urls, capped at 16 by loadDetail.
     */
    private List<String> shareAvatars = new ArrayList<String>();

    /**
     * Recommendation rows: advert results first, then other entries up to a total of five.
     * recommendAdapter shows this list.
     */
    protected List<JSONObject> recommendList = new ArrayList<JSONObject>();

    private String sortType = "0"; // 评论排序规则（0热度 1时间）

    /**
     * Raw comment objects, kept index-aligned with commentBeans. Every comment listener uses one
     * adapter position to read both lists.
     */
    protected List<JSONObject> commentJsons = new ArrayList<JSONObject>();

    /**
     * Holds the id and vote fields of each comment. voteComment changes these beans in place so
     * the adapter can show new counts without a refetch.
     */
    protected List<Fourmss> commentBeans = new ArrayList<Fourmss>();

    /**
     * bindDetail sets it from is_zan, and toggleZan flips it after each successful request.
     */
    private boolean isLiked; // 尚未点赞时为 true，点击即发起点赞

    /**
     * Number of advert recommendations already in recommendList. appendRandomRecommendations fills
     * the list up to five from it; for example, 2 adverts leave room for 3.
     */
    private int recommendCount;

    /**
     * Created during activity construction, so its messages run on the main thread. Network
     * callbacks post here to touch views: 1 prepares the player, 2 calls zhunbei with the raw
     * video url, 3 loads infoType recommendations, 4 refreshes avatars, 5 binds the detail.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // bindDetail sends this after it builds playerBean. The player is paused before
                // readyPlayer so that preparing it again starts from a stopped state.
                case 1:
                    playerLayout.setVisibility(View.VISIBLE);
                    if (firstPlay) {
                        playerView.showLoading();
                        firstPlay = false;
                    }
                    playerView.pausePlayer();
                    playerView.readyPlayer(playerBean, context);

                    break;
                // loadDetail sends this as soon as video_content is non-empty, before bindDetail
                // runs. The url is therefore passed straight from detailBean.
                case 2:
                    playerView.zhunbei(detailBean.getVideo_content(), context);
                    break;
                case 3:
                    // The handler already runs on the main thread, so runOnUiThread runs the load
                    // at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadRecommendations(infoType);
                        }
                    });
                    break;
                case 4:
                    // When the post has no sharers, the avatar grid is left untouched.
                    if (shareAvatars != null && shareAvatars.size() != 0) {
                        avatarAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    bindDetail();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Fills recommendList up to five entries after the adverts. needCount is 5 minus
     * recommendCount. If the array holds no more than needCount entries, all of them are added;
     * otherwise needCount distinct random entries are picked. Example: 2 adverts and 10 results
     * give needCount 3 and three distinct indices in 0..9. With 5 or more adverts needCount is
     * zero or less: a non-empty array goes to the random branch, where neither loop runs, so
     * nothing is added.
     */
    private void appendRandomRecommendations(JSONArray array) {

        int needCount = 5 - recommendCount;

        if (array.size() <= needCount) {

            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                recommendList.add(object);
            }

        } else {

            Random random = new Random();

            List<Integer> newInts = new ArrayList<Integer>();

            // 随机取出 needCount 个不重复的下标
            while (newInts.size() < needCount) {
                // Each pass appends one random index and then rebuilds the list through a
                // LinkedHashSet. That drops a repeated index but keeps the order, so the list
                // grows only when a new index is drawn. The loop ends because array.size() exceeds
                // needCount, which guarantees enough distinct values.
                Set<Integer> newSet = new LinkedHashSet<Integer>();
                newInts.add(random.nextInt(array.size()));
                newSet.addAll(newInts);
                newInts.clear();
                newInts.addAll(newSet);
            }

            // Entries are taken in the order their indices were first drawn.
            for (int i = 0; i < needCount; i++) {
                int position = newInts.get(i);
                JSONObject object = array.getJSONObject(newInts.get(i));
                recommendList.add(object);
            }
        }

        // Refreshes the list and scrolls the page back to the top, because filling the list can
        // move the scroll position.
        recommendAdapter.notifyDataSetChanged();
        scrollView.scrollTo(0, 0);
    }

    /**
     * 推荐列表点击事件
     */
    private void bindRecommendClicks() {
        // The row's "type" is read as an int: 1 opens the advert detail, 3 opens the second-hand
        // detail and 4 opens another instance of this activity. Other types do nothing.
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<JSONObject> datas = adapter.getData();
                JSONObject dataItem = datas.get(position);

                final String type = dataItem.getString("type");
                if (dataItem.getIntValue("type") == 1) {
                    startActivity(new Intent(context, AdverDetailActivity2.class).putExtra("id", dataItem.getString("id")).putExtra("info_type", "1"));
                } else if (dataItem.getIntValue("type") == 3) {
                    startActivity(new Intent(context, SecondInfoActivity2.class).putExtra("id", dataItem.getString("id")).putExtra("info_type", "3"));
                } else if (dataItem.getIntValue("type") == 4) {
                    // Opening a type 4 row stacks another instance of this activity. That is why
                    // the shared static chrome fields are rebound in onResume and cleared in
                    // onDestroy only by their owner.
                    startActivity(new Intent(context, GeneralDetailActivity2.class).putExtra("id", dataItem.getString("id")).putExtra("info_type", "4"));
                }
            }
        });
    }

    /**
     * 点赞或点踩评论，type 为 0 时点赞，否则点踩
     */
    private void voteComment(final Fourmss cmt, String id, final String type, String count) {

        String url = "";

        if ("0".equals(type)) {
            url = "https://api.example/v1/detail-zan-comment/" + id;
        } else {
            url = "https://api.example/v1/detail-cai-comment/" + id;
        }

        RequestParams params = new RequestParams();
        HttpHelper.get(EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid")), params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(str);

                    if (!str.contains("error")) {
                        int code = object.getIntValue("code");

                        if (code == 200) {
                            if ("0".equals(type)) {
                                ToastUtils.showShort(context, "点赞成功");
                                // The counter is stored as a string, so it is parsed, incremented
                                // and written back; for example "4" becomes "5". A non-numeric
                                // value throws here, the outer catch takes it, and the adapter is
                                // not refreshed.
                                cmt.setZans(String.valueOf(Integer.valueOf(cmt.getZans()) + 1));
                                cmt.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            } else {
                                ToastUtils.showShort(context, "点踩成功");
                                cmt.setCais(String.valueOf(Integer.valueOf(cmt.getCais()) + 1));
                                cmt.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
                            }
                        } else if (code == -1) {
                            if ("0".equals(type)) {
                                ToastUtils.showShort(context, "已经赞过了");
                            } else {
                                ToastUtils.showShort(context, "已经踩过了");
                            }
                        }

                        commentAdapter.notifyDataSetChanged();

                    } else {
                        // Error bodies are expected to carry the message under datas.error. If
                        // that object is missing, the exception is caught below.
                        ToastUtils.showShort(context, object.getJSONObject("datas").getString("error"));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Built in initViews over commentJsons and commentBeans together with the four listeners
     * declared around it.
     */
    private CommentListAdapter commentAdapter;

    /**
     * 设置评论回调
     */

    CommentDialog.OnCommentListener commentCallback = new CommentDialog.OnCommentListener() {
        @Override
        public void getText(String text) {
            if (!StringUtils.isEmpty(text)) {
                postComment(text);
            } else {
                showToast2("评论不能为空");
            }
        }
    };

    /**
     * 回复评论
     */
    private CommentListAdapter.ReplyClickListener commentClickListener = new CommentListAdapter.ReplyClickListener() {
        @Override
        public void myOnClick(int position, View v) {

            if (CommonUtils.checkLogin(GeneralDetailActivity2.this)) {
                replyMode = "1";
                replyToId = commentJsons.get(position).getString("id");
                replyToMemberId = commentJsons.get(position).getString("info_member_id");
                commentDialog = new CommentDialog(GeneralDetailActivity2.this, commentCallback);
                commentDialog.show();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }

        }
    };

    /**
     * 删除评论
     */
    private CommentListAdapter.DeleteClickListener commentDeleteListener = new CommentListAdapter.DeleteClickListener() {
        @Override
        public void delOnClick(int position, View v) {

            if (CommonUtils.checkLogin(GeneralDetailActivity2.this)) {
                // The position is captured now and used after the server confirms, to remove the
                // same index from both lists.
                delete(commentJsons.get(position).getString("id"), position);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }

        }
    };

    /**
     * Sends a zan vote (type "0") for the comment at this position, reading the bean and the id
     * from the two aligned lists.
     */
    private CommentListAdapter.LikeClickListener commentLikeListener = new CommentListAdapter.LikeClickListener() {

        @Override
        public void likeOnClick(int position, View v) {

            if (CommonUtils.checkLogin(GeneralDetailActivity2.this)) {
                voteComment(commentBeans.get(position), commentJsons.get(position).getString("id"), "0", commentJsons.get(position).getString("zans"));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }

        }
    };

    /**
     * Same as the like listener but sends type "1", the cai vote.
     */
    private CommentListAdapter.UnlikeClickListener commentUnlikeListener = new CommentListAdapter.UnlikeClickListener() {
        @Override
        public void unlikeOnClick(int position, View v) {

            if (CommonUtils.checkLogin(GeneralDetailActivity2.this)) {
                voteComment(commentBeans.get(position), commentJsons.get(position).getString("id"), "1", commentJsons.get(position).getString("cais"));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }

        }
    };

    /**
     * Appends each comment object to commentJsons and builds a matching Fourmss with the id and
     * the vote counts and user fields. expandGroup uses the index within this batch. That equals
     * the absolute group position when the lists were cleared first, as they are when pageNumber
     * is 1. The current sortType is passed to the adapter before it refreshes.
     */
    private void appendComments(JSONArray commentArray) {
        for (int i = 0; i < commentArray.size(); i++) {
            JSONObject comObject = commentArray.getJSONObject(i);
            commentJsons.add(comObject);
            Fourmss m = new Fourmss();
            m.setId(comObject.getIntValue("id"));

            m.setCais(comObject.getString("cais"));
            m.setZans(comObject.getString("zans"));
            m.setCai_users(comObject.getString("cai_users"));
            m.setZan_users(comObject.getString("zan_users"));

            commentBeans.add(m);
            commentList.expandGroup(i);
        }

        commentAdapter.setSeclection(sortType);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every row and records the count in recommendCount for the later random fill. For type
     * "1" the caller resets the adapter data itself, so the refresh here is skipped.
     */
    private void appendRecommendations(JSONArray rArray, String type) {
        for (int i = 0; i < rArray.size(); i++) {
            JSONObject rObject = rArray.getJSONObject(i);
            recommendList.add(rObject);
        }
        recommendCount = rArray.size();

        if (!type.equals("1")) {
            recommendAdapter.notifyDataSetChanged();
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * 加载推荐
     */
    private void loadRecommendations(final String type) {

        RequestParams params = new RequestParams();

        if ("1".equals(type)) {
            params.put("op", "unitary_advert");
            params.put("adver_areapid", UserInfoCache.getInstance(context).getUserInfo("province"));
            params.put("adver_areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
            params.put("adver_areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
            params.put("isposition", 1);
            params.put("pagesize", 3);
        } else if ("4".equals(type)) {
            params.put("op", "local_general");
            params.put("pagesize", pageSize);
            params.put("id", infoId);
        } else if ("3".equals(type)) {
            params.put("op", "second_hand");
            params.put("pagesize", pageSize);
            params.put("id", infoId);
        }

        params.put("page", 1);

        params.toString();

        HttpHelper.get("https://web.example/xfapi/index.php?act=recommend", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed advert request sends message 3, which requests recommendations for
                // infoType.
                if ("1".equals(type)) {
                    uiHandler.sendEmptyMessage(3);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);

                try {
                    JSONObject object = JSON.parseObject(str);

                    int code = object.getIntValue("code");
                    if (code == 200) {
                        JSONArray datas = object.getJSONArray("datas");

                        // An empty advert result still moves on to the infoType pass. An empty
                        // second pass adds nothing.
                        if (datas == null || datas.size() == 0) {
                            if ("1".equals(type)) {

                                uiHandler.sendEmptyMessage(3);
                            }
                        } else {

                            if ("1".equals(type)) {
                                appendRecommendations(datas, "1");
                                // setNewData points the adapter at recommendList again before the
                                // second pass adds more rows to the same list.
                                recommendAdapter.setNewData(recommendList);
                                uiHandler.sendEmptyMessage(3);
                            } else {
                                appendRandomRecommendations(datas);
                            }

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Static, so it can be called without an instance reference. "1" hides the three dividers, the
     * title, secondary, bottom and title-bar layouts, "2" shows them again, and other values do
     * nothing. The fields must still be bound: onDestroy sets them to null when the owning
     * instance goes away.
     */
    public static void change(String measureSpec) {

        if ("1".equals(measureSpec)) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.GONE);
        } else if ("2".equals(measureSpec)) {
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取评论，sortType 为 0 时取热门评论，否则取全部评论
     */
    private void fetchComments() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                RequestParams params = new RequestParams();


                String url = "";
                if (sortType.equals("0")) {
                    url = "https://api.example/v1/detail-hot-comment/" + infoId;
                } else {
                    url = "https://api.example/v1/detail-comment/" + infoId;
                }

                String userUnionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
                HttpHelper.get(EncryptUtils.encrypdecom(url, infoType, "1", userUnionId), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String str = new String(responseBody);

                        try {
                            JSONObject object = JSON.parseObject(str);
                            int code = object.getIntValue("code");
                            if (code == 200) {

                                // Clearing only after a 200 response keeps the old comments on
                                // screen when a request fails.
                                if (pageNumber == 1) {
                                    commentBeans.clear();
                                    commentJsons.clear();
                                }

                                JSONArray datas = object.getJSONArray("datas");
                                if (datas != null && datas.size() != 0) {
                                    appendComments(datas);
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
     * 发表评论
     */
    private void postComment(final String content) {

        String url = "";

        RequestParams params = new RequestParams();
        url = EncryptUtils.encrypts("https://api.example/v1/detail-comment", unionId);

        if (replyMode.equals("1")) {
            params.put("pid", replyToId);
            params.put("info_member_id", replyToMemberId);
        } else {
            params.put("info_member_id", memberId);
        }
        params.put("info_id", infoId);
        params.put("info_type", infoType);
        params.put("content", content);

        params.toString();

        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The server's body is shown if there is one, otherwise the not_connect_to_server
                // string.
                String str = responseBody != null ? new String(responseBody) : context.getResources().getString(R.string.not_connect_to_server);
                showToast2(str);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(str);
                    int code = object.getIntValue("code");
                    if (code == 200) {
                        showToast2("评论成功");
                        fetchComments();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * 删除评论
     */
    private void delete(String commentid, final int position) {

        RequestParams params = new RequestParams();
        String url = "https://api.example/v1/detail-del-comment/" + commentid;
        HttpHelper.get(EncryptUtils.encrypt(url, unionId), params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(str);

                    if (!str.contains("error")) {
                        int code = object.getIntValue("code");
                        if (code == 200) {
                            ToastUtils.showShort(context, "删除评论成功");
                            commentJsons.remove(position);
                            commentBeans.remove(position);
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
     * 加载详细信息
     */
    private void loadDetail() {

        RequestParams params = new RequestParams();
        params.put("unionid", UserInfoCache.getInstance(context).getUserInfo("unionid"));
        params.put("id", infoId);

        params.toString();

        HttpHelper.get("https://web.example/xfapi/index.php?act=local_general" + "&op=general_detail", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);

                try {
                    JSONObject object = JSON.parseObject(str);
                    int code = object.getIntValue("code");
                    if (code == 200) {

                        JSONObject datas = object.getJSONObject("datas");
                        JSONArray imgarray = datas.getJSONArray("img");

                        detailBean = new PushBean();

                        detailBean.setAdver_detail(datas.getString("detail"));
                        detailBean.setVuedetail(datas.getString("vuedetail"));
                        detailBean.setAdver_memberid(datas.getString("member_id"));
                        detailBean.setAdver_membername(datas.getString("member_name"));
                        detailBean.setMember_img(datas.getString("member_img"));
                        detailBean.setAdver_time(datas.getString("addtime"));

                        detailBean.setVideo_content(datas.getString("video_content"));
                        detailBean.setVideo_thumb(datas.getString("video_thumb"));

                        if (!StringUtils.isEmpty(datas.getString("video_content"))) {
                            uiHandler.sendEmptyMessage(2);
                        }

                        detailBean.setAdver_content(datas.getString("content"));
                        detailBean.setContent_share(datas.getString("content_share"));

                        // With no images the logo is used, so imageUrls never ends up empty after
                        // a successful load. Later code such as showShareDialog still checks the
                        // size.
                        if (imgarray == null || imgarray.size() == 0) {
                            imageUrls.add("https://web.example/data/upload/delivery/logo.png");
                            ImgBean imgBean = new ImgBean();
                            imgBean.setImg("https://web.example/data/upload/delivery/logo.png");
                            imageBeans.add(imgBean);
                            detailBean.setAdver_img(imageUrls);
                        } else {

                            for (int i = 0; i < imgarray.size(); i++) {


                                // Blank entries keep their place as a logo url. For example, ["a",
                                // ""] gives two urls and the two-image layout.
                                if (!StringUtils.isEmpty(imgarray.get(i).toString())) {
                                    imageUrls.add(imgarray.get(i).toString());
                                    ImgBean imgBean = new ImgBean();
                                    imgBean.setImg(imgarray.get(i).toString());
                                    imageBeans.add(imgBean);
                                } else {
                                    imageUrls.add("https://web.example/data/upload/delivery/logo.png");
                                    ImgBean imgBean = new ImgBean();
                                    imgBean.setImg("https://web.example/data/upload/delivery/logo.png");
                                    imageBeans.add(imgBean);
                                }
                            }


                            detailBean.setAdver_img(imageUrls);
                        }

                        detailBean.setLink_content(datas.getString("link_content"));
                        detailBean.setLink_img(datas.getString("link_img"));
                        detailBean.setLink_text(datas.getString("link_text"));

                        detailBean.setShare_span(datas.getString("share_span"));
                        detailBean.setShare_status(datas.getString("share_status"));
                        detailBean.setAdver_mobile(datas.getString("relation_phone"));
                        detailBean.setTop(datas.getString("top"));
                        detailBean.setPro_name(datas.getString("category_name"));
                        detailBean.setClass_name(datas.getString("class_name"));
                        detailBean.setAdver_areap(datas.getString("areap"));
                        detailBean.setAdver_areac(datas.getString("areac"));
                        detailBean.setAdver_areax(datas.getString("areax"));
                        detailBean.setAdver_areapid(datas.getString("areapid"));
                        detailBean.setAdver_areacid(datas.getString("areacid"));
                        detailBean.setAdver_areaxid(datas.getString("areaxid"));
                        detailBean.setShare_info_browse_count(datas.getString("share_info_browse_count"));
                        detailBean.setSharelogs_count(datas.getString("sharelogs_count"));
                        detailBean.setIs_zan(datas.getString("is_zan"));
                        detailBean.setZans(datas.getString("zans"));

                        JSONArray shareArray = datas.getJSONArray("sharelogs_data");

                        if (shareArray != null && shareArray.size() != 0) {
                            // At 16 or more sharers only the first 16 are kept and the more link
                            // is shown; for example, 20 sharers give 16 avatars plus the link.
                            if (shareArray.size() >= 16) {
                                moreText.setVisibility(View.VISIBLE);
                                for (int i = 0; i < 16; i++) {
                                    String avatar = shareArray.getJSONObject(i).getString("share_member_avatar");
                                    shareAvatars.add(avatar);

                                }
                            } else {
                                moreText.setVisibility(View.GONE);
                                for (int i = 0; i < shareArray.size(); i++) {
                                    String avatar = shareArray.getJSONObject(i).getString("share_member_avatar");
                                    shareAvatars.add(avatar);
                                }
                            }

                            detailBean.setShare_member_avatar(shareAvatars);
                        }

                        // Sent last, after every detailBean field and list is filled, because
                        // bindDetail reads them all.
                        uiHandler.sendEmptyMessage(5);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * 是否点赞,操作为-0点赞 1取消点赞
     */
    private void toggleZan(final String mode) {

        RequestParams params = new RequestParams();
        String url = "";

        if ("0".equals(mode)) {
            url = "https://api.example/v1/info-zan";
        } else {
            url = "https://api.example/v1/info-cancel-zan";
        }

        url = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));
        params.put("info_id", infoId);
        params.put("info_type", infoType);

        params.toString();

        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String str = responseBody != null ? new String(responseBody) : context.getResources().getString(R.string.not_connect_to_server);
                showToast2(str);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(str);
                    int code = object.getIntValue("code");

                    if (code == 200) {
                        if ("0".equals(mode)) {
                            ToastUtils.showShort(context, "点赞成功");
                            isLiked = false;
                            zanIcon.setImageResource(R.drawable.icon_forum_like_pressed);
                            zanCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
                            zanCountText.setText(String.valueOf(Integer.valueOf(detailBean.getZans()) + 1));
                            detailBean.setZans(String.valueOf(Integer.valueOf(detailBean.getZans()) + 1));
                        } else {
                            ToastUtils.showShort(context, "取消点赞成功");
                            isLiked = true;
                            zanIcon.setImageResource(R.drawable.icon_forum_like_normal);
                            zanCountText.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
                            zanCountText.setText(String.valueOf(Integer.valueOf(detailBean.getZans()) - 1));
                            detailBean.setZans(String.valueOf(Integer.valueOf(detailBean.getZans()) - 1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the main thread through message 5. It fills the author, tags, time, share label,
     * link card and HTML content, then picks the image layout: one image uses Glide into
     * singleImage, two use the centre pair, and three or more use the grid. It also builds the
     * player bean when there is video and sets the like state from is_zan.
     */
    private void bindDetail() {

        AppConfig.imageLoader.displayImage(detailBean.getMember_img(), avatarView);

        userNameText.setText(detailBean.getAdver_membername());

        if (!StringUtils.isEmpty(detailBean.getTop())) {
            topText.setVisibility(View.VISIBLE);
            topText.setText(detailBean.getTop());
        }

        if (!StringUtils.isEmpty(detailBean.getPro_name())) {
            proNameText.setVisibility(View.VISIBLE);
            proNameText.setText(detailBean.getPro_name());
        }

        if (!StringUtils.isEmpty(detailBean.getClass_name())) {
            classNameText.setVisibility(View.VISIBLE);
            classNameText.setText(detailBean.getClass_name());
            titleText.setText(detailBean.getClass_name());
        }

        timeText.setText(DateUtils2.getDate2(detailBean.getAdver_time()));

        if (!StringUtils.isEmpty(detailBean.getTop())) {
            topText.setVisibility(View.VISIBLE);
            topText.setText(detailBean.getTop());
        }

        // The share label needs both a non-empty share_span and share_status "1". The padding
        // spaces go around the text.
        if (!StringUtils.isEmpty(detailBean.getShare_span()) && detailBean.getShare_status().equals("1")) {
            shareText.setVisibility(View.VISIBLE);
            shareText.setText("  " + detailBean.getShare_span() + "  ");
        }

        if (!StringUtils.isEmpty(detailBean.getLink_content())) {
            linkLayout.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(detailBean.getLink_text())) {
                linkText.setText(detailBean.getLink_text());
            }

            if (!StringUtils.isEmpty(detailBean.getLink_img())) {
                // The stored link image is passed through Uri.decode before being handed to the
                // drawee view.
                linkImage.setImageURI(Uri.decode(detailBean.getLink_img()));
            }
        }
        contentText.setText(Html.fromHtml(detailBean.getAdver_content(), htmlImageGetter, htmlTagHandler));
        // LinkMovementMethod makes links inside the rendered HTML respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        if (imageUrls != null && imageUrls.size() != 0) {

            switch (imageUrls.size()) {

                case 1:
                    singleImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imageUrls.get(0)).placeholder(R.drawable.ic_gf_default_photo).error(R.drawable.ic_gf_default_photo)
                            .into(singleImage);
                    break;
                case 2:
                    centerImage1.setImageURI(Uri.parse(imageUrls.get(0)));
                    centerImage2.setImageURI(Uri.parse(imageUrls.get(1)));
                    imageLayout2.setVisibility(View.VISIBLE);
                    break;
                default:
                    imageGrid.setVisibility(View.VISIBLE);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }

        // An empty browse count is shown as 0 instead of the raw empty value.
        if (StringUtils.isEmpty(detailBean.getShare_info_browse_count())) {
            countText.setText("阅读得亿币0人  推广得亿币" + detailBean.getSharelogs_count() + "人");
        } else {
            countText.setText("阅读得亿币" + detailBean.getShare_info_browse_count() + "人  " + "推广得亿币" + detailBean.getSharelogs_count() + "人");
        }

        // The avatar grid refresh goes through the handler instead of being called directly here.
        uiHandler.sendEmptyMessage(4);


        if (!StringUtils.isEmpty(detailBean.getVideo_content())) {

            // The player gets one url and one quality name, with zeroed times and progress, plus
            // the thumbnail as its image. Message 1 then prepares it.
            playerBean = new PlayerBean();
            playerBean.setUrl("");

            playerBean.setCurrentTime("00:00");
            playerBean.setEndTime("00:00");
            playerBean.setUploadProgress(0);
            playerBean.setImgUrl(detailBean.getVideo_thumb());
            ArrayList<String> palyerAdress = new ArrayList<String>();
            palyerAdress.add(detailBean.getVideo_content());
            playerBean.setPlayerUrls(palyerAdress);

            ArrayList<String> palyerNames = new ArrayList<String>();
            palyerNames.add("标清");

            playerBean.setLineNames(palyerNames);
            uiHandler.sendEmptyMessage(1);
        }

        // is_zan "1" means the user has already liked the post, so isLiked becomes false and the
        // next tap on reZan cancels the like.
        if (!detailBean.getIs_zan().equals("1")) {

            isLiked = true;
            zanIcon.setImageResource(R.drawable.icon_forum_like_normal);
            zanCountText.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
        } else {

            isLiked = false;
            zanIcon.setImageResource(R.drawable.icon_forum_like_pressed);
            zanCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
        }

        zanCountText.setText(detailBean.getZans());
        scrollView.scrollTo(0, 0);
    }

    /**
     * 举报
     */
    private void reportInfo(String reason) {

        RequestParams params = new RequestParams();
        params.put("info_id", infoId);
        params.put("info_type", infoType);
        params.put("content", reason);
        String url = "https://api.example/v1/info-report";

        String index = UserInfoCache.getInstance(context).getUserInfo("unionid");
        HttpHelper.post(EncryptUtils.encrypt(url, index), params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                JSONObject object = JSON.parseObject(str);
                int code = object.getIntValue("code");
                if (code == 200) {
                    Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "举报失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Binds every view and creates the adapters over the shared lists, so later list changes
     * followed by a notify reach the screen. onCreate calls it before any request starts, because
     * the callbacks use these views. It also assigns the static chrome fields for this instance.
     */
    private void initViews() {

        singleImage = (ImageView) findViewById(R.id.iv_one);

        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        userNameText = (TextView) findViewById(R.id.tv_username);
        timeText = (TextView) findViewById(R.id.tv_time);
        titleText = (TextView) findViewById(R.id.tv_title);
        topText = (TextView) findViewById(R.id.tv_top);
        proNameText = (TextView) findViewById(R.id.tv_pro_name);
        classNameText = (TextView) findViewById(R.id.tv_class_name);

        countText = (TextView) findViewById(R.id.tv_number);
        moreText = (TextView) findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);
        shareText = (TextView) findViewById(R.id.tv_share);


        // 播放器加载
        playerView = (AcodePlayerGenDetailView) findViewById(R.id.acodePlayerView);

        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerView);

        divider1 = findViewById(R.id.vie1);
        divider2 = findViewById(R.id.vie2);
        divider3 = findViewById(R.id.view3);

        contentText = (TextView) findViewById(R.id.tvContent);
        htmlImageGetter = new HtmlImageGetter(this, contentText);
        htmlTagHandler = new ImageTagHandler(this);
        imageLayout1 = (RelativeLayout) findViewById(R.id.rl_img1);
        imageView1 = (SimpleDraweeView) findViewById(R.id.ivImg1);

        linkLayout = (LinearLayout) findViewById(R.id.ll_link);
        linkLayout.setOnClickListener(this);
        linkText = (TextView) findViewById(R.id.link_text);
        linkImage = (SimpleDraweeView) findViewById(R.id.link_image);
        imageLayout2 = (LinearLayout) findViewById(R.id.rl_img2);
        centerImage1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
        centerImage2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);

        // Each image tap opens the viewer with the full imageBeans list and the tapped index; the
        // single image uses 0.
        singleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                intent.putExtra("position", "0");
                intent.putExtra("imgs", (Serializable) imageBeans);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        centerImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                intent.putExtra("position", "0");
                intent.putExtra("imgs", (Serializable) imageBeans);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        centerImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                intent.putExtra("position", "1");
                intent.putExtra("imgs", (Serializable) imageBeans);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        imageGrid = (ExpandGridView) findViewById(R.id.gridview);
        imageAdapter = new ImageGridAdapter(context, imageUrls);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, PicassoSampleActivity.class);
                intent.putExtra("position", position + "");
                intent.putExtra("imgs", (Serializable) imageBeans);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //头像九宫格
        shareGrid = (ExpandGridView) findViewById(R.id.gridviewshare);
        avatarAdapter = new ShareAvatarAdapter(context, shareAvatars);
        shareGrid.setAdapter(avatarAdapter);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new com.luck.picture.lib.decoration.RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, R.color.divider_color));
        // createRecommendAdapter already assigns the field, so this assignment stores the same
        // object again.
        recommendAdapter = createRecommendAdapter();
        recommendAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recommendAdapter.setEnableLoadMore(true);

        recyclerView.setAdapter(recommendAdapter);

        scrollView = (PageListScrollView) findViewById(R.id.scrollView);

        scrollView.setOnScrollToBottomListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        secondaryLayout = (RelativeLayout) findViewById(R.id.rl22);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_botton);
        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The first tab is checked before the listener is attached, so this does not trigger a
        // fetch; onCreate fetches comments itself.
        tabGroup.check(R.id.rb1);
        tabGroup.setOnCheckedChangeListener(this);

        commentList = (NestedExpandaleList) findViewById(R.id.expandable_list);
        // Not focusable, so the nested list does not take focus and make the scroll view jump to
        // it.
        commentList.setFocusable(false);

        commentAdapter = new CommentListAdapter(commentJsons, commentBeans, commentClickListener,
                commentDeleteListener, commentLikeListener, commentUnlikeListener);

        commentList.setAdapter(commentAdapter);
        commentList.setGroupIndicator(null); // 设置属性 GroupIndicator 去掉默认向下的箭头

        // A tap on a reply opens AdverCommentActivity for the parent comment's id, with request
        // code 10.
        commentList.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(context, AdverCommentActivity.class);
                intent.putExtra("id", commentJsons.get(groupPosition).getString("id"));
                startActivityForResult(intent, 10);
                return true;
            }
        });

        // 点赞
        zanIcon = (ImageView) findViewById(R.id.iv_Zan);
        zanCountText = (TextView) findViewById(R.id.tv_zan);
        findViewById(R.id.reZan).setOnClickListener(this);

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.tv_morelove).setOnClickListener(this);

        // ThrottledClickListener filters repeated taps. The CALL_PHONE request uses code 100 and
        // this activity as callback, so the result reaches the @PermissionYes(100) and
        // @PermissionNo(100) methods below. The rationale dialog resumes or cancels the request.
        findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onMultiClick(View v) {
                AndPermission.with(GeneralDetailActivity2.this).requestCode(100).permission(Manifest.permission.CALL_PHONE).callback(GeneralDetailActivity2.this)
                        .rationale(new RationaleListener() {

                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(GeneralDetailActivity2.this).setTitle("友好提醒").setMessage("允许”示例生活“在你使用该应用时拨打电话吗？")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 继续权限，调用继续执行方法。
                                                rationale.resume();
                                            }
                                        }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.cancel();
                                    }
                                }).show();
                            }
                        }).start();


            }
        });

        findViewById(R.id.rl_train).setOnClickListener(this);
        findViewById(R.id.rl_air).setOnClickListener(this);
        findViewById(R.id.rl_bus).setOnClickListener(this);
        findViewById(R.id.rl_jiudian).setOnClickListener(this);
        findViewById(R.id.rl_jindian).setOnClickListener(this);
    }

    /**
     * 回调
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        // 如果有个权限被拒绝了，就始终不再提示了，弹个窗给用户设置一下。
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, 100).setTitle("权限申请失败").setMessage("您拒绝了我们拨打电话的权限，请去设置中授权").setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * A grant for request code 100 goes straight to callPhone, which still checks that the detail
     * has loaded.
     */
    @PermissionYes(100)

    private void getTokenYes(List<String> grantPermissions) {

        callPhone();

    }

    /**
     * Assigns the field as well as returning the adapter, which is built over recommendList.
     */
    private ReconDetAdapter createRecommendAdapter() {

        return recommendAdapter = new ReconDetAdapter(recommendList);

    }

    /**
     * peekDecorView returns null before the window has a decor view, and then there is nothing to
     * hide. Any exception is logged and skipped.
     */
    private void hideKeyboard() {
        try {
            View v = getWindow().peekDecorView();
            if (v != null) {
                InputMethodManager mInputKeyBoard = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                mInputKeyBoard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * 获取分享信息
     */
    private void loadShareStats() {

        RequestParams params = new RequestParams();

        params.put("info_type", infoType);
        params.put("info_id", infoId);

        String info = UserInfoCache.getInstance(context).getUserInfo("key");

        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));

        params.toString();

        HttpHelper.get("https://web.example/xfapi/index.php?act=shareinfo" + "&op=index", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                loadDetail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadDetail();
                String str = new String(responseBody);

                try {
                    JSONObject object = JSON.parseObject(str);
                    object.getIntValue("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {

        ShareContent sc = new ShareContent();
        String imageUrl = "";
        if (detailBean.getAdver_img().size() != 0) {
            imageUrl = detailBean.getAdver_img().get(0);
        } else {
            imageUrl = "https://web.example/data/upload/delivery/logo.png";
        }

        sc.setInfo_type(infoType);
        sc.setShare_status(detailBean.getShare_status());
        String share_title = "";
        if (detailBean.getAdver_areax() == null || detailBean.getAdver_areax().equals("")) {
            share_title = "示例生活信息推广平台" + "【" + detailBean.getClass_name() + "】";
        } else {
            share_title = detailBean.getAdver_areax() + "信息推广平台" + "【" + detailBean.getClass_name() + "】";
        }
        sc.setTitle(share_title);
        sc.setText(detailBean.getContent_share());
        sc.setImageUrl(imageUrl);

        String weixinurl = detailBean.getVuedetail();
        String memberfx = UserInfoCache.getInstance(context).getUserInfo("fxid");
        String agent_id = UserInfoCache.getInstance(context).getUserInfo("agent_id");

        weixinurl = weixinurl + "&smid=" + memberfx + "&agent_id=" + agent_id;
        sc.setUrl(detailBean.getAdver_detail());
        sc.setWeixin_url(weixinurl);
        sc.setType("local");
        sc.setForumType(100);
        FragmentManager fm = getSupportFragmentManager();
        ShareDialog share = new ShareDialog();
        share.show(fm, null);
        share.setData(sc);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. A null
     * detail just shows a loading toast.
     */
    private void callPhone() {
        if (detailBean == null) {
            ToastUtils.showShort(context, "数据加载中");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data = Uri.parse("tel:" + detailBean.getAdver_mobile());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);

        startActivity(intent);

    }

    /**
     * 显示更多弹窗
     */
    private void showMorePopup() {
        final PopupWindow popupWindow = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View showView = inflater.inflate(R.layout.popupwindow_more, null);
        popupWindow.setContentView(showView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A background drawable is set so that touches outside can dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        showView.findViewById(R.id.re_item1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailBean != null) {
                    showShareDialog();
                } else {
                    ToastUtils.showShort(context, "数据加载中");
                }
                popupWindow.dismiss();
            }
        });

        showView.findViewById(R.id.re_item2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showReportDialog();
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(moreIcon, 0, 0);
    }

    /**
     * 显示举报弹窗
     */
    private void showReportDialog() {

        final String[] arrays = getResources().getStringArray(R.array.generalReport);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("举报").setItems(arrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportInfo(arrays[which]);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Resets to page 1 and sets the sort before fetching, so the lists are cleared and refilled
     * when the response arrives.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb1:
                pageNumber = 1;
                sortType = "0";
                fetchComments();
                break;
            case R.id.rb2:
                pageNumber = 1;
                sortType = "1";
                fetchComments();
                break;
        }
    }

    /**
     * Every click routed here is checked for login first; if the user is not logged in, any of
     * these views opens LoginActivity instead.
     */
    @Override
    public void onClick(View v) {

        if (CommonUtils.checkLogin(context)) {
            switch (v.getId()) {
                case R.id.btn_share:
                    hideKeyboard();
                    if (detailBean != null) {
                        showShareDialog();
                    } else {
                        ToastUtils.showShort(context, "数据加载中");
                    }

                    break;
                case R.id.btn_send:
                    replyMode = "0";
                    commentDialog = new CommentDialog(this, commentCallback);
                    commentDialog.show();
                    break;
                case R.id.iv_more:
                    hideKeyboard();
                    showMorePopup();
                    break;
                case R.id.ll_link:
                    try {
                        // A malformed link, or one no app can open, is caught and shown as a
                        // link-error toast.
                        Uri uri = Uri.parse(detailBean.getLink_content());
                        Intent intent1 = new Intent();
                        intent1.setAction("android.intent.action.VIEW");
                        intent1.setData(uri);
                        startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "网址链接错误!", Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.tv_more:
                    context.startActivity(new Intent(context, MoreFindActivity.class).putExtra("id", infoId).putExtra("info_type", infoType));
                    break;
                case R.id.tv_morelove:
                    context.startActivity(new Intent(context, LoveInfoActivity.class).putExtra("id", infoId).putExtra("type", infoType));
                    break;
                case R.id.rl_train:
                    // The train entry appends the cached fxid as token; the other travel entries
                    // open fixed urls. All of them open in ForumWebActivity with a title.
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "火车票").putExtra("url", "https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REFID" + "&token=" + UserInfoCache.getInstance(context).getUserInfo("fxid")));
                    break;
                case R.id.rl_air:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "机票").putExtra("url", "https://m.ly.com/flightnew?refid=YOUR_REFID"));
                    break;
                case R.id.rl_bus:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "汽车票").putExtra("url", "https://m.ly.com/buscooperators/?refid=YOUR_REFID"));
                    break;
                case R.id.rl_jiudian:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "酒店").putExtra("url", "https://m.ly.com/hotel/?refid=YOUR_REFID"));
                    break;
                case R.id.rl_jindian:
                    startActivity(new Intent(context, ForumWebActivity.class).putExtra("title", "景点").putExtra("url", "https://m.ly.com/scenery/?refid=YOUR_REFID"));
                    break;
                case R.id.reZan:
                    hideKeyboard();
                    // isLiked true means no like yet, so "0" sends a like and "1" cancels one.
                    if (isLiked) {
                        toggleZan("0");
                    } else {
                        toggleZan("1");
                    }
                    break;
                default:
                    break;
            }

        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Only the new orientation is forwarded to the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig.orientation);
        }
    }

    /**
     * The layout must be set and context assigned before initViews binds the views. The three
     * requests start only after the views exist, and recommendation clicks are wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gen_detail);

        context = this;
        infoId = getIntent().getStringExtra("id");
        infoType = getIntent().getStringExtra("info_type");
        memberId = UserInfoCache.getInstance(context).getUserInfo("fxid");
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");

        initViews();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadShareStats();
                loadRecommendations("1");
                fetchComments();
            }
        });
        bindRecommendClicks();
    }

    /**
     * Cancels the player, then clears the static chrome fields only if they still point at this
     * instance's bottom layout. If another instance has since rebound them in onResume, it keeps
     * its references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playerView != null) {
            playerView.cancel();
        }

        if (bottomLayout == findViewById(R.id.ll_botton)) {
            divider1 = null;
            divider2 = null;
            divider3 = null;
            titleLayout = null;
            secondaryLayout = null;
            bottomLayout = null;
            titleBarLayout = null;
        }

    }

    /**
     * When a player is bound it handles every key, including back, instead of the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return playerView == null ? super.onKeyDown(keyCode, event) : playerView.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (playerView != null) {
            playerView.onPause();
        }

    }

    /**
     * Points the static chrome fields and playerLayout at this instance's views. When several
     * instances are stacked, change acts on the one that resumed most recently.
     */
    private void bindChromeViews() {
        playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerView);
        divider1 = findViewById(R.id.vie1);
        divider2 = findViewById(R.id.vie2);
        divider3 = findViewById(R.id.view3);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        secondaryLayout = (RelativeLayout) findViewById(R.id.rl22);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_botton);
        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title);
    }

    /**
     * Refreshes unionId and reclaims the static chrome fields before resuming the player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        bindChromeViews();

        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registered with the scroll view in initViews; reaching the bottom currently triggers
     * nothing.
     */
    @Override
    public void onScrollBottomListener(boolean scrollToBottom) {

    }
}
