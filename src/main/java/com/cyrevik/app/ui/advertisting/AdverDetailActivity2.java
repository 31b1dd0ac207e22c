/*
 * Shows one advert's detail screen. It fetches the advert, its comments and a list of recommended
 * items over HTTP, binds them into views, and handles liking, commenting, comment deletion,
 * reporting, sharing and dialing. onCreate builds the views in initViews and then starts three
 * chains: loadShareInfo always continues into loadDetail, whose result bindDetail applies through
 * handler message 5; loadRecommends("1") triggers loadRecommends("4") through message 3 to top the
 * list up to five; and loadComments runs alongside them. Network callbacks fill lists that the
 * adapters hold directly, so each change is followed by a notify call. Some bar views sit in
 * static fields for the static change method, and onResume and onDestroy keep those fields tied to
 * the live instance.
 */
package com.cyrevik.app.ui.advertisting;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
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
import com.cyrevik.app.player.AcodePlayerDetailView;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.ui.LoveInfoActivity;
import com.cyrevik.app.ui.MoreFindActivity;
import com.cyrevik.app.ui.PicassoSampleActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.ui.forum.ForumWebActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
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

import com.luck.picture.lib.decoration.RecycleViewDivider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Detail activity for one advert, identified by the "id" and "info_type" intent extras. It is its
 * own click listener for the bottom buttons, its own radio-group listener for the comment sort
 * order, and its own scroll-to-bottom listener for the page scroll view.
 */
@SuppressWarnings("deprecation")
public class AdverDetailActivity2 extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,PageListScrollView.OnScrollToBottomListener{

