/*
 * Shows the signed-in user's collected posts in a paged list with pull-to-refresh and load-more.
 * In pick mode (isSend) a tapped post is returned to the host activity as a result; otherwise it
 * opens the post. onViewCreated builds the views and adapter, then bindListeners, then requests
 * page 1. loadCollections feeds server JSON through parseForums into forumList, which the adapter
 * shows. openEdit, closeEdit and cancelCollect let a host switch to multi-select, remove the
 * checked collections and be told through OnEditFinishListener.
 */
package com.cyrevik.app.ui.collect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.forum.ForumCommentActivity;
import com.cyrevik.app.ui.forum.ForumDetailActivity;
import com.cyrevik.app.ui.forum.ForumProfileActivity;
import com.cyrevik.app.ui.forum.ForumShareRouter;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ForumCollectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Host activity, captured in onViewCreated and used as the Context for toasts, intents and
     * UserInfoCache.
     */
    protected Activity activity;
    protected View rootView;
    /**
     * Backing list handed to the adapter; parseForums appends to it, and loadCollections clears it
     * for page 1.
     */
    protected List<Forum> forumList = new ArrayList<>();
    protected ForumCollectAdapter adapter;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the fragment was opened to pick a post: item taps then call returnForumResult
     * instead of opening the post.
     */
    private boolean isSend;
    /**
     * Overwritten with datas.total from each successful collections reply.
     */
    private int totalCount = 20;
    /**
     * Threshold checked in onLoadMoreRequested: below 20 loaded items, load-more ends instead of
     * asking for another page.
     */
    private int pageSize = 20;
    private int itemCount = 0;
    /**
     * 1-based page sent to the server; load-more increments it, refresh and a successful cancel
     * reset it to 1.
     */
    private int page = 1;


    private Button cancelButton;
    /**
     * Replaced with the adapter's checked ids each time cancelCollect runs.
     */
    private List<String> checkedIds=new ArrayList<String>();
    private OnEditFinishListener editFinishListener;

    /**
     * Stores the flag in the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment; onViewCreated reads it back.
     */
    public static ForumCollectFragment newInstance(boolean isSend) {
        ForumCollectFragment fragment = new ForumCollectFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSend", isSend);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the adapter over the shared forumList, so later changes to that list show after a
     * notify call; it also assigns the field.
     */
    protected ForumCollectAdapter createAdapter() {
        return adapter = new ForumCollectAdapter(recyclerView, forumList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_collect_recyclerview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;
        // Order matters: activity and isSend must be set before initViews uses the context,
        // bindListeners needs the adapter that initViews creates, and the first load needs both.
        activity = getActivity();
        if (getArguments() != null) {
            isSend = getArguments().getBoolean("isSend");
        }

        initViews(rootView);
        bindListeners();

        loadCollections();
    }

    // Hands the picked post back to the calling activity as the result and closes it.
    private void returnForumResult(int position){
        // Builds the pick result from the post at position. Title falls back from post title to
        // content to a fixed sentence, and text from content to a fixed sentence. For example, a
        // post with empty title and content "Hi" gets title "Hi" and text "Hi". Then the post's
        // kind picks image, type, forumType and id.
        Intent intent=new Intent();
        Forum forum = forumList.get(position);

        ShareContent shareContent = new ShareContent();
        String title;
        if (!TextUtils.isEmpty(forum.getTitle())) {
            title = forum.getTitle();
        } else {
            if (!TextUtils.isEmpty(forum.getContent())) {
                title = forum.getContent();
            } else {
                title = "我用互动天下发布了一篇精美文章，快来看看吧";
            }
        }
        String text;
        if (!TextUtils.isEmpty(forum.getContent())) {
            text = forum.getContent();
        } else {
            text = "纪录生活点滴美好，发现身边精彩故事，就用星河互动功能，文字、图片、视频、精美文章随手编辑快速发布";
        }
        String imageUrl = "";
        String type = "";
        int forumType = 0;
        // Every item added by parseForums has articleGener set to text, article, video or share,
        // so one of these branches matches.
        if (forum.getArticleGener().equals("text")) {
            type = "forum";
            forumType = 6;
            shareContent.setId(String.valueOf(forum.getId()));
            // Text posts carry no image, so the fixed logo URL is used.
            imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
        } else if (forum.getArticleGener().equals("article")) {
            if (!TextUtils.isEmpty(forum.getImageUrl())) {
                imageUrl = forum.getImageUrl();
            } else if (forum.getImageList() != null && !TextUtils.isEmpty(forum.getImageList().get(0))) {
                imageUrl = forum.getImageList().get(0);
            } else {
                imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
            }
            type = "forum";
            forumType = 6;
            shareContent.setId(String.valueOf(forum.getId()));
        } else if (forum.getArticleGener().equals("video")) {
            if (!TextUtils.isEmpty(forum.getImageUrl())) {
                imageUrl = forum.getImageUrl();
            } else {
                imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
            }
            type = "forum";
            forumType = 6;
            shareContent.setId(String.valueOf(forum.getId()));
        } else if (forum.getArticleGener().equals("share")) {
            if (!TextUtils.isEmpty(forum.getShareBean().getImageUrl())) {
                imageUrl = forum.getShareBean().getImageUrl();
            } else {
                imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
            }
            if (forum.getShareBean().getType().equals("1")) {
                title = "本地信息-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 1;
                type = "local";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("2")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 2;
                type = "car";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("3")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 3;
                type = "ad";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("4")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 4;
                type = "secondsell";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("5")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 5;
                type = "job";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("6")) {
                title = "星河互动天下";
                text = forum.getShareBean().getText();
                forumType = 6;
                type = "forum";
                shareContent.setId(forum.getShareBean().getId());
            }
        }

        shareContent.setTitle(title);
        shareContent.setText(text);
        shareContent.setImageUrl(imageUrl);
        shareContent.setUrl(forum.getDetailUrl());
        shareContent.setType(type);
        shareContent.setForumType(forumType);

        // Only these five values go into the result; the text and type set on shareContent are not
        // passed back.
        intent.putExtra("generalId",shareContent.getId());
        intent.putExtra("sharetype",forumType);
        intent.putExtra("image",shareContent.getImageUrl());
        intent.putExtra("url",shareContent.getUrl());
        intent.putExtra("name",shareContent.getTitle());
        // Sets RESULT_OK and finishes the host activity, so a pick always closes the picker
        // screen.
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    private void initViews(View rootView) {
        cancelButton= (Button) rootView.findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The cancel button and list come from fragment_collect_recyclerview, which must contain
        // btnCancel, recyclerView and srl or these casts return null.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));


        // The adapter must exist before the empty view, load-more listener and animation are set
        // on it.
        adapter = createAdapter();

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
        TextView tvError = (TextView) emptyView.findViewById(R.id.tvError);
        tvError.setText("暂时没有相关收藏哦，赶快去收藏吧");
        // Shown by the adapter whenever forumList is empty, for example after page 1 comes back
        // with no data.
        adapter.setEmptyView(emptyView);

        // Keeps the header and footer visible while the empty view is shown.
        adapter.setHeaderFooterEmpty(true, true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);
        // Zero here, since no data has loaded yet.
        itemCount = adapter.getData().size();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCollect();
            }
        });
    }

    // Converts the server's dynamic list into Forum items and appends them to forumList.
    private void parseForums(JSONArray array) {
        // Items without an id are skipped entirely, so the added count can be lower than the array
        // size.
        for (int i = 0; i < array.size(); i++) {
            JSONObject forumJson = array.getJSONObject(i);
            Forum forum = new Forum();
            if (forumJson.get("id")!=null){
                forum.setId(forumJson.getIntValue("id"));
                forum.setTitle(forumJson.getString("title"));
                forum.setUserId(forumJson.getIntValue("uid"));
                forum.setUserName(forumJson.getString("member_nickname"));
                forum.setUserAvatar(forumJson.getString("member_avatar"));
                JSONObject contentJson=forumJson.getJSONObject("dynamic_content");
                // dynamic_type 1 is plain text, 2 an image post, 4 a video, 5 an article with a
                // cover; any other value, including a missing field read as 0, is treated as a
                // shared item.
                if (forumJson.getIntValue("dynamic_type") == 1) {
                    forum.setArticleGener("text");
                    forum.setContent(contentJson.getString("text_content"));
                    if (contentJson.get("audio_content")!=null){
                        forum.setAudioUrl(contentJson.getString("audio_content"));
                    }
                } else if (forumJson.getIntValue("dynamic_type") == 2) {
                    forum.setArticleGener("article");
                    forum.setContent(contentJson.getString("text_content"));
                    // Unlike the other fields, image_content is read from the item itself, not
                    // from dynamic_content. One entry sets imageUrl, two or more fill imageList,
                    // and none leaves both unset.
                    JSONArray imageContent=forumJson.getJSONArray("image_content");
                    if (imageContent!=null&&imageContent.size()==1){
                        forum.setImageUrl(imageContent.getString(0));
                    }else if (imageContent!=null&&imageContent.size()>1){
                        List<String> imageList=new ArrayList<>();
                        for (int j=0;j<imageContent.size();j++){
                            imageList.add(imageContent.getString(j));
                        }
                        forum.setImageList(imageList);
                    }

                    if (contentJson.get("audio_content")!=null){
                        forum.setAudioUrl(contentJson.getString("audio_content"));
                    }
                } else if (forumJson.getIntValue("dynamic_type") == 4) {
                    forum.setArticleGener("video");
                    forum.setContent(contentJson.getString("text_content"));
                    if (contentJson.get("video_content")!=null){
                        forum.setVideoUrl(contentJson.getString("video_content"));
                    }
                    if (contentJson.get("video_thumb")!=null){
                        forum.setImageUrl(contentJson.getString("video_thumb"));
                    }
                } else if (forumJson.getIntValue("dynamic_type") == 5) {
                    forum.setArticleGener("article");
                    forum.setContent(contentJson.getString("article_text"));
                    forum.setImageUrl(contentJson.getString("article_cover"));
                } else {
                    forum.setArticleGener("share");
                    ShareContent content = new ShareContent();
                    content.setType(contentJson.getString("resource_type"));
                    if (!TextUtils.isEmpty(contentJson.getString("share_image"))) {
                        content.setImageUrl(contentJson.getString("share_image"));
                    }
                    content.setId(contentJson.getString("share_id"));
                    content.setTitle(contentJson.getString("share_content"));
                    content.setText(contentJson.getString("text_content"));
                    content.setUrl(contentJson.getString("share_url"));
                    // A shared item's title is the share text, which returnForumResult and
                    // shareForum then use as the first title choice.
                    forum.setTitle(content.getText());
                    forum.setShareBean(content);
                }
                forum.setCateName(forumJson.getString("cate_name"));
                forum.setDetailUrl(forumJson.getString("detail_link"));
                forum.setDetail_wechat_link(forumJson.getString("detail_wechat_link"));
                // Only 1 turns on area display; 0 or a missing field hides it.
                forum.setAreaShow(forumJson.getIntValue("is_display_area")==1?true:false);
                forum.setTime(forumJson.getLongValue("create_time"));
                forum.setArea(forumJson.getString("city_name"));
                forum.setCommentsCount(forumJson.get("comments")!=null?forumJson.getIntValue("comments"):0);
                // Likes stay a String, defaulting to "0" when absent or empty.
                forum.setLikesCount(!TextUtils.isEmpty(forumJson.getString("dynamic_likes"))?forumJson.getString("dynamic_likes"):"0");
                forum.setVisitCount(forumJson.get("dynamic_page_views")!=null?forumJson.getIntValue("dynamic_page_views"):0);
                // Any non-zero is_like counts as liked.
                forum.setLike(forumJson.getIntValue("is_like")==0?false:true);
                forumList.add(forum);
            }
        }
        // Stops the refresh spinner once items are parsed; a reply with an empty list never
        // reaches here.
        itemCount = forumList.size();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void cancelCollect(){
        // Sends every checked id in one request, as id[0], id[1] and so on, with type 2. With
        // nothing checked no id fields are sent.
        checkedIds=adapter.getCheckList();
        final RequestParams params=new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("type",2);
        for (int i=0;i<checkedIds.size();i++){
            params.put("id["+i+"]",checkedIds.get(i));
        }
        params.toString();
        HttpHelper.post("https://app-server.example/xfapi/index.php?act=dynamic&op=collections", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resp = new String(responseBody);
                try {
                    JSONObject response=JSON.parseObject(resp);
                    // "error" anywhere in the reply counts as failure.
                    if (!resp.contains("error")){
                        JSONObject datasJson=response.getJSONObject("datas");
                        int isSuccess=datasJson.getIntValue("is_success");
                        // On success the list leaves edit mode and hides the cancel button. The
                        // reload from page 1 runs only when an OnEditFinishListener is registered.
                        if (isSuccess==1){
                            ToastUtils.showShort(activity,"取消收藏成功!");
                            adapter.startEditMode(false);
                            cancelButton.setVisibility(View.GONE);
                            if (editFinishListener!=null){
                                editFinishListener.onEditFinish();
                                page = 1;
                                loadCollections();
                            }
                        }else {
                            ToastUtils.showShort(activity,"取消收藏失败,请稍后重试...");
                        }
                    }else {
                        JSONObject datasJson=response.getJSONObject("datas");
                        ToastUtils.showShort(activity,datasJson.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(activity,"服务器访问失败...");
            }
        });
    }

    /**
     * Builds share data for the post at position and opens ShareDialog. It differs from
     * returnForumResult in its fallbacks: the title uses the category name when there is no title,
     * and the text uses a fixed short line.
     */
    private void shareForum(int position) {
        Forum forum = forumList.get(position);
        ShareContent shareContent = new ShareContent();
        String title;
        if (!TextUtils.isEmpty(forum.getTitle())) {
            title = forum.getTitle();
        } else {
            if (!TextUtils.isEmpty(forum.getCateName())) {
                title = "【互动天下-"  + forum.getCateName() + "】记录美好生活，互动你我他";
            } else {
                title = "【互动天下】记录美好生活，互动你我他";
            }
        }
        String text;
        if (!TextUtils.isEmpty(forum.getContent())) {
            text = forum.getContent();
        } else {
            text = "你喜欢的 才是互动";
        }
        String imageUrl = "";
        String type = "";
        int forumType = 0;
        if (forum.getArticleGener().equals("text")) {
            type = "forum";
            forumType = 6;
            shareContent.setId(String.valueOf(forum.getId()));
            imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
        } else if (forum.getArticleGener().equals("article")) {
            if (!TextUtils.isEmpty(forum.getImageUrl())) {
                imageUrl = forum.getImageUrl();
            } else if (forum.getImageList() != null && !TextUtils.isEmpty(forum.getImageList().get(0))) {
                imageUrl = forum.getImageList().get(0);
            } else {
                imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
            }
            type = "forum";
            forumType = 6;
            shareContent.setId(String.valueOf(forum.getId()));
        } else if (forum.getArticleGener().equals("video")) {
            if (!TextUtils.isEmpty(forum.getImageUrl())) {
                imageUrl = forum.getImageUrl();
            } else {
                imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
            }
            type = "forum";
            forumType = 6;
            shareContent.setId(String.valueOf(forum.getId()));
        } else if (forum.getArticleGener().equals("share")) {
            if (!TextUtils.isEmpty(forum.getShareBean().getImageUrl())) {
                imageUrl = forum.getShareBean().getImageUrl();
            } else {
                imageUrl = "https://app-server.example/data/upload/delivery/logo.png";
            }
            if (forum.getShareBean().getType().equals("1")) {
                title = "本地信息-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 1;
                type = "local";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("2")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 2;
                type = "car";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("3")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 3;
                type = "ad";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("4")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 4;
                type = "secondsell";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("5")) {
                title = "星河拼车-" + forum.getShareBean().getTitle();
                text = forum.getShareBean().getText();
                forumType = 5;
                type = "job";
                shareContent.setId(forum.getShareBean().getId());
            } else if (forum.getShareBean().getType().equals("6")) {
                title = "星河互动天下";
                text = forum.getShareBean().getText();
                forumType = 6;
                type = "forum";
                shareContent.setId(String.valueOf(forum.getId()));
            }
        }

        shareContent.setTitle(title);
        shareContent.setText(text);
        shareContent.setImageUrl(imageUrl);
        shareContent.setUrl(forum.getDetailUrl());
        // "1" when the cached login flag is true, else "0".
        shareContent.setShare_status(UserInfoCache.getInstance(activity).getBooleanValue("login") ? "1" : "0");
        // Signed in, the WeChat link carries smid and agent_id, as the search results share it.
        shareContent.setWeixin_url(forum.getDetail_wechat_link() + (UserInfoCache.getInstance(activity).getBooleanValue("login")
                ? "&smid=" + UserInfoCache.getInstance(activity).getUserInfo("fxid")
                + "&agent_id=" + UserInfoCache.getInstance(activity).getUserInfo("agent_id") : ""));
        shareContent.setType(type);
        shareContent.setForumType(forumType);

        FragmentManager fm = getChildFragmentManager();

        // The dialog is shown through the child fragment manager and only then given its data, so
        // it must accept setData after show.
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fm, null);

        shareDialog.setData(shareContent);
    }

    /**
     * Fetches the current page. Only a successful, non-error reply changes forumList, and a failed
     * later page puts page back to the previous value.
     */
    private void loadCollections(){
        // Captured because page can change before the reply arrives: load-more increments it and
        // refresh resets it. The reply is applied according to the page it asked for.
        final int requestPage = page;
        RequestParams params=new RequestParams();
        params.put("key", UserInfoCache.getInstance(activity).getUserInfo("key"));
        params.put("member_id",UserInfoCache.getInstance(activity).getUserInfo("fxid"));
        // member_id is the cached fxid value, the same one shareForum appends to the link.
        params.put("page",page);
        HttpHelper.get("https://app-server.example/xfapi/index.php?act=dynamic_home&op=collections",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resp = new String(responseBody);
                try {
                    JSONObject response=JSON.parseObject(resp);
                    JSONObject datasJson=response.getJSONObject("datas");
                    // Only a reply whose datas holds an error takes the error branch. Only
                    // datas.error is shown to the user.
                    if (!datasJson.containsKey("error")){
                        JSONArray dynamicList=datasJson.getJSONArray("data");
                        totalCount = datasJson.getIntValue("total");
                        if (dynamicList!=null&&dynamicList.size()!=0){
                            // Page 1 replaces the list in place and hands it back with setNewData;
                            // later pages append to the same list and only notify.
                            if (requestPage == 1) {
                                forumList.clear();

                                parseForums(dynamicList);

                                adapter.setNewData(forumList);
                            } else {
                                parseForums(dynamicList);

                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            // An empty page 1 clears the list so the empty view shows. An empty
                            // later page ends load-more with the end footer still shown.
                            if (requestPage == 1) {
                                forumList.clear();
                                adapter.setNewData(forumList);
                            } else {
                                adapter.loadMoreEnd(false);
                            }
                        }
                    }else {
                        // The page is put back only if it was not changed meanwhile. For example,
                        // load-more moves page from 1 to 2 and the request fails, so page returns
                        // to 1 and the next load-more asks for page 2 again. If a refresh had
                        // already set page to 1, nothing is decremented.
                        if (requestPage > 1 && page == requestPage) page--;
                        ToastUtils.showShort(activity,datasJson.getString("error"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON leaves forumList and page unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (requestPage > 1 && page == requestPage) page--;
                ToastUtils.showShort(activity,"服务器访问失败");
            }
        });
    }

    private void bindListeners() {

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In normal mode, shared items go through ForumShareRouter and all other posts
                // open ForumDetailActivity by id. In pick mode the tap returns the post.
                if (!isSend){
                    Forum forum = forumList.get(position);
                    if (forum.getShareBean()!=null){
                        ForumShareRouter.startActivity(activity,forum);
                    }else {
                        Intent intent=new Intent(activity, ForumDetailActivity.class)
                                .putExtra("articleId",forum.getId());
                        startActivity(intent);
                    }
                }else {
                    returnForumResult(position);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Forum forum = (Forum) adapter.getItem(position);
                switch (view.getId()) {
                    // The avatar and the user name both open the same profile screen.
                    case R.id.ivAvatar:
                        startActivity(new Intent(activity, ForumProfileActivity.class)
                                .putExtra("userId",forum.getUserId()));
                        break;
                    case R.id.tvUserName:
                        startActivity(new Intent(activity, ForumProfileActivity.class)
                                .putExtra("userId",forum.getUserId()));
                        break;
                    case R.id.btnComment:
                        startActivity(new Intent(activity, ForumCommentActivity.class).putExtra("articleId",forum.getId()));
                        break;
                    case R.id.btnShare:
                        shareForum(position);
                        break;
                    case R.id.btnLike:
                        // Only flips the local like flag and redraws that row with the post as
                        // payload; this branch sends no request.
                        if (forum.isLike()) {
                            forum.setLike(false);
                        } else {
                            forum.setLike(true);
                        }
                        adapter.notifyItemChanged(position, forum);
                        break;
                }
            }
        });

    }

    /**
     * The listener is the only route by which a successful cancel triggers a reload from page 1.
     */
    public void setOnEditFinishListener(OnEditFinishListener onEditFinishListener) {
        this.editFinishListener = onEditFinishListener;
    }

    public void openEdit(){
        adapter.startEditMode(true);
        cancelButton.setVisibility(View.VISIBLE);
        // Redraws every row so each one reflects the adapter's new edit state.
        adapter.notifyDataSetChanged();
    }

    public void closeEdit(){
        adapter.startEditMode(false);
        cancelButton.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Load-more is disabled during the 1-second delay so it cannot increment page while a
        // refresh is pending.
        adapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadCollections();

                // The spinner stops and load-more is turned back on right after the request
                // starts, not when its reply arrives.
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks the total loaded count, not the size of the last page. With 13 items
                // load-more ends. With 25 items page 3 is requested; if it comes back empty,
                // loadCollections ends load-more.
                if (adapter.getData().size() < pageSize) {
                    adapter.loadMoreEnd(true);
                } else {
                    page++;
                    loadCollections();
                    // Marks this load-more done as soon as the request is sent; the appended items
                    // appear when loadCollections notifies the adapter.
                    adapter.loadMoreComplete();
                }

                // Pull-to-refresh is disabled for the 2-second delay so refresh and load-more do
                // not change page at the same time.
                swipeRefreshLayout.setEnabled(true);

            }
        }, 2000);
    }
}
