/*
 * Shows one channel's forum posts as a paged list from a web API, with pull-to-refresh, load-more,
 * share, like and delete actions, and for the "region" channel a location header with an address
 * picker. onViewCreated reads the channel from the "data" argument, registers a local broadcast
 * receiver, builds the list and adapter and binds item listeners. loadIfReady holds back the first
 * loadForums until the view exists and the fragment is visible. loadForums sends channel, region
 * and page parameters, and its response is parsed into the forums list, which is handed to the
 * adapter. The page field is shared by all of these: refresh and broadcasts reset it to 1,
 * load-more raises it, and a failed later page lowers it again.
 */
package com.cyrevik.app.ui.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BottomDialog;
import com.cyrevik.app.adapter.ForumNewAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.listener.LocationChangeListener;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.widget.OnAddressSelectedListener;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as its own swipe-refresh listener, load-more listener and address-selection listener.
 */
public class ForumListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, OnAddressSelectedListener {

	private SwipeRefreshLayout refreshLayout;
	public RecyclerView recyclerView;
	RecyclerViewHeader header;

	/**
	 * Holds the "data" argument. "region", "circles", "video" and "interaction" are sent as the
	 * channel itself; any other value is sent as cate_id under the "classify" channel.
	 */
	private String channel = "";
	protected List<Forum> forums = new ArrayList<Forum>();
	View emptyView;

	/**
	 * Overwritten from the response's "total" on each successful load.
	 */
	private int totalCount = 20;
	private int pageSize = 20;
	private int dataCount = 0;
	/**
	 * One-based page number sent with each request. Refresh and broadcasts set it to 1, load-more
	 * adds 1, and a failed later page takes it back by 1.
	 */
	private int page = 1;
	private LinearLayout locationLayout;
	private TextView changeButton;
	private TextView locationText;
	/**
	 * 0 means no region has been picked by hand, so loadForums falls back to the cached location.
	 * 1, 2 and 3 mean province, city and district, and choose which id parameter carries
	 * regionCode.
	 */
	private int regionLevel = 0;
	private String regionCode = "";
	private BottomDialog addressPicker;
	private String regionName = "";
	private LocationChangeListener locationListener;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter filter;
	private ForumReceiver receiver;
	/**
	 * viewCreated and userVisible are both needed by loadIfReady, which clears both after it
	 * loads.
	 */
	private boolean viewCreated = false;
	private boolean userVisible = false;
	/**
	 * Reassigned by every newInstance call, so it refers to the most recently created fragment.
	 */
	private static ForumListFragment instance;
	protected View rootView;
	protected Activity activity;
	protected BaseQuickAdapter adapter;