	private SimpleDraweeView  centerImage1,centerImage2, linkImage;
	private ExpandGridView imageGrid;
	private ExpandGridView shareGrid;
	private RelativeLayout rlImg1;
	private LinearLayout rlImg2, linkLayout;
	/**
	 * Outer scroll view holding the whole page; addRecommends and addRandomRecommends scroll it
	 * back to the top after the recommendation list changes.
	 */
	private PageListScrollView pageScrollView;
	private String infoType, userFxId;
	/**
	 * Parsed advert detail. It stays null until loadDetail succeeds, so share, the more menu and
	 * dialing check it before use.
	 */
	private PushBean pushBean;
	private ImageGridAdapter imageAdapter;
	private ShareAvatarAdapter shareAdapter;
	private AcodePlayerDetailView playerView;
	private RecyclerView recyclerView;
	private RadioGroup  radioGroup;
	private NestedExpandaleList expandableList;
	private CommentListAdapter commentAdapter;
	/**
	 * replyPid and replyMemberId come from the comment whose reply button was tapped and are read
	 * by postComment only when replyMode is "1". unionId is read in onCreate and re-read in
	 * onResume, so it follows a login made on another screen.
	 */
	private String replyPid, replyMemberId, unionId;
	private ImageView  likeIcon;
	private TextView likeCountText,titleText;
	private ImageView imageOne,moreIcon;
	private HtmlImageGetter htmlImageGetter ;
	private ImageTagHandler htmlTagHandler;
	/**
	 * Built by bindDetail when the advert has a video and handed to the player by handler message
	 * 1.
	 */
	PlayerBean playerBean;
	protected ReconDetAdapter detailAdapter;
	CommentDialog commentDialog;
	/**
	 * Receives the text typed in a CommentDialog. It is assigned at the end of initViews and
	 * passed to every dialog created afterwards.
	 */
	CommentDialog.OnCommentListener commentSubmitListener;
	private Context context;
	private String infoId;
	private CircleImageView avatarView;
	private TextView usernameText, timeText, shareText, contentText, topText, linkText, proNameText, classNameText, numberText, moreText ;
	/**
	 * Static so the static change method can reach them; initViews and onResume point them at this
	 * instance's views, and onDestroy clears them only if they still belong to this instance.
	 */
	private static RelativeLayout titleLayout,rl22Layout;
	private RelativeLayout playerLayout;
	private static LinearLayout bottomLayout,titleBarLayout;
	private SimpleDraweeView imageView1 ;
	/**
	 * pageNo is only ever set to 1 in this class, so every successful comment load clears the
	 * lists and refills them from the first page.
	 */
	private int pageSize = 10, pageNo = 1;
	private boolean hasMore = true ;
	private int commentPageSize = 10;
	/**
	 * Recommendation items shown by detailAdapter; that adapter is created over this same list, so
	 * entries added here appear after a notify call.
	 */
	protected List<JSONObject> jsonList = new ArrayList<JSONObject>();
	/**
	 * imageUrls and imageBeans are filled in step by loadDetail, with one URL and one ImgBean per
	 * advert image. imageUrls is also the list held by the image grid adapter, and imageBeans is
	 * what the viewer activity receives.
	 */
	private List<String> imageUrls = new ArrayList<>();
	private List<ImgBean> imageBeans = new ArrayList<>();
	private List<String> shareAvatarUrls = new ArrayList<>();
	/**
	 * Makes handler message 1 show the player's loading state only the first time the player is
	 * prepared.
	 */
	private boolean firstLoad = true;
	protected List<JSONObject> recommendList = new ArrayList<JSONObject>();
	private String sortType = "0";
	/**
	 * commentList and fourmssList are parallel: index i in both describes the same comment, and
	 * the comment adapter and every click listener rely on that pairing, so add and remove from
	 * both together.
	 */
	protected List<JSONObject> commentList = new ArrayList<JSONObject>();
	protected List<Fourmss> fourmssList = new ArrayList<Fourmss>();
	/**
	 * Static for the same reason as the title layouts; these are the extra views that change hides
	 * and shows along with the bars.
	 */
	private static View view1,view2,view3;
	/**
	 * "0" posts a top-level comment on the advert; "1" posts a reply to the comment chosen through
	 * commentClickListener.
	 */
	private String replyMode = "0";
	/**
	 * True when the current user has not liked the advert, so a tap on the like button sends a
	 * like ("0"); false means the tap sends an unlike.
	 */
	private boolean liked = false;
	/**
	 * Number of items returned by the last addRecommends call; addRandomRecommends adds only
	 * enough items to bring the list to five.
	 */
	private int loadedCount = 0;
    /**
     * Messages sent from network callbacks and bindDetail: 1 prepares the video player, 2 hands
     * the raw video URL to the player, 3 starts the second recommendation request, 4 refreshes the
     * sharer-avatar grid, and 5 binds the loaded detail. The handler uses the looper of the thread
     * that builds the activity, so this work runs on that thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	playerLayout.setVisibility(View.VISIBLE);
                	// Only the first preparation shows the loading state; later ones just pause
                	// and re-prepare.
                	if(firstLoad){
            			playerView.showLoading();
                		firstLoad = false;
                	}
					// Pauses any current playback before loading playerBean, so preparing again
					// does not leave the old stream running.
					playerView.pausePlayer();
        			playerView.readyPlayer(playerBean, context);
                    break;
                case 2:
                    playerView.zhunbei(pushBean.getVideo_content(), context);
                    break;
                case 3:
                	// Message 3 follows the first recommendation request ("1"). Loading type "4"
                	// here means the random top-up is added after the first batch and its count.
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							loadRecommends("4");
						}
					});
                	break;
                case 4:
                	// Skips the refresh when loadDetail found no sharer avatars.
                	if(shareAvatarUrls != null && shareAvatarUrls.size() !=0 ){
                		shareAdapter.notifyDataSetChanged();
                	}
                	break;
                case 5:
                	bindDetail();
                	break;
            }
        }
    };
	/**
	 * Reply button on a comment. After the login check it switches to reply mode and records the
	 * parent comment id and its author before opening the dialog, so postComment sends them as pid
	 * and info_member_id.
	 */
	private CommentListAdapter.ReplyClickListener commentClickListener = new CommentListAdapter.ReplyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			if(CommonUtils.checkLogin(AdverDetailActivity2.this)){
				replyMode = "1";
				replyPid = commentList.get(position).getString("id");
				replyMemberId = commentList.get(position).getString("info_member_id");
				commentDialog = new CommentDialog(AdverDetailActivity2.this, commentSubmitListener);
				commentDialog.show();
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
		}
	};

	/**
	 * Delete button on a comment. The position captured here is the one delete later removes from
	 * both comment lists when the server confirms.
	 */
	private CommentListAdapter.DeleteClickListener commentDeleteListener = new CommentListAdapter.DeleteClickListener() {
		@Override
		public void delOnClick(int position, View v) {
			if(CommonUtils.checkLogin(AdverDetailActivity2.this)){
				delete(commentList.get(position).getString("id"), position);
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
		}
	};
	/**
	 * Like ("0") on a comment. The Fourmss at the same position is passed so a successful vote can
	 * bump its counter in place.
	 */
	private CommentListAdapter.LikeClickListener commentLikeListener = new CommentListAdapter.LikeClickListener() {
		@Override
		public void likeOnClick(int position, View v) {
			if(CommonUtils.checkLogin(AdverDetailActivity2.this)){
				voteComment(fourmssList.get(position), commentList.get(position).getString("id"), "0", commentList.get(position).getString("zans"));
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
		}
	};

	/**
	 * Dislike ("1") on a comment. It mirrors the like listener but passes the "cais" count.
	 */
	private CommentListAdapter.UnlikeClickListener commentUnlikeListener = new CommentListAdapter.UnlikeClickListener() {
		@Override
		public void unlikeOnClick(int position, View v) {
			if(CommonUtils.checkLogin(AdverDetailActivity2.this)){
				voteComment(fourmssList.get(position), commentList.get(position).getString("id"), "1", commentList.get(position).getString("cais"));
			}else{
				startActivity(new Intent(context, LoginActivity.class));
			}
		}
	};

	/**
	 * Appends each server comment to commentList and a matching Fourmss (id, counts and voter
	 * strings) to fourmssList. This keeps the two lists index-aligned for the adapter and the
	 * click listeners.
	 */
	private void addComments(JSONArray array){
		for(int i = 0; i < array.size(); i++){
			JSONObject dat = array.getJSONObject(i);
			commentList.add(dat);
			Fourmss mFourmss = new Fourmss();
			mFourmss.setId(dat.getIntValue("id"));
			mFourmss.setCais(dat.getString("cais"));
			mFourmss.setZans(dat.getString("zans"));
			mFourmss.setCai_users(dat.getString("cai_users"));
			mFourmss.setZan_users(dat.getString("zan_users"));
			fourmssList.add(mFourmss);
			// Expands group i using its index within this batch. Because loadComments clears both
			// lists on every load, the batch index equals the list index.
			expandableList.expandGroup(i);
		}

		// Passes the current sort type ("0" or "1") to the adapter before the refresh.
		commentAdapter.setSeclection(sortType);
		commentAdapter.notifyDataSetChanged();
	}

    /**
     * Adds every item in the array to recommendList and records how many there were. For type "1"
     * it skips the notify and scroll because the caller refreshes the adapter with setNewData;
     * other types refresh here and scroll the page to the top.
     */
    private void addRecommends(JSONArray array, String type){
			for(int i = 0; i < array.size(); i++){
				JSONObject dat = array.getJSONObject(i);
				recommendList.add(dat);
			}
			// Overwrites rather than adds, so loadedCount is the size of this batch only. For
			// example, a type "1" batch of 3 leaves room for 2 more.
			loadedCount = array.size();
			if(!type.equals("1")) {
				detailAdapter.notifyDataSetChanged();
				pageScrollView.scrollTo(0, 0);
			}
    }


    /**
     * Votes on one comment: param "0" calls the like endpoint and anything else calls the dislike
     * endpoint. The URL passes through EncryptUtils.encrypt with the user's unionid. On success
     * the local Fourmss counter is raised, for example zans "4" becomes "5", and the adapter is
     * refreshed.
     */
    private void voteComment(final Fourmss tmp, String id, final String param, final String cnt){
		RequestParams params = new RequestParams();
		String url = "";
		if("0".equals(param)){
			url = "https://api.adinfo.example/v1/detail-zan-comment/"+id;
		}else{
			url = "https://api.adinfo.example/v1/detail-cai-comment/"+id;
		}
		url = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(context, "服务器访问失败...");
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String result = new String(response);
				JSONObject json;
				try {
					json = JSON.parseObject(result);
					// A response body that contains the text "error" anywhere takes the else
					// branch, which reads datas.error for the toast.
					if (!result.contains("error")) {
						int code = json.getIntValue("code");
						if (code == 200) {
							if("0".equals(param)){
								ToastUtils.showShort(context, "点赞成功");
								// Integer.valueOf throws on a null or non-numeric count; the catch
								// below swallows it, and the adapter refresh is then skipped.
								tmp.setZans(String.valueOf(Integer.valueOf(tmp.getZans())+1));
								// Replaces the voter string with just the current user's fxid
								// rather than appending to it.
								tmp.setZan_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
							}else{
								ToastUtils.showShort(context, "点踩成功");
								tmp.setCais(String.valueOf(Integer.valueOf(tmp.getCais())+1));
								tmp.setCai_users(UserInfoCache.getInstance(context).getUserInfo("fxid"));
							}
						}else if(code == -1){
							if("0".equals(param)){
								ToastUtils.showShort(context, "已经赞过了");
							}else{
								ToastUtils.showShort(context, "已经踩过了");
							}
						}
						commentAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Adds up to 5 - loadedCount items from the array. If the array has no more than that, all of
	 * them are added in order; otherwise that many distinct random ones are chosen. For example,
	 * with loadedCount 3 and 8 results, count is 2 and two different random indices from 0 to 7
	 * are added. When count is 0 or less, nothing is added.
	 */
	private void addRandomRecommends(JSONArray array){
		int count = 5 - loadedCount;
		if(array.size() <= count){
			for(int i = 0; i < array.size(); i++) {
				JSONObject dat = array.getJSONObject(i);
				recommendList.add(dat);
			}
		}else {
			Random random = new Random();
			List<Integer> list = new ArrayList<>();
			// 随机挑选 count 个不重复的下标
			while (list.size() < count) {
				Set<Integer> set = new LinkedHashSet<>();
				list.add(random.nextInt(array.size()));
				set.addAll(list);
				list.clear();
				list.addAll(set);
			}
			for (int i = 0; i < count; i++) {
				int index = (int) list.get(i);
				JSONObject dat = array.getJSONObject((int) list.get(i));
				recommendList.add(dat);
			}
		}
		detailAdapter.notifyDataSetChanged();
		pageScrollView.scrollTo(0, 0);
	}
	/**
	 * Opens the detail screen that matches each recommendation's numeric type: 1 this activity, 3
	 * the second-hand screen, 4 the general screen. Any other type does nothing. It must run after
	 * initViews because it needs detailAdapter.
	 */
	private void setItemClickListener(){
		detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				JSONObject obj = (JSONObject) adapter.getData().get(position);
				String type = obj.getString("type");
				if(obj.getIntValue("type") == 1){
					// Starts a new instance of this same activity. That instance's onResume
					// repoints the static view fields at its own views.
					context.startActivity(new Intent(context,AdverDetailActivity2.class)
							.putExtra("id", obj.getString("id"))
							.putExtra("info_type", "1"));
				}else if(obj.getIntValue("type") == 3){
					context.startActivity(new Intent(context,SecondInfoActivity2.class)
							.putExtra("id", obj.getString("id"))
							.putExtra("info_type", "3"));
				}else if(obj.getIntValue("type") == 4){
					context.startActivity(new Intent(context,GeneralDetailActivity2.class)
							.putExtra("id", obj.getString("id"))
							.putExtra("info_type", "4"));
				}
			}
		});
	}
	/**
	 * Requests one page of recommendations. Type "1" asks for adverts in the user's cached
	 * province, city and district with isposition 1 and pagesize 3. Type "4" asks for local
	 * general items in the same area with pagesize 8. Type "3" asks for second-hand items with
	 * pagesize 8. Other types send only the page number.
	 */
	private void loadRecommends(final String type){
		RequestParams params = new RequestParams();
		if("1".equals(type)){
			params.put("op", "unitary_advert");
			params.put("adver_areapid", UserInfoCache.getInstance(context).getUserInfo("province"));
			params.put("adver_areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			params.put("adver_areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
			params.put("isposition", 1);
			params.put("pagesize", 3);
		}else if("4".equals(type)){
			params.put("op", "local_general");
			params.put("areapid", UserInfoCache.getInstance(context).getUserInfo("province"));
			params.put("areacid", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
			params.put("areaxid", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
			params.put("pagesize", 8);
		}else if("3".equals(type)){
			params.put("op", "second_hand");
			params.put("pagesize", 8);
		}
		params.put("page", 1);
		params.toString();
		String url = "https://web.adinfo.example/xfapi/index.php?act=recommend";
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
               // For type "1" a failed request still sends message 3, so the type "4" top-up runs
               // whether or not the first batch arrived.
               if("1".equals(type)){
                   messageHandler.sendEmptyMessage(3);
               }
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String result = new String(response);
				JSONObject json;
				try {
					json = JSON.parseObject(result);
					int code = json.getIntValue("code");
					if (code == 200) {
						JSONArray array = json.getJSONArray("datas");
						if (array != null && array.size() != 0) {
							// The first batch goes through addRecommends with "1" so that method
							// skips its own refresh; setNewData then binds recommendList to the
							// adapter.
							if("1".equals(type)){
								addRecommends(array,"1");
								detailAdapter.setNewData(recommendList);
								messageHandler.sendEmptyMessage(3);
							}else{
								// Every other type is merged into the same list through the random
								// top-up, capped by loadedCount.
								addRandomRecommends(array);
							}
						} else {
							// A code-200 response with no items also moves on to the type "4"
							// request. A non-200 code or a parse error does not.
							if("1".equals(type)){
								messageHandler.sendEmptyMessage(3);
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
	 * 切换标题栏与底部栏的显示："1" 隐藏，"2" 显示
	 * @param mode
	 */
	public static void change(String mode){
		if("1".equals(mode)){
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			rl22Layout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			titleBarLayout.setVisibility(View.GONE);
		}else if("2".equals(mode)){
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			rl22Layout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			titleBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads the comments for this advert: sortType "0" uses the hot-comment endpoint, and any
	 * other value uses the plain comment endpoint. The URL passes through EncryptUtils.encrypdecom
	 * with the user's unionid. A failure leaves the current list as it is.
	 */
	private void loadComments(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 String unionKey="1";
			        String pub_key="1";
				RequestParams params = new RequestParams();
				String u1 = "";
				// Read when the runnable runs, so a sort change made just before the call selects
				// the new endpoint.
				if("0".equals(sortType)){
					u1 = "https://api.adinfo.example/v1/detail-hot-comment/" + infoId;
				}else{
					u1 = "https://api.adinfo.example/v1/detail-comment/" + infoId;
				}
				u1 = EncryptUtils.encrypdecom(u1,unionKey,pub_key,UserInfoCache.getInstance(context).getUserInfo("unionid"));
				HttpHelper.get(u1, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
						String result = new String(response);
						JSONObject json;
						try {
							json = JSON.parseObject(result);
							if (json.getIntValue("code") == 200){
								// With pageNo always 1, every successful load replaces both lists
								// instead of appending to them.
								if (pageNo == 1 ){
									fourmssList.clear();
									commentList.clear();
								}
								JSONArray array = json.getJSONArray("datas");
								if (array != null && array.size() != 0){
									addComments(array);
								}else{
									// An empty result still refreshes the adapter, so lists that
									// were just cleared show as empty.
									commentAdapter.notifyDataSetChanged();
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
	 * Posts a new comment or a reply, depending on replyMode. A reply sends the parent id and that
	 * comment's author as info_member_id. A top-level comment sends the fxid read in onCreate
	 * instead. Success reloads the whole comment list, so the new entry appears in the server's
	 * order.
	 */
	private void postComment(String content){
		RequestParams params = new RequestParams();
		String url = "https://api.adinfo.example/v1/detail-comment";

		url = EncryptUtils.encrypts(url,unionId);
		if(replyMode.equals("1")){
			params.put("pid", replyPid);
			params.put("info_member_id", replyMemberId);
		}else{
			params.put("info_member_id", userFxId);
		}
		params.put("info_id", infoId);
		params.put("info_type", infoType);
		params.put("content", content);
		params.toString();
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				// 网络不可用时 responseBody 为 null
				if (responseBody != null) {
					// On an HTTP error the raw response body is shown as the toast text.
					String json = new String(responseBody);
					showToast2(json);
				}
			}
			
			@Override
		    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String json = new String(response);
				try {
				    JSONObject cc = JSON.parseObject(json);
				   int code = cc.getIntValue("code");
					if (code==200){
						showToast2("评论成功");
						loadComments();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
	}
	

	/**
	 * Asks the server to delete comment id. On code 200 it removes the entry at the given position
	 * from both parallel lists, so position must still match the lists as they were when the
	 * delete button was tapped.
	 */
	private void delete(String id, final int position){
		RequestParams params = new RequestParams();
		String url = "https://api.adinfo.example/v1/detail-del-comment/"+id;
		url = EncryptUtils.encrypt(url, unionId);
		HttpHelper.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(context, "服务器访问失败...");
			}
			
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String result = new String(response);
				JSONObject json;
				try {
					json = JSON.parseObject(result);
					// The same substring test as voteComment: any "error" text in the body shows
					// datas.error instead of checking the code.
					if (!result.contains("error")){
						int code = json.getIntValue("code"); 
						if(code == 200){
							ToastUtils.showShort(context, "删除评论成功");
							commentList.remove(position);
							fourmssList.remove(position);
							commentAdapter.notifyDataSetChanged();
						}
					}else{
						ToastUtils.showShort(context, json.getJSONObject("datas").getString("error"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 进入详情页面的时候请求一次数据 ，以后就不去加载了
	 */
	private void loadDetail(){
		// Fetches the advert detail once per screen, sending the user's unionid and the advert id.
		// It copies the response fields into a new PushBean, fills imageUrls, imageBeans and
		// shareAvatarUrls, and then sends message 5 so bindDetail applies the data. A failed
		// request leaves pushBean null.
		RequestParams params = new RequestParams();
	    params.put("unionid", UserInfoCache.getInstance(context).getUserInfo("unionid"));
		params.put("id", infoId);
        final String url = "https://web.adinfo.example/xfapi/index.php?act=unitary_advert&op=adver_detail&"+params.toString();
		HttpHelper.get("https://web.adinfo.example/xfapi/index.php?act=unitary_advert&op=adver_detail", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
		    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String json = new String(response);
				try {
					JSONObject cc = JSON.parseObject(json);
					if (cc.getIntValue("code") == 200){
					    JSONObject datas = cc.getJSONObject("datas");
					    JSONArray adverImgs = datas.getJSONArray("adver_img");
						pushBean = new PushBean();
						pushBean.setAdver_detail(datas.getString("adver_detail"));
						pushBean.setVuedetail(datas.getString("vuedetail"));
						pushBean.setAdver_memberid(datas.getString("adver_memberid"));
						pushBean.setAdver_membername(datas.getString("adver_membername"));
						pushBean.setMember_img(datas.getString("member_img"));
						pushBean.setAdver_time(datas.getString("adver_time"));
						pushBean.setVideo_content(datas.getString("video_content"));
						pushBean.setVideo_thumb(datas.getString("video_thumb"));
						// Hands the video URL to the player early through message 2; bindDetail
						// later builds playerBean for the full setup through message 1.
						if(!StringUtils.isEmpty(datas.getString("video_content"))){
							messageHandler.sendEmptyMessage(2);
						}
						pushBean.setAdver_content(datas.getString("adver_content"));
						pushBean.setContent_share(datas.getString("content_share"));
						
						// Each image entry adds one URL and one ImgBean, so both lists stay the
						// same length. An empty entry is replaced by the default logo URL, so the
						// view shows one picture per entry.
						if (adverImgs != null && adverImgs.size() != 0 ){
							for (int i = 0; i < adverImgs.size(); i++) {
								if(!StringUtils.isEmpty(adverImgs.get(i).toString())){
									imageUrls.add( adverImgs.get(i).toString() );
									ImgBean mImgBean = new ImgBean();
									mImgBean.setImg(adverImgs.get(i).toString());
									imageBeans.add(mImgBean);
								}else{
									imageUrls.add("https://web.adinfo.example/data/upload/delivery/logo.png");
									ImgBean mImgBean = new ImgBean();
									mImgBean.setImg("https://web.adinfo.example/data/upload/delivery/logo.png");
									imageBeans.add(mImgBean);
								}
							}
							pushBean.setAdver_img(imageUrls);
						}else{
							imageUrls.add("https://web.adinfo.example/data/upload/delivery/logo.png");
							ImgBean mImgBean = new ImgBean();
							mImgBean.setImg("https://web.adinfo.example/data/upload/delivery/logo.png");
							imageBeans.add(mImgBean);
							pushBean.setAdver_img(imageUrls);
						}
						pushBean.setLink_content(datas.getString("link_content"));
						pushBean.setLink_img(datas.getString("link_img"));
						pushBean.setLink_text(datas.getString("link_text"));
						pushBean.setShare_span(datas.getString("share_span"));
						pushBean.setShare_status(datas.getString("share_status"));
						pushBean.setAdver_mobile(datas.getString("adver_mobile"));
						pushBean.setTop(datas.getString("top"));
						pushBean.setPro_name(datas.getString("pro_name"));
						pushBean.setClass_name(datas.getString("class_name"));
						pushBean.setAdver_areap(datas.getString("adver_areap"));
						pushBean.setAdver_areac(datas.getString("adver_areac"));
						pushBean.setAdver_areax(datas.getString("adver_areax"));
						pushBean.setAdver_areapid(datas.getString("adver_areapid"));
						pushBean.setAdver_areacid(datas.getString("adver_areacid"));
						pushBean.setAdver_areaxid(datas.getString("adver_areaxid"));
						pushBean.setShare_info_browse_count(datas.getString("share_info_browse_count"));
						pushBean.setSharelogs_count(datas.getString("sharelogs_count"));
						pushBean.setAdver_img_default(datas.getBoolean("adver_img_default"));
						pushBean.setIs_zan(datas.getString("is_zan"));
						pushBean.setZans(datas.getString("zans"));
						JSONArray shareAvatars = datas.getJSONArray("sharelogs_data");
						if(shareAvatars != null && shareAvatars.size() != 0 ){
							// Shows at most 16 sharer avatars. With 16 or more entries the "more"
							// link becomes visible and the first 16 are taken; with fewer, every
							// one is taken and the link is hidden.
							if(shareAvatars.size() >= 16){
								moreText.setVisibility(View.VISIBLE);
								for (int i = 0; i < 16; i++) {
									shareAvatarUrls.add( shareAvatars.getJSONObject(i).getString("share_member_avatar") );
								}
							}else{
								moreText.setVisibility(View.GONE);
								for (int i = 0; i < shareAvatars.size(); i++) {
									shareAvatarUrls.add( shareAvatars.getJSONObject(i).getString("share_member_avatar") );
								}
							}
							pushBean.setShare_member_avatar(shareAvatarUrls);
						}


						// Binding runs through the handler after every field above is set, so
						// bindDetail sees a complete pushBean.
						messageHandler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }

		});
	}
	
	/** 
	 * 点赞
	 */

	private void toggleLike(final String action){
		RequestParams params = new RequestParams();
		String actionUrl = "";
		if("0".equals(action)){
			actionUrl = "https://api.adinfo.example/v1/info-zan";
		}else {
			actionUrl = "https://api.adinfo.example/v1/info-cancel-zan";
		}

		actionUrl = EncryptUtils.encrypt(actionUrl,UserInfoCache.getInstance(context).getUserInfo("unionid"));

		params.put("info_id", infoId);
		params.put("info_type", infoType);
		params.toString();
		HttpHelper.post(actionUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				// 网络不可用时 responseBody 为 null
				if (responseBody != null) {
					String json = new String(responseBody);
					showToast2(json);
				}
			}
			
			@Override
		    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String json = new String(response);
				try {
				    JSONObject cc = JSON.parseObject(json);
					if (cc.getIntValue("code")==200){
						if ("0".equals(action)){
							ToastUtils.showShort(context, "点赞成功");
							// After a successful like the flag turns false, so the next tap in
							// onClick sends an unlike.
							liked = false;
							likeIcon.setImageResource(R.drawable.icon_forum_like_pressed);
							likeCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));
							// Shows the new count first and then stores it back in pushBean; a
							// non-numeric count throws and is caught below, leaving the views
							// partly updated.
							likeCountText.setText(String.valueOf(Integer.valueOf(pushBean.getZans())+1));
							pushBean.setZans(String.valueOf(Integer.valueOf(pushBean.getZans())+1));
						}else{
							ToastUtils.showShort(context, "取消点赞成功");			
							// After a successful unlike the flag turns true, so the next tap sends
							// a like again.
							liked = true;				
							likeIcon.setImageResource(R.drawable.icon_forum_like_normal);
							likeCountText.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));
							likeCountText.setText(String.valueOf(Integer.valueOf(pushBean.getZans())-1));
							pushBean.setZans(String.valueOf(Integer.valueOf(pushBean.getZans())-1));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
	}
	
	/**
	 * Applies pushBean to the header, the content and the media views. Optional labels become
	 * visible only when their value is non-empty. It then refreshes the avatar grid through
	 * message 4, prepares the player through message 1 when there is a video, and sets the like
	 * state from is_zan. It must run after loadDetail has filled pushBean and the image lists.
	 */
	private void bindDetail(){
		AppConfig.imageLoader.displayImage(pushBean.getMember_img(), avatarView);
		usernameText.setText(pushBean.getAdver_membername());
		if (!StringUtils.isEmpty(pushBean.getTop())){
			topText.setVisibility(View.VISIBLE);
			topText.setText(pushBean.getTop());
		}
		if (!StringUtils.isEmpty(pushBean.getPro_name())){
			proNameText.setVisibility(View.VISIBLE);
			proNameText.setText(pushBean.getPro_name());
		}
		if (!StringUtils.isEmpty(pushBean.getClass_name())){
			classNameText.setVisibility(View.VISIBLE);
			classNameText.setText(pushBean.getClass_name());
			// The category name also becomes the screen title; without a category the title keeps
			// its layout text.
			titleText.setText(pushBean.getClass_name());
		}
		timeText.setText(DateUtils2.getDate2(pushBean.getAdver_time()));
		if (!StringUtils.isEmpty(pushBean.getTop())){
			topText.setVisibility(View.VISIBLE);
			topText.setText(pushBean.getTop());
		}
		// The share tag is shown only when a span text exists and share_status is "1"; spaces pad
		// both sides of the text.
		if (!StringUtils.isEmpty(pushBean.getShare_span()) && pushBean.getShare_status().equals("1")){
			shareText.setVisibility(View.VISIBLE);
			shareText.setText( "  " + pushBean.getShare_span() + "  ");
		}
		if (!StringUtils.isEmpty(pushBean.getLink_content())){
			linkLayout.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(pushBean.getLink_text())){
				linkText.setText(pushBean.getLink_text());
			}
			if (!StringUtils.isEmpty(pushBean.getLink_img())){
				linkImage.setImageURI(Uri.decode(pushBean.getLink_img()));
			}
		}
		// The advert content is HTML. The image getter and tag handler built in initViews render
		// embedded images, and LinkMovementMethod below makes its links tappable.
		contentText.setText(Html.fromHtml(pushBean.getAdver_content(),htmlImageGetter,htmlTagHandler));

		contentText.setMovementMethod(LinkMovementMethod.getInstance());

		if (imageUrls != null  && imageUrls.size() != 0){
			// Layout depends on image count: one image goes into the single large ImageView
			// through Glide, two go into the side-by-side drawee views, and three or more show the
			// grid, whose adapter already holds imageUrls.
			switch (imageUrls.size()) {
				case 1:
					imageOne.setVisibility(View.VISIBLE);
					Glide.with( context)
							.load( imageUrls.get(0))
							.placeholder(R.drawable.ic_gf_default_photo)
							.error(R.drawable.ic_gf_default_photo)
							.into( imageOne);
					break;
				case 2:
					centerImage1.setImageURI(Uri.parse(imageUrls.get(0)));
					centerImage2.setImageURI(Uri.parse(imageUrls.get(1)));
					rlImg2.setVisibility(View.VISIBLE);
					break;
				default:
					imageGrid.setVisibility(View.VISIBLE);
					imageAdapter.notifyDataSetChanged();
					break;
			}
		}

		// An empty browse count is shown as 0 rather than as blank text.
		if(StringUtils.isEmpty(pushBean.getShare_info_browse_count())){
			numberText.setText("阅读得亿币0人  推广得亿币" + pushBean.getSharelogs_count() + "人");
		}else{
			numberText.setText("阅读得亿币" + pushBean.getShare_info_browse_count() + "人  推广得亿币" + pushBean.getSharelogs_count() + "人");
		}
		messageHandler.sendEmptyMessage(4);
		// Builds a player description with one stream URL and one quality label, taking the
		// thumbnail from the advert. The start and end times begin at "00:00" with no upload
		// progress.
		if (!StringUtils.isEmpty(pushBean.getVideo_content())){
			playerBean = new PlayerBean();
			playerBean.setUrl("");
			playerBean.setCurrentTime("00:00");
			playerBean.setEndTime("00:00");
			playerBean.setUploadProgress(0);
			playerBean.setImgUrl(pushBean.getVideo_thumb());
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add(pushBean.getVideo_content());
			playerBean.setPlayerUrls(tmp);
			ArrayList<String> tmp2 = new ArrayList<String>();
			tmp2.add("标清");
			playerBean.setLineNames(tmp2);
			messageHandler.sendEmptyMessage(1);
		}
		// is_zan "1" means the user already liked the advert: the pressed icon is shown and liked
		// becomes false, so the next tap unlikes. Any other value shows the normal icon and arms a
		// like.
		if (!pushBean.getIs_zan().equals("1")){
			liked = true;
			likeIcon.setImageResource(R.drawable.icon_forum_like_normal);
			likeCountText.setTextColor(ContextCompat.getColor(context, R.color.text_light_black));

		}else{
			liked = false;
			likeIcon.setImageResource(R.drawable.icon_forum_like_pressed);
			likeCountText.setTextColor(ContextCompat.getColor(context, R.color.red_color));

		}
		likeCountText.setText(pushBean.getZans());
	}

	/**
	 * Posts the chosen report reason with the advert id and type to the report endpoint, whose URL
	 * passes through EncryptUtils.encrypt with the unionid, and shows whether the server accepted
	 * it.
	 */
	private void reportInfo(String content){
		RequestParams params = new RequestParams();
		params.put("info_id", infoId);
		params.put("info_type", infoType);
		params.put("content", content);		
		String url = "https://api.adinfo.example/v1/info-report";
		url = EncryptUtils.encrypt(url, UserInfoCache.getInstance(context).getUserInfo("unionid"));
		HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, context.getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
			}
			
			@Override
		    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
				String json = new String(response);
				// This callback has no try block, so a body that fails to parse throws out of the
				// handler.
				JSONObject cc = JSON.parseObject(json);
				if (cc.getIntValue("code")==200){
					Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "举报失败，请稍候再试。。。", Toast.LENGTH_SHORT).show();
				}
		    }
		});
	}

	/**
	 * Finds and wires every view and adapter. It needs context to be set first, because the
	 * adapters are created with it. The image lists and avatar list are passed to their adapters
	 * by reference, so later additions appear after a notify call.
	 */
	private void initViews(){
		imageOne = (ImageView) findViewById(R.id.iv_one);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		usernameText = (TextView) findViewById(R.id.tv_username);
		timeText = (TextView) findViewById(R.id.tv_time);
		titleText = (TextView) findViewById(R.id.tv_title);
		topText = (TextView) findViewById(R.id.tv_top);
		proNameText = (TextView) findViewById(R.id.tv_pro_name);
		classNameText = (TextView) findViewById(R.id.tv_class_name);
		numberText = (TextView) findViewById(R.id.tv_number);
		moreText = (TextView) findViewById(R.id.tv_more);
		moreText.setOnClickListener(this);
		shareText = (TextView) findViewById(R.id.tv_share);
		playerView = (AcodePlayerDetailView) findViewById(R.id.acodePlayerView);
		playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerView);
		view1 = findViewById(R.id.vie1);
		view2 = findViewById(R.id.vie2);
		view3 = findViewById(R.id.view3);
		contentText = (TextView) findViewById(R.id.tvContent);
		// Created after contentText is found, because the image getter is bound to that TextView.
		htmlImageGetter = new HtmlImageGetter(this,contentText);
		htmlTagHandler = new ImageTagHandler(this) ;

		rlImg1 = (RelativeLayout) findViewById(R.id.rl_img1);
		imageView1 = (SimpleDraweeView) findViewById(R.id.ivImg1);
		linkLayout = (LinearLayout) findViewById(R.id.ll_link);
		linkLayout.setOnClickListener(this);
		linkText = (TextView) findViewById(R.id.link_text);
		linkImage = (SimpleDraweeView) findViewById(R.id.link_image);
		rlImg2 = (LinearLayout) findViewById(R.id.rl_img2);
		centerImage1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
		centerImage2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
		// Each image tap opens the viewer with the full imageBeans list and the index to start at,
		// "0" for the single image here.
		imageOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PicassoSampleActivity.class);
				intent.putExtra("position","0");
				intent.putExtra("imgs", (Serializable) imageBeans);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		centerImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PicassoSampleActivity.class);
				intent.putExtra("position","0");
				intent.putExtra("imgs", (Serializable) imageBeans);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		centerImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PicassoSampleActivity.class);
				// The second of the two side-by-side images starts the viewer at index "1".
				intent.putExtra("position","1");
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
				// Grid taps pass their own position, so the viewer opens at the tapped image.
				intent.putExtra("position", position+"");
				intent.putExtra("imgs", (Serializable) imageBeans);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		shareGrid = (ExpandGridView) findViewById(R.id.gridviewshare);
		shareAdapter = new ShareAvatarAdapter(context, shareAvatarUrls);
		shareGrid.setAdapter(shareAdapter);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, R.color.divider_color));
		// createDetailAdapter sets the field itself and returns it, so this assignment stores the
		// same adapter.
		detailAdapter = createDetailAdapter();

		detailAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
		detailAdapter.setEnableLoadMore(true);

		recyclerView.setAdapter(detailAdapter);
		pageScrollView = (PageListScrollView) findViewById(R.id.scrollView);
		pageScrollView.setOnScrollToBottomListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        rl22Layout = (RelativeLayout) findViewById(R.id.rl22);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_botton);
        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title);
		moreIcon = (ImageView) findViewById(R.id.iv_more);
		moreIcon.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The default sort is checked before the listener is attached, so this initial check does
		// not start a comment load; onCreate loads the comments itself.
		radioGroup.check(R.id.rb1);
		radioGroup.setOnCheckedChangeListener(this);
		expandableList = (NestedExpandaleList) findViewById(R.id.expandable_list);
		expandableList.setFocusable(false);
		// The adapter gets both parallel comment lists and the four button listeners defined
		// above.
		commentAdapter = new CommentListAdapter(commentList, fourmssList, commentClickListener, commentDeleteListener, commentLikeListener, commentUnlikeListener);
		expandableList.setAdapter(commentAdapter);
		expandableList.setGroupIndicator(null);
		// Tapping a comment opens its thread with request code 10; onActivityResult reloads the
		// comments when that screen returns.
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
		        intent.setClass(context, AdverCommentActivity.class);
		        intent.putExtra("id", commentList.get(groupPosition).getString("id"));
		        startActivityForResult(intent, 10);
				return true;
			}
		});
		
		likeIcon = (ImageView) findViewById(R.id.iv_Zan);
		likeCountText = (TextView) findViewById(R.id.tv_zan);
		findViewById(R.id.reZan).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.tv_morelove).setOnClickListener(this);
		// Dialing needs the phone permission. AndPermission calls back into the methods tagged
		// with request code 100: getTokenYes dials and getTokenNo handles a refusal. The rationale
		// dialog resumes the request on the positive button and cancels it on the negative one.
		findViewById(R.id.btn_phone).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onMultiClick(View v) {
				AndPermission.with(AdverDetailActivity2.this)
						.requestCode(100)
						.permission("android.permission.CALL_PHONE")
						.callback(AdverDetailActivity2.this)
						.rationale(new RationaleListener() {
							@Override
							public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
								com.yanzhenjie.alertdialog.AlertDialog.newBuilder(AdverDetailActivity2.this)
										.setTitle("友好提醒")
										.setMessage("允许”乐享通“在你使用该应用时拨打电话吗？")
										.setPositiveButton("好", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												rationale.resume();
											}
										})
										.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												rationale.cancel();
											}
										})
										.show();
							}
						})
						.start();
			}
		});
		findViewById(R.id.rl_train).setOnClickListener(this);
		findViewById(R.id.rl_air).setOnClickListener(this);
		findViewById(R.id.rl_bus).setOnClickListener(this);
		findViewById(R.id.rl_jiudian).setOnClickListener(this);
		findViewById(R.id.rl_jindian).setOnClickListener(this);
			//评论的监听
		commentSubmitListener = new CommentDialog.OnCommentListener() {

			@Override
			public void getText(String text) {
				if(!StringUtils.isEmpty(text)){
					postComment(text);
				}else{
					showToast2("评论不能为空");
				}
				
			}
		};

	}
	/**
	 * Called by AndPermission when request 100 is refused. Only a permanent refusal offers the
	 * system settings dialog; a one-time refusal does nothing.
	 */
	@PermissionNo(100)
	private void getTokenNo(List<String> deniedList) {
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedList)) {
			AndPermission.defaultSettingDialog(this, 100)
					.setTitle("权限申请失败")
					.setMessage("您拒绝了我们拨打电话的权限，请去设置中授权")
					.setPositiveButton("好，去设置")
					.setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	}
	/**
	 * Called by AndPermission when request 100 is granted; it opens the dialer.
	 */
	@PermissionYes(100)
	private void getTokenYes(List<String> grantedList) {
		dialPhone();
	}
	/**
	 * Creates the recommendation adapter over recommendList, which is kept as the shared data
	 * list.
	 */
	private ReconDetAdapter createDetailAdapter(){
		detailAdapter = new ReconDetAdapter(recommendList);
		return detailAdapter;
	}


	/**
	 * Hides the soft keyboard for this window. peekDecorView is null before the window's decor
	 * exists, in which case nothing happens; any exception is logged and ignored.
	 */
	private void hideKeyboard(){
		try {
			View v = getWindow().peekDecorView();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			Log.e("SocialMainAdapter", "hideInputManager Catch error,skip it!", e);
		}

	}
	/**
	 * Sends the info type, the info id and the user's cached key to the share-info endpoint, then
	 * loads the detail whatever the outcome. The response code is parsed but does not affect what
	 * follows.
	 */
	private void loadShareInfo(){
		// 加载分享信息，完成后加载详情
		RequestParams parms = new RequestParams();
		parms.put("info_type", infoType);
		parms.put("info_id", infoId);
		String key = UserInfoCache.getInstance(context).getUserInfo("key");
		parms.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		parms.toString();
		String infoSubShareUrl = "https://web.adinfo.example/xfapi/index.php?act=shareinfo&op=index";
		HttpHelper.get(infoSubShareUrl, parms, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
								  Throwable error) {
                // The detail still loads when this request fails, so the page never depends on the
                // share-info call.
                loadDetail();
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
                loadDetail();
				String json = new String(response);
				JSONObject cc;
				try {
					cc = JSON.parseObject(json);
					cc.getIntValue("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the dialer with the advert's phone number filled in. Until the detail has loaded it
	 * only shows a loading toast.
	 */
	private void dialPhone(){
		if(pushBean == null){
			ToastUtils.showShort(context, "数据加载中");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + pushBean.getAdver_mobile());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(data);
		startActivity(intent);

	}

	/**
	 * Builds the share payload and shows the share dialog. The thumbnail is the first advert
	 * image, or the logo when there is none. The title depends on which area ids are "0": all zero
	 * gives the nationwide title, and non-zero province, city and district gives the district
	 * name. Province and city alone give the city name, and province alone gives the province
	 * name. Any other mix leaves the title unset.
	 */
	private void shareInfo(){

		ShareContent info = new ShareContent();
		String img = "https://web.adinfo.example/data/upload/delivery/logo.png";
		if(pushBean.getAdver_img().size() != 0){
           img = pushBean.getAdver_img().get(0);
		}
		info.setInfo_type("1");// 信息类别
		info.setShare_status(pushBean.getShare_status());// 分享状态
		
		if(pushBean.getAdver_areapid().equals("0") && pushBean.getAdver_areacid().equals("0") && pushBean.getAdver_areaxid().equals("0")){
			info.setTitle("全国信息推广平台【"+pushBean.getClass_name()+"】");
		}else if(!pushBean.getAdver_areapid().equals("0") && !pushBean.getAdver_areacid().equals("0") && !pushBean.getAdver_areaxid().equals("0")){
			info.setTitle(pushBean.getAdver_areax()+"信息推广平台【"+pushBean.getClass_name()+"】");
		}else if(!pushBean.getAdver_areapid().equals("0") && !pushBean.getAdver_areacid().equals("0") && pushBean.getAdver_areaxid().equals("0")){
			info.setTitle(pushBean.getAdver_areac()+"信息推广平台【"+pushBean.getClass_name()+"】");
		}else if(!pushBean.getAdver_areapid().equals("0") && pushBean.getAdver_areacid().equals("0") && pushBean.getAdver_areaxid().equals("0")){
			info.setTitle(pushBean.getAdver_areap()+"信息推广平台【"+pushBean.getClass_name()+"】");
		}
			
		info.setText(pushBean.getContent_share()); // 内容
		info.setImageUrl(img);// 缩略图
		// The link for the WeChat channel is the vuedetail URL with the user's fxid appended as
		// smid and the agent_id value.
		String weixinUrl = pushBean.getVuedetail() + "&smid=" + UserInfoCache.getInstance(context).getUserInfo("fxid") 
				+ "&agent_id=" + UserInfoCache.getInstance(context).getUserInfo("agent_id");
		
		info.setUrl(pushBean.getAdver_detail());//详情链接
		info.setWeixin_url(weixinUrl);//微信链接
		info.setType("ad");
		info.setForumType(100);
		
		
		FragmentManager fm = getSupportFragmentManager();
		ShareDialog dialog = new ShareDialog();
		dialog.show(fm, null);
		// The data is set after show is called; it reaches the dialog fragment by reference.
		dialog.setData(info);		
		
	}

	/**
	 * Shows a drop-down menu under the more icon with two items: share and report. Each item
	 * dismisses the popup after starting its action.
	 */
	private void showMorePopup(){
		final PopupWindow popupWindow = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popupwindow_more, null);

		// 设置popup的内容视图
		popupWindow.setContentView(view);
		// 设置弹出窗体的宽和高
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// 透明背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// A background drawable is set together with outside-touchable, so a tap outside the popup
		// closes it.
		popupWindow.setBackgroundDrawable(dw);
		//添加弹出、弹入的动画
		popupWindow.setAnimationStyle(R.style.AnimationPreview);

		View btn1 = view.findViewById(R.id.re_item1);
		View btn2 = view.findViewById(R.id.re_item2);

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享
				shareInfo();
				popupWindow.dismiss();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showReportDialog();
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(moreIcon,0, 0);

	}


	/**
	 * Lists the report reasons from the string array resource; choosing one sends that text
	 * through reportInfo.
	 */
	private void showReportDialog(){
		final String[] items = getResources().getStringArray(R.array.generalReport);
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("举报" )
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportInfo(items[which]);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the comment thread screen; on its return the list is reloaded from
		// page one whatever the result code.
		if (requestCode == 10){
			loadComments();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.rb1:
			pageNo = 1;
			sortType = "0";
			loadComments();
			break;
		case R.id.rb2:
			pageNo = 1;
			sortType = "1";
			loadComments();
			break;
		}		
	}

	@Override
	public void onClick(View v) {
		// Every button handled here requires login; without it the login screen opens and the tap
		// is otherwise ignored.
		if (CommonUtils.checkLogin(context)){
			switch (v.getId()){
			case R.id.btn_share:
				hideKeyboard();
				if(pushBean != null){
					shareInfo();
				}else{
					ToastUtils.showShort(context, "数据加载中");
				}
				break;
			case R.id.btn_send:
				// The bottom send button always starts a top-level comment, clearing any reply
				// target chosen earlier.
				replyMode = "0";
				commentDialog = new CommentDialog(this, commentSubmitListener);
				commentDialog.show();
				break;

			case R.id.iv_more:
				if(pushBean != null){
					hideKeyboard();
					showMorePopup();
				}else{
					ToastUtils.showShort(context, "数据加载中");
				}
				break;
			case R.id.ll_link:
				// Opens the advert's external link in whatever app handles the URI. A parse or
				// start failure, including no handler for the link, shows an error toast instead
				// of throwing.
				try{
					Uri brower_uri = Uri.parse(pushBean.getLink_content());
					Intent brower_intent = new Intent();
					brower_intent.setAction(Intent.ACTION_VIEW);
					brower_intent.setData(brower_uri);
					startActivity(brower_intent);
				} catch (Exception e) {
			e.printStackTrace();
                    Toast.makeText(context, "网址链接错误!", Toast.LENGTH_LONG).show();
				}

				break;
				case R.id.tv_more:
					context.startActivity(new Intent(context, MoreFindActivity.class)
					.putExtra("id", infoId)
					.putExtra("info_type", "1"));
					break;
			case R.id.tv_morelove:
				context.startActivity(new Intent(context, LoveInfoActivity.class)
						.putExtra("id", infoId)
						.putExtra("type", "1"));
				break;
			case R.id.rl_train:
				startActivity(new Intent(context, ForumWebActivity.class)
						.putExtra("title", "火车票")
						.putExtra("url", "https://wx.17u.cn/cooperators/webapp/train/index.html?refid=YOUR_REF_ID&token="
								+ UserInfoCache.getInstance(context).getUserInfo("fxid")));
				break;
			case R.id.rl_air:
				startActivity(new Intent(context, ForumWebActivity.class)
						.putExtra("title", "机票")
						.putExtra("url", "https://m.ly.com/flightnew?refid=YOUR_REF_ID"));
				break;
			case R.id.rl_bus:
				startActivity(new Intent(context, ForumWebActivity.class)
						.putExtra("title", "汽车票")
						.putExtra("url", "https://m.ly.com/buscooperators/?refid=YOUR_REF_ID"));
				break;
			case R.id.rl_jiudian:
				startActivity(new Intent(context, ForumWebActivity.class)
						.putExtra("title", "酒店")
						.putExtra("url", "https://m.ly.com/hotel/?refid=YOUR_REF_ID"));
				break;
			case R.id.rl_jindian:
				startActivity(new Intent(context, ForumWebActivity.class)
						.putExtra("title", "景点")
						.putExtra("url", "https://m.ly.com/scenery/?refid=YOUR_REF_ID"));
				break;
			// The like button reads liked: true sends a like ("0") and false sends an unlike
			// ("1").
			case R.id.reZan: // 点赞
				hideKeyboard();
				if(liked){
					toggleLike("0");
				}else{
					toggleLike("1");
				}
				
				break;
			
			}
		}else{
			startActivity(new Intent(context, LoginActivity.class));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (playerView != null) {
			playerView.onConfigurationChanged(config.orientation);
		}
	}
	
	/**
	 * Reads the advert id and type from the intent and caches the user's fxid and unionid, then
	 * builds the views. It starts the share-info, recommendation and comment requests, and the
	 * share-info request leads to the detail request. The item click listener is attached last
	 * because it needs detailAdapter from initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodetail);
		// Set before initViews, because the adapters and view helpers are created with this
		// context.
		context = this;
		infoId = getIntent().getStringExtra("id");
		infoType = getIntent().getStringExtra("info_type");
		userFxId = UserInfoCache.getInstance(context).getUserInfo("fxid");
		unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
		initViews();
		// onCreate already runs on the UI thread, so the runnable runs at once; the three requests
		// are only started here, and their callbacks arrive later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadShareInfo();
				loadRecommends("1");
				loadComments();
			}
		});
        setItemClickListener();
	}
	
	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  if (playerView != null) {
		  playerView.cancel();
	  } 
	  if (titleLayout == findViewById(R.id.rl_title)) {
		  titleLayout = null;
		  rl22Layout = null;
		  bottomLayout = null;
		  titleBarLayout = null;
		  view1 = null;
		  view2 = null;
		  view3 = null;
	  }
	 }
	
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
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
	        rl22Layout = (RelativeLayout) findViewById(R.id.rl22);
	        bottomLayout = (LinearLayout) findViewById(R.id.ll_botton);
	        titleBarLayout = (LinearLayout) findViewById(R.id.ll_title);
	        view1 = findViewById(R.id.vie1);
	        view2 = findViewById(R.id.vie2);
	        view3 = findViewById(R.id.view3);
	        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
	        if (playerView != null) {
	        	playerView.onResume();
	        }
	    }
	    
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }


		@Override
		public void onScrollBottomListener(boolean isBottom) {


		}
}
