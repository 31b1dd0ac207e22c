/*
 * Shows search results for the keyword passed in the launching intent as a paged,
 * swipe-refreshable list of Forum items fetched from a server endpoint. Refresh, load-more and a
 * local broadcast all reach loadForums after setting the shared page counter. Page 1 replaces
 * forumList and later pages append to it, and the adapter displays that list. Taps on a row open a
 * share route or a detail screen, and taps on child views open a profile, the comment screen, a
 * like toggle, a delete request or a share dialog. onCreate must run initViews before setListeners
 * and loadForums, because both use the adapter that initViews creates.
 */
package com.cyrevik.app.ui.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ForumAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ForumResultActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

	/**
	 * Backing list handed to the adapter in createAdapter and again through setNewData. Page-1
	 * loads clear it and parseForums appends to it, so a row position is expected to index both
	 * this list and the adapter data.
	 */
	protected List<Forum> forumList = new ArrayList<>();
	protected BaseQuickAdapter adapter;
	private Context context;

	private IntentFilter intentFilter;
	private RefreshReceiver refreshReceiver;
	private LocalBroadcastManager localBroadcastManager;

	private SwipeRefreshLayout swipeRefreshLayout;
	public RecyclerView recyclerView;
	private int totalCount = 20;
	/**
	 * Threshold used in onLoadMoreRequested. With fewer adapter items than this, there is taken to
	 * be no further page to request.
	 */
	private int pageSize = 20;
	private int loadedCount = 0;
	/**
	 * 1-based page number sent as "page". Refresh and the broadcast reset it to 1, load-more
	 * increments it, and a failed request decrements it so the next attempt asks for the same page
	 * again.
	 */
	private int page = 1;
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_result);
		context = this;
		// getStringExtra gives null when the extra is absent, and that value is sent as the search
		// keyword unchanged.
		keyword = getIntent().getStringExtra("keyword");
		refreshReceiver = new ForumResultActivity.RefreshReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrevik.action.Receiver.Forum");
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
		// process with this action reach RefreshReceiver. It is unregistered in onDestroy.
		localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
		initViews();
		setListeners();
		loadForums();
	}

	/**
	 * Non-static inner class so that it can reset the activity's page field and call loadForums
	 * directly.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean comeWith = intent.getBooleanExtra("comeWith", false);
			boolean isPublish = intent.getBooleanExtra("isPublish", false);
			// comeWith reloads from page 1, and it wins if both extras are set; isPublish also
			// starts again from page 1.
			if (comeWith) {
				page = 1;
				loadForums();
			} else if (isPublish) {
				page = 1;
				loadForums();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check, together with clearing the field, keeps a second pass from unregistering
		// the receiver again.
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(refreshReceiver);
			localBroadcastManager = null;
		}
	}

	@Override
	public void onLoadMoreRequested() {

		// Swipe refresh is disabled while a load-more is pending, so a refresh cannot reset page
		// in the middle of it. The runnable turns it back on after the 2-second delay.
		swipeRefreshLayout.setEnabled(false);

		recyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {

				// A short first result ends paging without another request. For example, 12 items
				// < 20 gives loadMoreEnd. With 20 items, page goes from 1 to 2 and the next page
				// is requested.
				if (adapter.getData().size() < pageSize) {
					adapter.loadMoreEnd(true);
				} else {
					page++;
					loadForums();
					// loadMoreComplete runs right after the asynchronous request is sent. The
					// appended rows appear later, when onSuccess calls notifyDataSetChanged.
					adapter.loadMoreComplete();
				}
				swipeRefreshLayout.setEnabled(true);

			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		// Load-more stays off during the 1-second refresh delay, so scrolling to the end cannot
		// increment page while the reset is pending.
		adapter.setEnableLoadMore(false);
		// The Handler is created on the UI thread where onRefresh runs, so the runnable also runs
		// there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				loadForums();
				// Set before any response arrives. parseForums later overwrites it with the real
				// list size.
				loadedCount = pageSize;
				// The spinner stops once the request is sent, not when it finishes. parseForums
				// also stops it when data arrives.
				swipeRefreshLayout.setRefreshing(false);
				adapter.setEnableLoadMore(true);
			}
		}, 1000);
	}

	private void initViews() {

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

		// createAdapter builds the adapter over forumList and also assigns the field itself.
		adapter = createAdapter();
		adapter.setOnLoadMoreListener(this, recyclerView);
		adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
		adapter.setEnableLoadMore(true);
		adapter.disableLoadMoreIfNotFullPage();

		// Inflated without a parent. The adapter shows it whenever its data is empty, for example
		// when a search matches nothing.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
		TextView emptyMessage = (TextView) emptyView.findViewById(R.id.tvError);
		emptyMessage.setText("暂时没有相关文章哦，搜搜别的试试");
		adapter.setEmptyView(emptyView);
		recyclerView.setAdapter(adapter);

		// forumList has not been filled yet at this point, so this starts at 0.
		loadedCount = adapter.getData().size();
	}

	private void setListeners() {
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Reads forumList by position, so it depends on the list matching the adapter
				// rows. The child-click handler reads adapter.getItem instead.
				Forum forum = forumList.get(position);
				// Only items parsed with an unrecognised dynamic_type get a share bean, and those
				// go to ForumShareRouter. All other items open the detail screen with their id.
				if (forum.getShareBean() != null) {
					ForumShareRouter.startActivity(context, forum);
				} else {
					startActivity(new Intent(context, ForumDetailActivity.class).putExtra("articleId", forum.getId()));
				}
			}
		});

		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view,
										 int position) {
				Forum forum = (Forum) adapter.getItem(position);
				switch (view.getId()) {
					// The avatar and the user name both open the author's profile by uid.
					case R.id.ivAvatar:
						startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", forum.getUserId()));
						break;
					case R.id.tvUserName:
						startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", forum.getUserId()));
						break;
					// Liking, commenting and deleting need a login. Without one, LoginActivity
					// opens and no request is sent.
					case R.id.btnLike:
						if (CommonUtils.checkLogin(context)) {
							toggleLike(forum, position);
						} else {
							startActivity(new Intent(context, LoginActivity.class));
						}
						break;
					case R.id.btnComment:
						if (CommonUtils.checkLogin(context)) {
							startActivity(new Intent(context, ForumCommentActivity.class).putExtra("articleId", forum.getId()));
						} else {
							startActivity(new Intent(context, LoginActivity.class));
						}
						break;
					// Sharing needs no login. The login state only changes the WeChat link built
					// in shareForum.
					case R.id.btnShare:
						shareForum(position);
						break;
					case R.id.btnDelete:
						if (CommonUtils.checkLogin(context)) {
							delete(forum.getId(), position);
						} else {
							startActivity(new Intent(context, LoginActivity.class));
						}
						break;
				}
			}
		});
	}

	/**
	 * Posts the session key, the "search" channel, the keyword and the current page, then applies
	 * the result in the response callback according to whether page is 1.
	 */
	private void loadForums() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("channel", "search");
		params.put("keyword", keyword);
		params.put("page", page);
		HttpHelper.post("https://www.example/xfapi/index.php?act=dynamic_info&op=index", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = JSON.parseObject(json).getJSONObject("datas");
					// A response whose "datas" object holds an "error" key goes to the toast
					// branch, and the message is then read from "datas", not from the top-level
					// object.
					if (!jsonObject.containsKey("error")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						totalCount = jsonObject.getIntValue("total");
						// An empty or missing data array on page 1 clears the list, so the empty
						// view shows. On a later page it calls loadMoreEnd(false) instead. For
						// example, page 3 returning [] ends paging.
						if (jsonArray == null || jsonArray.size() == 0) {
							if (page == 1) {
								forumList.clear();
								adapter.setNewData(forumList);
							} else {
								adapter.loadMoreEnd(false);
							}
						} else {
							// Page 1 clears the list before parsing, so a refresh does not
							// duplicate rows. Later pages append and notify the adapter.
							if (page == 1) {
								forumList.clear();
								parseForums(jsonArray);
								adapter.setNewData(forumList);
							} else {
								parseForums(jsonArray);
								adapter.notifyDataSetChanged();
							}
						}
						if (page == 1) {
							adapter.setNewData(forumList);
						}
					} else {
						ToastUtils.showShort(context, jsonObject.getString("error"));
					}
				} catch (com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Undoes the increment made by load-more so the page can be asked for again. A
				// failure on page 1 keeps page at 1.
				if (page > 1) {
					page--;
				}
				ToastUtils.showShort(context, "服务器访问失败");
			}
		});
	}

	/**
	 * Converts each array element into a Forum appended to forumList, choosing fields by
	 * dynamic_type: 1 text, 2 image-text, 4 video, 5 article. Any other value goes to the share
	 * branch, including a missing key, which getIntValue reads as 0.
	 */
	private void parseForums(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Forum forum = new Forum();
			forum.setId(jsonObject.getIntValue("id"));
			forum.setTitle(jsonObject.getString("title"));
			forum.setUserId(jsonObject.getIntValue("uid"));
			forum.setUserName(jsonObject.getString("member_nickname"));
			forum.setUserAvatar(jsonObject.getString("member_avatar"));
			JSONObject dynamic_content = jsonObject.getJSONObject("dynamic_content");

			if (jsonObject.getIntValue("dynamic_type") == 1) {//文字
				forum.setArticleGener("text");
				forum.setContent(dynamic_content.getString("text_content"));
				// The audio URL is set only when the key is present, so posts without audio keep
				// the Forum default.
				if (dynamic_content.get("audio_content") != null) {
					forum.setAudioUrl(dynamic_content.getString("audio_content"));
				}
			} else if (jsonObject.getIntValue("dynamic_type") == 2) {//图文
				forum.setArticleGener("article");
				forum.setContent(dynamic_content.getString("text_content"));
				// image_content is read from the item itself, not from dynamic_content. One entry
				// sets imageUrl, several set imageList, and none or absent sets neither.
				JSONArray jsonArray1 = jsonObject.getJSONArray("image_content");
				if (jsonArray1 != null && jsonArray1.size() == 1) {
					forum.setImageUrl(jsonArray1.getString(0));
				} else if (jsonArray1 != null && jsonArray1.size() > 1) {
					List<String> imgList = new ArrayList<>();
					for (int j = 0; j < jsonArray1.size(); j++) {
						imgList.add(jsonArray1.getString(j));
					}
					forum.setImageList(imgList);
				}
				if (dynamic_content.get("audio_content") != null) {
					forum.setAudioUrl(dynamic_content.getString("audio_content"));
				}
			} else if (jsonObject.getIntValue("dynamic_type") == 4) {//视频
				forum.setArticleGener("video");
				forum.setContent(dynamic_content.getString("text_content"));
				if (dynamic_content.get("video_content") != null) {
					forum.setVideoUrl(dynamic_content.getString("video_content"));
				}
				if (dynamic_content.get("video_thumb") != null) {
					forum.setImageUrl(dynamic_content.getString("video_thumb"));
				}
			} else if (jsonObject.getIntValue("dynamic_type") == 5) { //文章
				forum.setArticleGener("article");
				forum.setContent(dynamic_content.getString("article_text"));
				forum.setImageUrl(dynamic_content.getString("article_cover"));
			} else {//分享
				// Share items keep their resource data in a ShareContent, and the post title is
				// taken from text_content. The non-null share bean is what routes row clicks to
				// ForumShareRouter.
				forum.setArticleGener("share");
				ShareContent shareContent = new ShareContent();
				shareContent.setType(dynamic_content.getString("resource_type"));
				// The share image is copied only when it is non-empty.
				if (!TextUtils.isEmpty(dynamic_content.getString("share_image")))
					shareContent.setImageUrl(dynamic_content.getString("share_image"));
				shareContent.setId(dynamic_content.getString("share_id"));
				shareContent.setTitle(dynamic_content.getString("share_content"));
				shareContent.setText(dynamic_content.getString("text_content"));
				shareContent.setUrl(dynamic_content.getString("share_url"));
				forum.setTitle(shareContent.getText());
				forum.setShareBean(shareContent);
			}
			forum.setCateName(jsonObject.getString("cate_name"));
			forum.setDetailUrl(jsonObject.getString("detail_link"));
			forum.setDetail_wechat_link(jsonObject.getString("detail_wechat_link"));
			forum.setAreaShow(jsonObject.getIntValue("is_display_area") == 1);
			forum.setTime(jsonObject.getLongValue("create_time"));
			forum.setArea(jsonObject.getString("city_name"));
			// A missing comments or dynamic_page_views key counts as 0.
			forum.setCommentsCount(jsonObject.get("comments") != null ? jsonObject.getIntValue("comments") : 0);

			// Likes are stored as a string, with an empty or missing value becoming "0".
			// toggleLike later parses it as an integer.
			forum.setLikesCount(!TextUtils.isEmpty(jsonObject.getString("dynamic_likes")) ? jsonObject.getString("dynamic_likes") : "0");

			forum.setVisitCount(jsonObject.get("dynamic_page_views") != null ? jsonObject.getIntValue("dynamic_page_views") : 0);
			// Any non-zero is_like marks the post as liked by the current user.
			forum.setLike(jsonObject.getIntValue("is_like") != 0);
			forumList.add(forum);
		}
		// After appending, loadedCount holds the whole list size. The refresh spinner is stopped
		// here as well.
		loadedCount = forumList.size();
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Sends the post id with the session key. On is_success 1 it removes the row at the position
	 * captured when the button was clicked.
	 */
	private void delete(int articleId, final int position) {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("id", articleId);
		HttpHelper.post("https://service.example/v1/dynamic-del-comment/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						JSONObject jsonObject;
						try {
							jsonObject = JSON.parseObject(json);
							// Branches on whether the raw response text contains "error" anywhere.
							// In that case the message shown is read from "datas".
							if (!json.contains("error")) {
								JSONObject datas = jsonObject.getJSONObject("datas");
								if (datas.getIntValue("is_success") == 1) {
									ToastUtils.showShort(context, "删除成功");
									adapter.remove(position);
								} else {
									ToastUtils.showShort(context, "删除失败");
								}
							} else {
								JSONObject datas = jsonObject.getJSONObject("datas");
								ToastUtils.showShort(context, datas.getString("error"));
							}
						} catch (com.alibaba.fastjson.JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ToastUtils.showShort(context, "服务器访问失败...");
					}
				});
	}

	/**
	 * Sends type 2 when the post is currently liked and type 1 otherwise. On success it adjusts
	 * the count by one and flips the flag. For example, 7 likes while not liked sends type 1 and
	 * becomes "8" and liked.
	 */
	private void toggleLike(final Forum forum, final int position) {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		params.put("id", forum.getId());
		if (forum.isLike()) params.put("type", 2);
		else params.put("type", 1);
		params.toString();
		HttpHelper.post("https://service.example/v1/dynamic-like/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						JSONObject jsonObject;
						try {
							jsonObject = JSON.parseObject(json);
							if (!json.contains("error")) {
								JSONObject datas = jsonObject.getJSONObject("datas");
								if (datas.getIntValue("is_success") == 1) {
									// isLike is read before it is flipped, so the toast and the
									// count change match the request that was sent.
									if (forum.isLike()) {
										ToastUtils.showShort(context, "取消点赞成功");
										forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount()) - 1));
										forum.setLike(false);
									} else {
										ToastUtils.showShort(context, "点赞成功");
										forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount()) + 1));
										forum.setLike(true);
									}
									// The forum is passed as a payload, so only this row is
									// rebound with its new like state.
									adapter.notifyItemChanged(position, forum);
								} else {
									if (forum.isLike()) {
										ToastUtils.showShort(context, "取消点赞失败");
									} else {
										ToastUtils.showShort(context, "点赞失败");
									}
								}
							} else {
								JSONObject datas = jsonObject.getJSONObject("datas");
								ToastUtils.showShort(context, datas.getString("error"));
							}
						} catch (com.alibaba.fastjson.JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ToastUtils.showShort(context, "服务器访问失败...");
					}
				});
	}

	/**
	 * Builds a ShareContent for the row and shows it in a ShareDialog. The title falls back from
	 * the post title to a category-based text to a fixed text, and the body falls back from the
	 * content to a fixed text. Type, id and image then depend on the item's kind.
	 */
	private void shareForum(int position) {
		Forum forum = forumList.get(position);
		ShareContent shareContent = new ShareContent();
		String title = "";
		String text = "";
		String imageUrl = "";
		String type = "";
		int forumType = 0;
		if (!TextUtils.isEmpty(forum.getTitle())) title = forum.getTitle();
		else if (!TextUtils.isEmpty(forum.getCateName())) {
			title = "【互动天下-" + forum.getCateName() + "】记录美好生活，互动你我他";
		} else title = "【互动天下】记录美好生活，互动你我他";
		if (!TextUtils.isEmpty(forum.getContent())) text = forum.getContent();
		else text = "你喜欢的 才是互动";
		// Every Forum from parseForums has its kind set, so these equals calls compare against a
		// non-null value for those items.
		if (forum.getArticleGener().equals("text")) {// 文字
			type = "forum";
			forumType = 6;
			imageUrl = "https://www.example/data/upload/delivery/logo.png";
			shareContent.setId(String.valueOf(forum.getId()));
		} else if (forum.getArticleGener().equals("article")) {// 图文
			// Image order: the item's own image first, then the first entry of imageList, then a
			// fixed default image.
			if (!TextUtils.isEmpty(forum.getImageUrl())) {
				imageUrl = forum.getImageUrl();
			} else if (forum.getImageList() != null && !TextUtils.isEmpty(forum.getImageList().get(0))) {
				imageUrl = forum.getImageList().get(0);
			} else {
				imageUrl = "https://www.example/data/upload/delivery/logo.png";
			}
			type = "forum";
			forumType = 6;
			shareContent.setId(String.valueOf(forum.getId()));
		} else if (forum.getArticleGener().equals("video")) {// 视频
			if (!TextUtils.isEmpty(forum.getImageUrl())) imageUrl = forum.getImageUrl();
			else
				imageUrl = "https://www.example/data/upload/delivery/logo.png";
			type = "forum";
			forumType = 6;
			shareContent.setId(String.valueOf(forum.getId()));
		} else if (forum.getArticleGener().equals("share")) {// 分享
			if (!TextUtils.isEmpty(forum.getShareBean().getImageUrl()))
				imageUrl = forum.getShareBean().getImageUrl();
			else
				imageUrl = "https://www.example/data/upload/delivery/logo.png";
			// resource_type "1" to "5" map to type local, car, ad, secondsell and job, with
			// forumType equal to that digit and the shared resource's id. "6" maps to forum with
			// the post's own id. Any other value keeps type "", forumType 0 and the fallback title
			// and text.
			if (forum.getShareBean().getType().equals("1")) {
				type = "local";
				title = "本地信息-" + forum.getShareBean().getTitle();
				text = forum.getShareBean().getText();
				shareContent.setId(forum.getShareBean().getId());
				forumType = 1;
			} else if (forum.getShareBean().getType().equals("2")) {
				type = "car";
				title = "示例拼车-" + forum.getShareBean().getTitle();
				text = forum.getShareBean().getText();
				shareContent.setId(forum.getShareBean().getId());
				forumType = 2;
			} else if (forum.getShareBean().getType().equals("3")) {
				type = "ad";
				title = "示例拼车-" + forum.getShareBean().getTitle();
				text = forum.getShareBean().getText();
				shareContent.setId(forum.getShareBean().getId());
				forumType = 3;
			} else if (forum.getShareBean().getType().equals("4")) {
				type = "secondsell";
				title = "示例拼车-" + forum.getShareBean().getTitle();
				text = forum.getShareBean().getText();
				shareContent.setId(forum.getShareBean().getId());
				forumType = 4;
			} else if (forum.getShareBean().getType().equals("5")) {
				type = "job";
				title = "示例拼车-" + forum.getShareBean().getTitle();
				text = forum.getShareBean().getText();
				shareContent.setId(forum.getShareBean().getId());
				forumType = 5;
			} else if (forum.getShareBean().getType().equals("6")) {
				type = "forum";
				title = "示例互动天下";
				text = forum.getShareBean().getText();
				shareContent.setId(String.valueOf(forum.getId()));
				forumType = 6;
			}
		}
		shareContent.setTitle(title);
		shareContent.setText(text);
		shareContent.setImageUrl(imageUrl);
		shareContent.setUrl(forum.getDetailUrl());
		// When logged in, the WeChat link gets the cached fxid and agent_id appended as smid and
		// agent_id, with share_status "1". Otherwise the plain link is used with "0".
		if (UserInfoCache.getInstance(context).getBooleanValue("login")) {
			shareContent.setShare_status("1");
			shareContent.setWeixin_url(forum.getDetail_wechat_link() + "&smid=" +
					UserInfoCache.getInstance(context).getUserInfo("fxid") +
					"&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
		} else {
			shareContent.setShare_status("0");
			shareContent.setWeixin_url(forum.getDetail_wechat_link());
		}
		shareContent.setType(type);
		shareContent.setForumType(forumType);
		FragmentManager fragmentManager = getSupportFragmentManager();
		ShareDialog dialog = new ShareDialog();
		dialog.show(fragmentManager, null);
		dialog.setData(shareContent);
	}

	/**
	 * Assigns the field as a side effect as well as returning it. The adapter is built over
	 * forumList, so both work on the same list reference.
	 */
	private BaseQuickAdapter createAdapter() {
		adapter = new ForumAdapter(forumList);
		return adapter;
	}

}