	/**
	 * Listens for the forum action registered in onViewCreated and reloads the first page. An
	 * intent with neither extra set to true is ignored.
	 */
	private class ForumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean comeWith = intent.getBooleanExtra("comeWith", false);
			boolean isPublish = intent.getBooleanExtra("isPublish", false);
			// comeWith is checked first; either extra reloads the list from page 1.
			if (comeWith) {
				page = 1;
				loadForums();
			} else if (isPublish) {
				page = 1;
				loadForums();
			}
		}

	}

	/**
	 * Builds a ShareContent for the post at this position and opens a ShareDialog with it. The
	 * title falls back from the post title, to a category-based text, to a fixed text, and the
	 * content falls back to a fixed line.
	 */
	private void shareForum(int position) {
		final Forum forum = forums.get(position);
		ShareContent messageContent = new ShareContent();
		String title = "", content = "", imageUrl = "", type = "";
		int forumType = 0;
		if (!StringUtils.isEmpty(forum.getTitle())) {
			title = forum.getTitle();
		} else {
			if (!StringUtils.isEmpty(forum.getCateName())) {
				title = "【互动天下-"+forum.getCateName()+"】记录美好生活，互动你我他";
			}else{
				title = "【互动天下】记录美好生活，互动你我他";
			}
		}

		if (!StringUtils.isEmpty(forum.getContent())) {
			content = forum.getContent();
		} else {
			content = "你喜欢的 才是互动";
		}

		// For "text" posts no image is taken from the post; the fixed logo is always used. The
		// post id and forumType 6 are used.
		if (forum.getArticleGener().equals("text")) {

			type = "forum";

			messageContent.setId(String.valueOf(forum.getId()));
			forumType = 6;
			imageUrl = "https://web.lifeforum.example/data/upload/delivery/logo.png";
		} else if (forum.getArticleGener().equals("article")) {
			// The image is chosen as the single image first, then the first entry of the
			// multi-image list, and finally the logo.
			if (!StringUtils.isEmpty(forum.getImageUrl())) {

				imageUrl = forum.getImageUrl();
			} else if (forum.getImageList()!=null&&!StringUtils.isEmpty(forum.getImageList().get(0))){
				imageUrl = forum.getImageList().get(0);
			}else{
				imageUrl = "https://web.lifeforum.example/data/upload/delivery/logo.png";
			}
			type = "forum";
			messageContent.setId(String.valueOf(forum.getId()));
			forumType = 6;
		} else if (forum.getArticleGener().equals("video")) {
			if (!StringUtils.isEmpty(forum.getImageUrl())) {
				imageUrl = forum.getImageUrl();
			}else {

				imageUrl = "https://web.lifeforum.example/data/upload/delivery/logo.png";
			}
			type = "forum";

			messageContent.setId(String.valueOf(forum.getId()));
			forumType = 6;
		} else if (forum.getArticleGener().equals("share")) {
			if (!StringUtils.isEmpty(forum.getShareBean().getImageUrl())
					) {
				imageUrl = forum.getShareBean().getImageUrl();
			} else {
				imageUrl = "https://web.lifeforum.example/data/upload/delivery/logo.png";
			}
			if (forum.getShareBean().getType().equals("1")) {
				type = "local";

				title = "本地信息-"+forum.getShareBean().getTitle();
				content = forum.getShareBean().getText();
				messageContent.setId(forum.getShareBean().getId());
				forumType = 1;
			} else if (forum.getShareBean().getType().equals("2")) {
				type = "car";

				title = "星河拼车-"+forum.getShareBean().getTitle();
				content = forum.getShareBean().getText();
				messageContent.setId(forum.getShareBean().getId());
				forumType = 2;

			} else if (forum.getShareBean().getType().equals("3")) {
				type = "ad";

				title = "星河拼车-"+forum.getShareBean().getTitle();
				content = forum.getShareBean().getText();
				messageContent.setId(forum.getShareBean().getId());
				forumType = 3;
			} else if (forum.getShareBean().getType().equals("4")) {
				type = "secondsell";
				title = "星河拼车-"+forum.getShareBean().getTitle();
				content = forum.getShareBean().getText();
				messageContent.setId(forum.getShareBean().getId());
				forumType = 4;
			} else if (forum.getShareBean().getType().equals("5")) {
				type = "job";
				title = "星河拼车-"+forum.getShareBean().getTitle();
				content = forum.getShareBean().getText();
				messageContent.setId(forum.getShareBean().getId());
				forumType = 5;
			} else if (forum.getShareBean().getType().equals("6")) {
				type = "forum";
				title = "星河互动天下";
				content = forum.getShareBean().getText();
				messageContent.setId(forum.getShareBean().getId());
				forumType = 6;//论坛类型
			}
		}
		messageContent.setTitle(title);
		messageContent.setText(content);
		messageContent.setImageUrl(imageUrl);
		messageContent.setUrl(forum.getDetailUrl());
		// When the user is logged in, the WeChat link gets smid and agent_id from the cached user
		// info, appended with "&". Share status "1" marks this case, and "0" is used for guests.
		if (UserInfoCache.getInstance(getActivity())
				.getBooleanValue("login")) {
			messageContent.setShare_status("1");
			messageContent.setWeixin_url(forum.getWeixin_url()+"&smid=" + UserInfoCache
					.getInstance(activity).getUserInfo("fxid")+"&agent_id="+UserInfoCache
					.getInstance(activity).getUserInfo("agent_id"));
			} else {
				messageContent.setShare_status("0");
				messageContent.setWeixin_url(forum.getWeixin_url());
			}
			messageContent.setType(type);
			messageContent.setForumType(forumType);

			FragmentManager fm = getChildFragmentManager();
			ShareDialog mShare = new ShareDialog();

			// show() only commits a fragment transaction, so setData still reaches the dialog
			// before the dialog builds its view.
			mShare.show(fm, null);
			mShare.setData(messageContent);
		}

	/**
	 * Wires the list, the refresh layout and the adapter from createAdapter. The empty view is
	 * inflated with the activity, so the activity field must already be set.
	 */
	private void initRecyclerView(View View) {
		recyclerView = (RecyclerView) View.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		refreshLayout = (SwipeRefreshLayout) View.findViewById(R.id.srl);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
		adapter = createAdapter();
		adapter.setOnLoadMoreListener(this, recyclerView);
		adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
		adapter.setEnableLoadMore(true);
		adapter.disableLoadMoreIfNotFullPage();
		emptyView = LayoutInflater.from(activity).inflate(
				R.layout.empty_view, null);
		TextView tv = (TextView) emptyView
				.findViewById(R.id.tvError);
		tv.setText("暂时没有相关文章哦，切换别的频道看看");
		adapter.setEmptyView(emptyView);
		recyclerView.setAdapter(adapter);
		// The adapter is still empty here, so dataCount starts at 0.
		dataCount = adapter.getData().size();
	}

	/**
	 * Turns each JSON object into a Forum and appends it to forums. dynamic_type 1 gives text, 2
	 * an article with images, 4 a video and 5 an article with a cover. Any other value, including
	 * a missing one (which fastjson reads as 0), gives a shared resource. The method ends by
	 * stopping the refresh spinner and hiding the progress dialog for its callers.
	 */
	private void parseForums(JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Forum forum = new Forum();
			forum.setId(obj.getIntValue("id"));
			forum.setTitle(obj.getString("title"));
			forum.setUserId(obj.getIntValue("uid"));
			forum.setUserName(obj.getString("member_nickname"));
			forum.setUserAvatar(obj.getString("member_avatar"));
			forum.setType(obj.getString("type"));
			JSONObject dynamic_contentObject = obj.getJSONObject("dynamic_content");
			forum.setDynamic_type(obj.getString("dynamic_type"));
			if (obj.getIntValue("dynamic_type") == 1) {
				forum.setArticleGener("text");
				forum.setContent(dynamic_contentObject.getString("share_text"));
				if (dynamic_contentObject.get("audio_content")!=null) {
					forum.setAudioUrl(dynamic_contentObject.getString("audio_content"));
				}
			} else if (obj.getIntValue("dynamic_type") == 2) {
				forum.setArticleGener("article");
				if (!StringUtils.isEmpty(dynamic_contentObject.getString("share_text"))) {
					forum.setContent(dynamic_contentObject.getString("share_text"));
				}
				JSONArray image_contentArray = obj.getJSONArray("image_content");
				// With one or two images the first becomes imageUrl. With three or more, all of
				// them go into imageList and imageUrl is left unset; for example, 3 URLs give a
				// list of 3.
				if (image_contentArray!=null&&image_contentArray.size() == 1) {
					forum.setImageUrl(image_contentArray.getString(0));
				}
				if (image_contentArray!=null&&image_contentArray.size() == 2) {
					forum.setImageUrl(image_contentArray.getString(0));
				} else if (image_contentArray!=null&&image_contentArray.size()> 2) {
					List<String> list = new ArrayList<String>();

					for (int j = 0; j < image_contentArray.size(); j++) {
						list.add(image_contentArray.getString(j));
					}
					forum.setImageList(list);
				}
				if (dynamic_contentObject.get("audio_content")!=null) {
					forum.setAudioUrl(dynamic_contentObject.getString("audio_content"));
				}
			} else if (obj.getIntValue("dynamic_type") == 4) {
				forum.setArticleGener("video");

				if (!StringUtils.isEmpty(dynamic_contentObject.getString("text_content"))) {
					forum.setContent(dynamic_contentObject.getString("text_content"));
				}
				if (dynamic_contentObject.get("video_content") !=null) {
					forum.setVideoUrl(dynamic_contentObject.getString("video_content"));
				}
				if (dynamic_contentObject.get("video_thumb") !=null) {

					forum.setImageUrl(dynamic_contentObject.getString("video_thumb"));
				}
			}else if (obj.getIntValue("dynamic_type") == 5) {
				forum.setArticleGener("article");
				forum.setContent(dynamic_contentObject.getString("share_text"));
				forum.setImageUrl(dynamic_contentObject.getString("article_cover"));
			} else {
				forum.setArticleGener("share");
				ShareContent shareContent = new ShareContent();
				shareContent.setType(dynamic_contentObject.getString("resource_type"));
				if (!StringUtils.isEmpty(dynamic_contentObject.getString("share_image"))) {
					shareContent.setImageUrl(dynamic_contentObject.getString("share_image"));
				}
				shareContent.setId(dynamic_contentObject.getString("share_id"));
				shareContent.setTitle(dynamic_contentObject.getString("share_content"));
				shareContent.setText(dynamic_contentObject.getString("text_content"));
				shareContent.setUrl(dynamic_contentObject.getString("share_url"));
				forum.setTitle(shareContent.getText());
				forum.setShareBean(shareContent);
			}
			forum.setCateName(obj.getString("cate_name"));
			forum.setDetailUrl(obj.getString("detail_link"));
			forum.setWeixin_url(obj.getString("detail_wechat_link"));
			forum.setAreaShow(obj.getIntValue("is_display_area") == 1 ? true : false);
			forum.setTime(obj.getLongValue("create_time"));
			forum.setArea(obj.getString("city_name"));
			// A missing comment count or view count becomes 0. The like count stays a string, "0"
			// when empty, because toggleLike parses it as an integer.
			forum.setCommentsCount(obj.get("comments") != null ? obj.getIntValue("comments") : 0);
			forum.setLikesCount(!StringUtils.isEmpty(obj.getString("dynamic_likes"))?obj.getString("dynamic_likes") : "0");
			forum.setVisitCount(obj.get("dynamic_page_views") != null ? obj.getIntValue("dynamic_page_views") : 0);
			// Any nonzero is_like counts as liked.
			forum.setLike(obj.getIntValue("is_like") == 0 ? false : true);
			forums.add(forum);
		}
		dataCount = forums.size();
		refreshLayout.setRefreshing(false);
		DialogUtils.hintProgressDialog();
	}

	/**
	 * Sends type=0 to unlike when the post is liked, and type=1 otherwise, through a URL passed to
	 * EncryptUtils.encryptflow with the cached unionid. Only code 1 changes local state: the flag
	 * flips and the count moves by one (for example "12" becomes "13"), then only that row is
	 * redrawn.
	 */
	private void toggleLike(final Forum forum, final int position) {
		RequestParams params = new RequestParams();
		String url;
		if(forum.isLike()){
			url = "https://api.lifeforum.example/v1/dynamic-like/" + forum.getId() + "?type=0";
		}else{
			url = "https://api.lifeforum.example/v1/dynamic-like/" + forum.getId() + "?type=1";
		}
		url = EncryptUtils.encryptflow(url,
				UserInfoCache.getInstance(activity).getUserInfo("unionid"));
		HttpHelper.get(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] binaryData) {
						String result = new String(binaryData);
						try {
							JSONObject object = JSON
									.parseObject(result);
							// The raw body text is searched for "error", not just a key, so any
							// occurrence of that word takes the error branch.
							if (!result.contains("error")) {
								boolean isSuccess = ( object.getIntValue("code")==1);
								if (isSuccess) {
									if (forum.isLike()) {
										ToastUtils.showShort(activity, "取消点赞成功");
										forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount())-1));
										forum.setLike(false);
									}else {
										ToastUtils.showShort(activity, "点赞成功");
										forum.setLikesCount(String.valueOf(Integer.valueOf(forum.getLikesCount())+1));
										forum.setLike(true);
									}
									adapter.notifyItemChanged(position,forum);
								} else {
									if (forum.isLike()) {
										ToastUtils.showShort(activity, "取消点赞失败");

									}else {
										ToastUtils.showShort(activity, "点赞失败");
									}
								}
							} else {
								ToastUtils.showShort(activity,
										object.getJSONObject("datas")
												.getString("error"));
							}
						} catch (Exception e) {
							// Parsing and number errors are only printed, so the row and the count
							// stay as they were.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] binaryData, Throwable error) {
						ToastUtils.showShort(activity, "服务器访问失败...");
					}
				});
	}

	/**
	 * Posts the cached key and the post id. The position argument is not used to find the row.
	 */
	private void delete(final int id, final int position) {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(activity)
				.getUserInfo("key"));
		params.put("id", id);
		HttpHelper.post("https://api.lifeforum.example/v1/dynamic-del-comment/",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] binaryData) {
						String result = new String(binaryData);
						JSONObject object;
						try {
							object = JSON.parseObject(result);
							if (!result.contains("error")) {
								object = object.getJSONObject("datas");
								boolean isSuccess = object
										.getIntValue("is_success") == 1;
								if (isSuccess) {
									ToastUtils.showShort(activity, "删除成功");
									// The row is found again by the post id, since the list may have changed.
									for (int i = 0; i < adapter.getData().size(); i++) {
										if (((Forum) adapter.getData().get(i)).getId() == id) {
											adapter.remove(i);
											break;
										}
									}
								} else {
									ToastUtils.showShort(activity, "删除失败");
								}
							} else {
								ToastUtils.showShort(activity, object
										.getJSONObject("datas")
										.getString("error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] binaryData, Throwable error) {
						ToastUtils.showShort(activity, "服务器访问失败...");
					}
				});
	}

	/**
	 * Builds the request from the channel and page and fetches one page of posts. For the region
	 * channel, a hand-picked region is used first. Otherwise the cached districtCode, cityCode and
	 * province are tried in that order, and if all are empty no region filter is sent.
	 */
	private void loadForums() {
		RequestParams params = new RequestParams();
		params.put("key", UserInfoCache.getInstance(activity)
				.getUserInfo("key"));
		if (channel.equals("region")) {
			params.put("channel", channel);
			if (regionLevel != 0) {
				if (regionLevel == 1) {
					params.put("province_id", regionCode);
				} else if (regionLevel == 2) {
					params.put("city_id", regionCode);
				} else if (regionLevel == 3) {
					params.put("area_id", regionCode);
				}
			} else {
				if (!StringUtils.isEmpty(UserInfoCache.getInstance(activity).getUserInfo("districtCode"))){
					params.put("area_id", UserInfoCache.getInstance(activity)
							.getUserInfo("districtCode"));
				}else if (!StringUtils.isEmpty(UserInfoCache.getInstance(activity).getUserInfo("cityCode"))){
					params.put("city_id", UserInfoCache.getInstance(activity)
							.getUserInfo("cityCode"));
				}else if (!StringUtils.isEmpty(UserInfoCache.getInstance(activity).getUserInfo("province"))){
					params.put("province_id", UserInfoCache.getInstance(activity)
							.getUserInfo("province"));
				}
			}
		} else if (channel.equals("circles")) {
			params.put("channel", channel);
		} else if (channel.equals("video")) {
			params.put("channel", channel);
		}else if (channel.equals("interaction")) {
			params.put("channel", "interaction");
		}else {
			params.put("channel", "classify");
			params.put("cate_id", channel);
		}
		params.put("page", page);
		String url = "https://web.lifeforum.example/xfapi/index.php?act=dynamic_info&op=index&" + params.toString();
		// The blocking progress dialog is shown only for the first page. parseForums or the error
		// paths hide it.
		if (page == 1) {
			DialogUtils.showProgressDialog(activity, "请求中...", true);
		}
		HttpHelper.get(
				"https://web.lifeforum.example/xfapi/index.php?act=dynamic_info&op=index",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] binaryData) {
						String result = new String(binaryData);
						// A next page's footer is completed when its answer arrives, so one is asked for at a time.
						if (page > 1) {
							adapter.loadMoreComplete();
						}
						try {
							JSONObject resultObj = JSON
									.parseObject(result);
							JSONObject datasObj = resultObj.getJSONObject("datas");
							// A response counts as an error if datas is missing or carries an
							// "error" key.
							if (datasObj != null && !datasObj.containsKey("error")) {
								JSONArray array = datasObj.getJSONArray("data");
								// The total is stored even when the page itself is empty.
								totalCount = datasObj
										.getIntValue("total");
								if (array != null && array.size() != 0) {
									// Page 1 replaces the list, clearing it before parsing. Later
									// pages append to it and refresh the whole adapter.
									if (page == 1) {
										forums.clear();
										parseForums(array);
										adapter.setNewData(forums);
									} else {
										parseForums(array);
										adapter.notifyDataSetChanged();
									}
								} else {
									DialogUtils.hintProgressDialog();
									// An empty first page clears the list so the empty view shows.
									// An empty later page ends load-more with its end footer kept
									// visible.
									if (page == 1) {
										forums.clear();
										adapter.setNewData(forums);
									} else {
										adapter.loadMoreEnd(false);
									}
								}
							}else{
								DialogUtils.hintProgressDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtils.hintProgressDialog();
							refreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] binaryData, Throwable error) {
						ToastUtils.showShort(activity, "服务器访问失败");
						DialogUtils.hintProgressDialog();
						// Rolling back the page makes the next load-more ask for the same page
						// again. For example, if page 3 fails, page becomes 2, and the next
						// attempt requests 3.
						if (page > 1) {
							page -= 1;
							adapter.loadMoreComplete();
						}
					}
				});
	}

	/**
	 * Item taps open shared resources through ForumShareRouter and other posts in
	 * ForumDetailActivity2. Request code 0 and the "postion" extra let onActivityResult remove the
	 * row afterwards.
	 */
	private void bindItemListeners() {
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Forum forum = forums.get(position);
				if(forum.getShareBean() != null){
					ForumShareRouter.startActivity(activity, forum);
				}else{
					Intent intent = new Intent();
					intent.setClass(activity, ForumDetailActivity2.class);
					intent.putExtra("articleId", forum.getId());
					intent.putExtra("postion",""+position);
					intent.putExtra("dynamic_type" ,forum.getDynamic_type());
					startActivityForResult(intent, 0);
				}
			}
		});

		// The avatar and the user name both open the author's profile. Comment, like and delete
		// need a login and otherwise open LoginActivity.
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				Forum forum = (Forum) adapter.getItem(position);
				switch (view.getId()){
					//头像
					case R.id.ivAvatar:
						startActivity(new Intent(activity, ForumProfileActivity.class)
								.putExtra("userId", forum.getUserId()));
						break;
					//用户名
					case R.id.tvUserName:
						startActivity(new Intent(activity, ForumProfileActivity.class)
								.putExtra("userId", forum.getUserId()));
						break;
					//评论按钮
					case R.id.btnComment:
						if (CommonUtils.checkLogin(activity)) {
							startActivity(new Intent(activity, ForumCommentActivity.class)
									.putExtra("articleId", forum.getId()));
						} else {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
						break;
					//分享按钮
					case R.id.btnShare:
						shareForum(position);
						break;
					//点赞按钮
					case R.id.btnLike:
						if (CommonUtils.checkLogin(activity)) {
							toggleLike(forum, position);
						} else {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
						break;
					//删除按钮
					case R.id.btnDelete:
						if (CommonUtils.checkLogin(activity)) {
							delete(forum.getId(), position);
						} else {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
						break;
				}
			}
		});
	}

	/**
	 * The channel travels in the "data" argument, which onViewCreated and onRefresh read back.
	 */
	public static ForumListFragment newInstance(String content) {
		instance = new ForumListFragment();
		Bundle args = new Bundle();
		args.putString("data", content);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Can be overridden to supply another adapter. It also assigns the adapter field, which
	 * initRecyclerView reassigns with the result.
	 */
	protected BaseQuickAdapter createAdapter() {
		adapter = new ForumNewAdapter(forums);
		return adapter;
	}


	/**
	 * Any returned intent for request 0 removes the row at the position in "postion"; resultCode
	 * is not checked. A missing or non-numeric value throws inside Integer.valueOf and is caught.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				if (data!=null) {
					try {
						String postion = data.getStringExtra("postion");
						adapter.remove(Integer.valueOf(postion));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used only for the region channel. It attaches the header to the list and fills the location
	 * label: a hand-picked region name first, otherwise the cached "city-district" for regionType
	 * "3" or the city for "2". Other region types leave the label as it is.
	 */
	private void initLocation() {
		header = (RecyclerViewHeader) getView().findViewById(R.id.header);
		header.attachTo(recyclerView, true);
		locationLayout = (LinearLayout) getView()
				.findViewById(R.id.locationLayout);
		changeButton = (TextView) getView().findViewById(R.id.tvChange);
		locationText = (TextView) getView().findViewById(R.id.tvLocation);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddressPicker();
			}
		});

		if (regionLevel != 0 && !StringUtils.isEmpty(regionName)) {
			locationText.setText(regionName);
		} else {
			if (UserInfoCache.getInstance(activity).getUserInfo("regionType")
					.equals("3")) {
				if (!StringUtils.isEmpty(UserInfoCache.getInstance(activity)
						.getUserInfo("district"))) {
					locationText.setText(UserInfoCache.getInstance(activity)
							.getUserInfo("city")
							+ "-"
							+ UserInfoCache.getInstance(activity)
							.getUserInfo("district"));
				} else {
					locationText.setText("获取地区信息失败,请手动切换");
				}
			} else if (UserInfoCache.getInstance(activity)
					.getUserInfo("regionType").equals("2")) {
				if (!StringUtils.isEmpty(UserInfoCache.getInstance(activity)
						.getUserInfo("city"))) {
					locationText.setText(UserInfoCache.getInstance(activity)
							.getUserInfo("city"));
				} else {
					locationText.setText("获取地区信息失败,请手动切换");
				}
			}
		}
	}

	/**
	 * The picker is created once and reused, with selector type 1 set again before each show.
	 */
	private void showAddressPicker() {
		if (addressPicker == null) {
			addressPicker = new BottomDialog(activity);
			addressPicker.setOnAddressSelectedListener(this);
		}
		addressPicker.getSelector().setSelectorType(1);
		addressPicker.show();
	}

	/**
	 * The deepest level given wins. For example, a province and a city without a district give
	 * level 2, the city's code and the name "Province City". The list is not reloaded here; the
	 * next loadForums uses the new values, and the listener gets only the deepest name.
	 */
	@Override
	public void onAddressSelected(RegionEntry province, RegionEntry city,
								  RegionEntry district) {
		if (addressPicker != null) {
			addressPicker.dismiss();
		}
		String address = null;
		if (province != null) {
			regionLevel = 1;
			regionCode = province.getCode();
			address = province.getName();
			this.regionName = province.getName();
		}
		if (city != null) {
			regionLevel = 2;
			regionCode = city.getCode();
			address = city.getName();
			this.regionName = province.getName() + " " + city.getName();
		}
		if (district != null) {
			regionLevel = 3;
			regionCode = district.getCode();
			address = district.getName();
			this.regionName = province.getName() + " " + city.getName() + " "
					+ district.getName();
		}
		if (locationListener != null) {
			locationListener.onLocationChange(address);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_forumlist, container, false);
	}

	/**
	 * Undoes the registration made in onViewCreated. Nulling the manager stops a later call from
	 * unregistering again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(receiver);
			broadcastManager = null;
		}
	}

	/**
	 * Swipe refresh is disabled during the 2-second delay so a refresh cannot overlap a page load.
	 * Fewer than 5 items ends load-more without a request; otherwise the next page is fetched.
	 */
	@Override
	public void onLoadMoreRequested() {
		refreshLayout.setEnabled(false);
		recyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.getData().size() < 5) {
					adapter.loadMoreEnd(true);
				} else {
					page += 1;
					loadForums();
				}
				refreshLayout.setEnabled(true);
			}
		}, 2000);
	}

	/**
	 * Load-more is paused while the reload is queued. The spinner is stopped right after the
	 * request is sent, not when it answers.
	 */
	@Override
	public void onRefresh() {
		if (getArguments().getString("data").equals("region")) {
			locationLayout.setVisibility(View.VISIBLE);
		}
		adapter.setEnableLoadMore(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				loadForums();
				refreshLayout.setRefreshing(false);
				adapter.setEnableLoadMore(true);
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * activity and channel must be set before initRecyclerView and any load. Any receiver from an
	 * earlier view is unregistered before a new one is registered, so only one stays active.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		activity = getActivity();
		channel = getArguments().getString("data");
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
		receiver = new ForumReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		filter = new IntentFilter();
		filter.addAction("com.cyrevik.action.Receiver.Forum");
		broadcastManager.registerReceiver(receiver, filter);
		initRecyclerView(view);
		if (getArguments().getString("data").equals("region")) {
			initLocation();
		}
		bindItemListeners();
		viewCreated = true;
		loadIfReady();
	}

	public void setOnLocationChangeListener(LocationChangeListener listener) {
		this.locationListener = listener;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A pager may call this before the view exists, so the flag is kept until onViewCreated
		// calls loadIfReady.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			userVisible = true;
			loadIfReady();
		} else {
			userVisible = false;
		}
	}

	public void update(String article_id) {
	}

	// Loads once both the view exists and the fragment is visible to the user
	private void loadIfReady() {
		// Both flags are cleared after loading, so a later visibility change does not reload. For
		// example, swiping away and back sets userVisible again, but viewCreated stays false until
		// the view is recreated.
		if (viewCreated && userVisible) {
			loadForums();
			viewCreated = false;
			userVisible = false;
		}
	}
}
