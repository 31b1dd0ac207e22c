/*
 * Builds and publishes a forum article made of an ordered list of text, image-group and video
 * items, plus title, category, audio, cover, location and visibility settings. The header and
 * footer views hold the settings, and forumList holds the body items. Each add action first
 * records insertPosition, then opens an editor, the gallery or the video recorder, and the result
 * callback inserts a new item at that index. Videos are uploaded to the video service right away
 * and only their returned id is kept. On Complete the user picks a cover, and publishArticle sends
 * everything in one multipart POST.
 */
package com.cyrevik.app.ui.forum;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.aliyun.demo.crop.AliyunVideoCrop;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.HeaderAndFooterAdapter;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.listener.PicEditListener;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Receives its own view clicks, adapter child clicks and PicEditListener item callbacks. Adapter
 * positions count the header row, so the list-index callbacks subtract one from them.
 */
public class ForumArticlePublishActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, PicEditListener {

	
	private RelativeLayout addLayout;
	private EditText titleEdit;
	private TextView typeText,addContentText,locationText,visibilityText;
	private IconButton audioButton;
	private CheckBox locationCheck;
	private Context context;
	private Button completeButton;
	private RecyclerView recyclerView;
	private HeaderAndFooterAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * These request codes are passed to GalleryFinal and let galleryCallback tell a batch of body
	 * pictures (1001) from a cover pick (1002).
	 */
	private final int requestCodeGeneral = 1000, requestCodeContentPics = 1001,requestCodeCover = 1002;
	
	
	/**
	 * Body items in display order. Item type 1 is text, 2 is a group of picture uris and 3 is an
	 * uploaded video.
	 */
	private List<Forum> forumList = new ArrayList<>();
	/**
	 * Request key prefixes. publishArticle appends the item's list index, so the server can
	 * rebuild the mixed item order from the key numbers.
	 */
	private final String textPrefix = "article_content_text_",
						imagePrefix = "article_content_image_",
						videoPrefix = "article_content_video_";
	/**
	 * insertPosition is the list index where the next added item goes, and the add buttons and
	 * onItemAdd set it before opening an editor. audioId 0 and categoryId 0 mean none chosen.
	 * videoCount is checked against the limit of 9.
	 */
	private int insertPosition = 0,audioId = 0,videoCount = 0,categoryId = 0;
	/**
	 * textContent holds the last text returned by the text editor, and audioPath holds a local
	 * recording. The back handlers check both to decide whether to ask before leaving.
	 */
	private String textContent = "",audioPath = "";
	
	/**
	 * Shared by the body-picture and cover pickers, and the request code decides which branch
	 * runs.
	 */
	@SuppressLint("SdCardPath") private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
		
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			// Each picked photo is compressed through cacheImage, and photos with no compressed
			// copy are dropped. All remaining uris become one image item, so nine picks give one
			// item with up to nine pictures.
			if (reqeustCode == requestCodeContentPics) {
				List<Uri> list = new ArrayList<>();
				
				if (resultList != null) {
					for (int i = 0; i < resultList.size(); i++) {
						Uri fromFile = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
						Uri cacheImage = cacheImage(fromFile);
						
						if (cacheImage != null) {
							list.add(cacheImage);
						}
					}
					
					Forum forum = new Forum();
					forum.setItemType(2);
					forum.setSelectePic(list);
					forumList.add(insertPosition, forum);
					// Adds one for the header row, so a list index of 0 is adapter position 1.
					adapter.notifyItemInserted(insertPosition + 1);
				}
			} else if (reqeustCode == requestCodeCover) {
				// The cover picker allows one photo, so only the first result is used. A
				// successful copy leads to the confirm dialog, which is the step that starts
				// publishing.
				Uri fromFile = Uri.fromFile(new File(resultList.get(0).getPhotoPath()));
				Uri cacheImage = cacheCoverImage(fromFile);
				
				if (cacheImage != null) {
					showCoverConfirmDialog(cacheImage);
				}
			}
		}
		
		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Builds one multipart request for the whole article. The cover is only looked up by file name
	 * under /sdcard/cyrevik/, so the compressed copy written by cacheCoverImage must still be
	 * there or the article goes out without a cover.
	 */
	private void publishArticle(Uri coverUri) {
		
		// Reuses the activity's single progress dialog in horizontal mode. onProgress below fills
		// it as a 0 to 100 percentage.
		progressDialog.setMessage("上传数据中...");
		//设置进度条的形式为水平进度条
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		//设置是否可以通过点击Back键取消
		progressDialog.setCancelable(true);
		//设置在点击Dialog外是否取消Dialog进度条
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// Every field is a multipart part. Optional parts are added only when set, so an empty
		// title, a categoryId of 0 or a missing audio file simply leaves that key out.
		final RequestParams publishParams = new RequestParams();
		publishParams.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
		
		//标题
		if (!TextUtils.isEmpty(titleEdit.getText())) {
			publishParams.put("title", titleEdit.getText().toString());
		}
		//文章分类
		if (categoryId != 0) {
			publishParams.put("cate_id", categoryId);
		}
		//本地音频
		if (!TextUtils.isEmpty(audioPath)) {
			// A local recording is sent as a file only if it still exists on disk. A
			// FileNotFoundException is logged and the request goes on without audio.
			File audioFile = new File(audioPath);
			
			if (audioFile.exists()) {
				try {
					publishParams.put("audio_content", audioFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		//云端音频
		if (audioId != 0) {
			// The cloud audio id is put under the same key audio_content. onActivityResult resets
			// audioId to 0 when a local recording is chosen, so usually only one of the two is
			// set.
			publishParams.put("audio_content", audioId);
		}
		
		//封面
		String coverImageName = coverUri.getPath();
		// Only the last path segment is kept. For example, "/storage/DCIM/a.jpg" becomes "a.jpg",
		// which is then looked up as "/sdcard/cyrevik/a.jpg".
		coverImageName = coverImageName.substring(coverImageName.lastIndexOf("/") + 1);
		try {
			File coverFile = new File("/sdcard/cyrevik/" + coverImageName);

			// An empty or absent copy is skipped instead of failing the publish.
			if (coverFile.exists() && coverFile.length() > 0) {
				publishParams.put("article_cover", coverFile);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		//内容：文字、图片、视频
		for (int i = 0; i < adapter.getData().size(); i++) {
			// The loop index i is the item's position, so keys are numbered by position across all
			// types. For example, text at 0, images at 1 and video at 2 give
			// article_content_text_0, article_content_image_1[j] and article_content_video_2.
			Forum forum = (Forum) adapter.getData().get(i);
			
			//文字
			if (forum.getItemType() == 1) {
				publishParams.put(textPrefix + i, forum.getContent());
			} 
			//图片
			else if (forum.getItemType() == 2) {
				List<Uri> pics = forum.getSelectePic();
				
				// Each picture in a group is sent as its compressed copy, found by file name. For
				// example, two pictures in item 1 become article_content_image_1[0] and
				// article_content_image_1[1]. Pictures whose copy is gone are skipped, and the
				// index j is not renumbered.
				for (int j = 0; j < pics.size(); j++) {
					String imageUrl = pics.get(j).getPath();
					String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
					
					try {
						File imageFile = new File("/sdcard/cyrevik/" + imageName);
						
						if (imageFile.exists() && imageFile.length() > 0) {
							publishParams.put(imagePrefix + i + "[" + j + "]", imageFile);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			//视频
			else if (forum.getItemType() == 3) {
				// A video part carries the video id stored by uploadVodVideo on success, not a
				// file.
				publishParams.put(videoPrefix + i, forum.getVideoUrl());
			}
		}
		
		// 经纬度
		publishParams.put("longitude",MYApplication.getInstance().getLongitude());
		// Coordinates come from the application object and region codes from the user cache. They
		// are sent as stored, without checks.
		publishParams.put("latitude",MYApplication.getInstance().getLatitude());
		// 省市县
		publishParams.put("province_id", UserInfoCache.getInstance(context).getUserInfo("province"));
		publishParams.put("city_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
		publishParams.put("area_id",UserInfoCache.getInstance(context).getUserInfo("districtCode"));
		
		//地理位置
		int isDisplayArea = locationCheck.isChecked() ? 0 : 1;
		// A checked box sends 0 and an unchecked box sends 1.
		publishParams.put("is_display_area", isDisplayArea);
		
		//权限：公开、好友圈、隐私
		String visictyText = visibilityText.getText().toString();
			
		// Maps the visibility label chosen in the footer to show_type: public is 1, friends is 2
		// and private is 0. Any other label sends no show_type.
		switch (visictyText) {
			case "公开":
				publishParams.put("show_type", 1);
				break;
			case "好友圈":
				publishParams.put("show_type", 2);
				break;
			case "隐私":
				publishParams.put("show_type", 0);
				break;
		}
		
		//固定类型值：5
		publishParams.put("dynamic_type", 5);
		//客户端来源标识
		publishParams.put("client", "android");
		
		// The string result is discarded, so this line has no effect on the request.
		publishParams.toString();
		//请求上传接口
		HttpHelper.post("https://forum.example/xfapi/index.php?act=dynamic&op=add", publishParams, new AsyncHttpResponseHandler() {
			
			// Every path through the handler dismisses the progress dialog, so the user can try
			// again after a failure.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				progressDialog.dismiss();
				ToastUtils.showShort(context, "服务器访问失败");
			}
			
			/**
			 * 这里是当前上传进度更新 的回调直接更新值即可
			 */
			@Override
			public void onProgress(long currentCount, long totalCount) {
				super.onProgress(currentCount, totalCount);
				// Percentage of bytes sent. For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
				int count=(int) (  (double)currentCount / totalCount*100);
				progressDialog.setProgress(count);
				Log.i("上传 Progress>>>>>", "count="+count+"--"+currentCount+" / "+totalCount); //當前上傳進度
			}

			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				String responseString = new String(responseBody);
				
				try {
					JSONObject responseObject = JSON.parseObject(responseString);
					
					// The whole response text is checked for the word "error", not a specific
					// field. If it appears, the message is read from datas.error. Otherwise
					// datas.is_success must be 1. The body is parsed first, so a body that is not
					// JSON ends in the JSONException branch.
					if (responseString.contains("error")) {
						ToastUtils.showShort(context, responseObject.getJSONObject("datas").getString("error"));
					} else {
						boolean publishResult = responseObject.getJSONObject("datas").getIntValue("is_success") == 1 ? true : false;
						
						if (publishResult) {
							ToastUtils.showShort(context, "发布成功");
							// On success, opens the current user's profile by their fxid and
							// closes this editor.
							startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", 
															UserInfoCache.getInstance(context).getUserInfo("fxid")));
							finish();
						} else {
							ToastUtils.showShort(context, "发布失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(context, "数据格式错误");
				}
			}
		});
	}
	
	/**
	 * First of two video steps. It sends the local path and file name to the server and receives
	 * upload credentials plus a VideoId and RequestId, which it passes to uploadVodVideo. Failure
	 * here shows a toast, and the item is not added.
	 */
	private void uploadVideoFile(final Forum forum, final String videoPath) {
		RequestParams uploadVideoParams = new RequestParams();
		// The file name becomes the video title. For example, "/x/clip.mp4" gives "clip.mp4".
		String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
		
		uploadVideoParams.put("video_title", videoName);
		uploadVideoParams.put("video_url", videoPath);
		
		HttpHelper.post("https://forum.example/aliapi/upload.php", uploadVideoParams, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				ToastUtils.showShort(context, "服务器访问失败...");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseString = new String(responseBody);
				
				try {
					JSONObject responseObject = JSON.parseObject(responseString);
					String uploadAuth = responseObject.getString("UploadAuth");
					String uploadAddress = responseObject.getString("UploadAddress");
					String videoId = responseObject.getString("VideoId");
					String requestId = responseObject.getString("RequestId");
					
					// Arguments are passed in this order: UploadAddress becomes endPoint, VideoId
					// becomes bucketName and RequestId becomes objectName.
					uploadVodVideo(forum, videoPath, uploadAuth, uploadAddress, videoId, requestId);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(context, "上传失败....");
				}
			}
		});
	}
	
	/**
	 * Uploads one video file with the server-issued credentials. Each callback switches to the UI
	 * thread with runOnUiThread before touching the dialog or the list. Only a successful upload
	 * adds the video item.
	 */
	private void uploadVodVideo(final Forum forum, final String filePath, final String uploadAuth, 
					final String endPoint, final String bucketName, final String objectName) {
			// log
			OSSLog.enableLog();
			// Uses the same progress dialog as publishArticle, so the two uploads should not
			// overlap.
			progressDialog.setMessage("上传文件中...");
			//设置进度条的形式为水平进度条
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			//设置是否可以通过点击Back键取消
			progressDialog.setCancelable(true);
			//设置在点击Dialog外是否取消Dialog进度条
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			// init
			final VODUploadClient uploader = new VODUploadClientImpl(context.getApplicationContext());
			// A new client is created for each video, and its callback closes over this call's
			// forum, path and credentials.
			uploader.init(new VODUploadCallback() {
				@Override
				public void onUploadFailed(UploadFileInfo uploadInfo, String code, String message) {
					OSSLog.logE("onfailed ------------------ "  + uploadInfo.getFilePath() + " " + code + " " + message);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtils.showShort(context, "上传失败....");
						}
					});
				}
	
				@Override
	            public void onUploadProgress(UploadFileInfo uploadInfo, final long uploadedSize, final long totalSize) {
	            	OSSLog.logD("onProgress ------------------ "  + uploadInfo.getFilePath() + " " + uploadedSize + " " + totalSize);
	            	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Same percentage as in publishArticle. For example, 3 MB of 12 MB
							// gives 25.
							int count=(int) (  (double)uploadedSize / totalSize*100);
							progressDialog.setProgress(count);
						}
					});
	            }
	
	            @Override
	            public void onUploadRetry(String code, String message) {
	                OSSLog.logE("onUploadRetry ------------- ");
	            }
	
	            @Override
	            public void onUploadRetryResume() {
	                OSSLog.logE("onUploadRetryResume ------------- ");
	                // After a retry notice, the client is told to resume the paused upload.
	                uploader.resume();
	            }
	
				@Override
				public void onUploadStarted(UploadFileInfo uploadInfo) {
					OSSLog.logE("onUploadStarted ------------- ");
					// Hands this call's auth and endpoint to the client for the file that is
					// starting.
					uploader.setUploadAuthAndAddress(uploadInfo, uploadAuth, endPoint);
					OSSLog.logD("file path:" + uploadInfo.getFilePath() + ", endpoint: " + uploadInfo.getEndpoint() + ", bucket:" + uploadInfo.getBucket() +", object:" + uploadInfo.getObject() + ", status:" + uploadInfo.getStatus());
				}
	
				@Override
	            public void onUploadSucceed(UploadFileInfo uploadInfo) {
	            	OSSLog.logD("onsucceed ------------------" + uploadInfo.getFilePath());
	            	runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			progressDialog.dismiss();
	            			// The local clip is deleted once uploaded. Only its id is kept in the
	            			// item.
	            			File videoFile = new File(filePath);
	            			
	            			if (videoFile.exists()) {
	            				videoFile.delete();
	            			}
	            			
	            			// The id stored here is what publishArticle later sends as the video
	            			// part.
	            			forum.setVideoUrl(bucketName);
	            			// Clamped to the list size. Items may have been deleted while
	            			// uploading, and an index past the end would throw on add.
	            			int position = Math.min(insertPosition, forumList.size());
	            			forumList.add(position, forum);
	            			adapter.notifyItemInserted(position + 1);
	            			// Counts uploaded videos for the limit of 9. onItemDelete lowers the
	            			// count when a video item is removed.
	            			videoCount++;
	            		}
	            	});
	            }

	            @Override
	            public void onUploadTokenExpired() {
	                OSSLog.logE("onExpired ------------- ");
	                runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtils.showShort(context, "上传凭证过期....请重新上传");
						}
					});
	            }
			});
			
			// Upload options for the video service. Files added here are sent when start() is
			// called below.
			VodInfo videoInfo = new VodInfo();
			videoInfo.setIsProcess(true);
			videoInfo.setIsShowWaterMark(true);
			videoInfo.setPriority(7);
			uploader.addFile(filePath, videoInfo);
			
			// start upload
			uploader.start();
	}
	
	//显示封面图设置对话框
	private void showCoverDialog() {
		// First step of publishing. Confirming opens a single-photo picker with the camera enabled
		// under requestCodeCover, and galleryCallback then leads to showCoverConfirmDialog.
		new AlertDialog.Builder(context)
						.setTitle("设置封面")
						.setMessage("为你的精美文章选择一张图片作为封面")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GalleryFinal.openGalleryMuti(requestCodeCover, new FunctionConfig.Builder()
										.setMutiSelectMaxSize(1)
										.setEnableCamera(true)
										.build(), galleryCallback);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	
	//显示封面图确认对话框
	private void showCoverConfirmDialog(final Uri uri) {
		// Confirming publishes with the chosen cover. The second button reopens the single-photo
		// picker, so the user can keep choosing until they confirm or leave.
		new AlertDialog.Builder(context)
						.setTitle("文章封面")
						.setMessage("确认使用这张图片作为您的文章封面吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								publishArticle(uri);
							}
						})
						.setNegativeButton("选择", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								GalleryFinal.openGalleryMuti(requestCodeCover, new FunctionConfig.Builder()
										.setMutiSelectMaxSize(1)
										.setEnableCamera(true)
										.build(), galleryCallback);
							}
						}).create().show();
	}
	
	/**
	 * Compresses the image into /sdcard/cyrevik/ under its original file name. It returns the
	 * original uri, not the copy, or null if no copy appeared, so callers skip it.
	 */
	private Uri cacheCoverImage(final Uri uri) {
		// Stays null when there is no uri or the compressed copy is missing, so the caller shows
		// no confirm dialog.
		Uri coverUri = null;
		if (uri == null) {
			Toast.makeText(getApplicationContext(), "添加封面失败,请重试...", Toast.LENGTH_SHORT).show();
		} else {
			String url = uri.getPath();
			String imageName_temp = url.substring(url.lastIndexOf("/") + 1);
			// 压缩保存图片，结果应在/sdcard/cyrevik/下
			FileUtils2.save(url, 60, imageName_temp);
			Log.e("imageUrl---->>>>", url);
			Log.e("imageName_temp---->>>>", imageName_temp);
			// The compressed copy is checked by file name alone. For example,
			// "/storage/DCIM/a.jpg" is checked as "/sdcard/cyrevik/a.jpg".
			File flie2 = new File("/sdcard/cyrevik/"+ imageName_temp);

			if (!flie2.exists()) {
				Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
			} else {
				coverUri = uri;
			}
		}
		
		return coverUri;
	}
	
	//显示空内容提示对话框
	private void showEmptyContentDialog() {
		// Shown when Complete is pressed with no body items. It only dismisses itself and changes
		// no state.
		new AlertDialog.Builder(context)
						.setTitle("无内容")
						.setMessage("请至少添加一组图片、一个视频或一段文字")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
	}
	
	/**
	 * Same compression and check as cacheCoverImage, but for body pictures. It returns the
	 * original uri when "/sdcard/cyrevik/<name>" exists, and null otherwise, so galleryCallback
	 * leaves that photo out.
	 */
	@SuppressLint("SdCardPath") 
	private Uri cacheImage(Uri uri) {
		Uri coverUri = null;
		
		if (uri == null) {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试...", Toast.LENGTH_SHORT).show();
		} else {
			String url = uri.getPath();
			String imageName_temp = url.substring(url.lastIndexOf("/") + 1);
			// 压缩保存图片，结果应在/sdcard/cyrevik/下
			FileUtils2.save(url, 60, imageName_temp);
			Log.e("imageUrl---->>>>", url);
			Log.e("imageName_temp---->>>>", imageName_temp);
			File flie2 = new File("/sdcard/cyrevik/"+ imageName_temp);

			if (!flie2.exists()) {
				Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
			} else {
				coverUri = uri;
			}
		}
		
		return coverUri;
	}
	
	/**
	 * Seeds the list with the images this screen was opened with, under the "imageList" extra, as
	 * one image item at index 0.
	 */
	private void loadIntentImages() {
		ArrayList<Uri> arrayListExtra = getIntent().getParcelableArrayListExtra("imageList");
		Forum forum = new Forum();
		forum.setItemType(2);
		// The uris are used as given and are not compressed here. publishArticle still looks each
		// one up by file name in "/sdcard/cyrevik/".
		forum.setSelectePic(arrayListExtra);
		forumList.add(forum);
		adapter.notifyItemInserted(0);
	}
	
	/**
	 * The region type picks the label. "3" shows city-district, for example "CityA-DistrictB", and
	 * "2" shows the city only. Other values leave the footer text as it is.
	 */
	private void showLocation() {
		String locationType = UserInfoCache.getInstance(context).getUserInfo("regionType");
		
		if (locationType.equals("3")) {
			locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city") + "-" + UserInfoCache.getInstance(context).getUserInfo("district"));
		} else if (locationType.equals("2")) {
			locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
		}
	}
	
	private View createHeaderView() {
		// Inflated against the list's parent only for layout params, and not attached. The adapter
		// attaches it as a header in onCreate.
		View headerView = getLayoutInflater().inflate(R.layout.forum_article_header, (ViewGroup)recyclerView.getParent(), false);
		
		titleEdit = (EditText)headerView.findViewById(R.id.etTitle);
		typeText = (TextView)headerView.findViewById(R.id.tvType);
		audioButton = (IconButton)headerView.findViewById(R.id.btnAddAudio);
		addLayout = (RelativeLayout)headerView.findViewById(R.id.reAdd);
		addContentText = (TextView)headerView.findViewById(R.id.btnAddContent);
		
		//监听器
		addContentText.setOnClickListener(this);
		headerView.findViewById(R.id.tvAddText).setOnClickListener(this);
		headerView.findViewById(R.id.tvAddPic).setOnClickListener(this);
		headerView.findViewById(R.id.tvAddVideo).setOnClickListener(this);
		
		typeText.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		
		return headerView;
	}
	
	/**
	 * Binds the location, location checkbox and visibility views. publishArticle and showLocation
	 * read them, so this must run first.
	 */
	private View createFooterView() {
		View footerView = getLayoutInflater().inflate(R.layout.forum_article_footer, (ViewGroup)recyclerView.getParent(), false);
		
		locationText = (TextView)footerView.findViewById(R.id.tvLocation);
		locationCheck = (CheckBox)footerView.findViewById(R.id.checkLocation);
		visibilityText = (TextView)footerView.findViewById(R.id.tvVisicty);
		
		//监听器
		footerView.findViewById(R.id.reVisicty).setOnClickListener(this);
		
		return footerView;
	}
	
	/**
	 * Called for request 400 when the microphone is refused. A settings dialog appears only if the
	 * user chose never to be asked again. Otherwise nothing happens.
	 */
	@PermissionNo(400)
	private void getAudioNo(List<String> permissions) {
		if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
			AndPermission.defaultSettingDialog(this, 400)
										.setTitle("权限申请失败")
										.setMessage("您拒绝了我们调取麦克风的权限，请去设置中授权")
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
	 * When the microphone is granted, opens the audio list under request code 300. Its result
	 * comes back with result code 300 in onActivityResult.
	 */
	@PermissionYes(400)
	private void getAudioYes(List<String> permissions) {
		startActivityForResult(new Intent(context, ForumAudioListActivity.class), 300);
	}
	
	/**
	 * Hides the add-type choices and shows the single add button again once a type has been
	 * picked.
	 */
	private void switchToAddButton() {
		addLayout.setVisibility(View.GONE);
		addContentText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the text, picture and video choices in the header in place of the add button.
	 */
	private void showAddLayout() {
		addContentText.setVisibility(View.GONE);
		addLayout.setVisibility(View.VISIBLE);
		adapter.showAddItem(0);
	}
	
	/**
	 * The adapter is built on forumList, and this activity is registered for article-item and
	 * child-view callbacks. The plain item click listener does nothing.
	 */
	private void initAdapter() {
		adapter = new HeaderAndFooterAdapter(forumList);
		adapter.openLoadAnimation();
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				
			}
		});
		adapter.setOnArticleItemListner(this);
		adapter.setOnItemChildClickListener(this);
	}
	
	/**
	 * Durations are in milliseconds. Recording and the final video run from 2 s to 600 s, and
	 * cropping needs at least 60 s.
	 */
	private void startVideoCrop() {
		AliyunSnapVideoParam mVideoParam = new AliyunSnapVideoParam.Builder()
				.setFrameRate(25)
				.setGop(150)
				//裁剪模式
				.setCropMode(AliyunVideoCrop.SCALE_FILL)
				//视频质量
				.setVideQuality(VideoQuality.SD)
				.setCropUseGPU(true)
				.setResulutionMode(1)
				//设置生成视频的比例
				.setRatioMode(0)
				//导入的素材是否需要录制
				.setNeedRecord(true)
				//设置合成最小时长,单位ms
				.setMinVideoDuration(2 * 1000)
				//设置合成的最大时长,单位ms
				.setMaxVideoDuration(10 * 60 * 1000)
				//设置最小裁剪时长,单位ms
				.setMinCropDuration(60 * 1000)
				//设置文件夹排序模式
				.setSortMode(0)
				.setCropUseGPU(true)
				//设置录制支持短视频还是视频混编，支持拍摄的才需要设置
				.setRecordMode(2)
				//设置当前录制页面美颜等级
				.setBeautyLevel(80)
				//设置美颜默认状态
				.setBeautyStatus(false)
				//设置默认加载相机
				.setCameraType(CameraType.BACK)
				.setFlashType(FlashType.OFF)
				//设置录制最大时长,单位ms
				.setMaxDuration(600000)//600s
				//设置录制最小时长,单位ms
				.setMinDuration(2000)//2s
				//使用拍摄边裁剪边输出功能
				.setNeedClip(true)
				.build();
		// The result comes back in onActivityResult under request code 2002. Result type 4001
		// carries crop_path and duration, and 4002 carries output_path.
		AliyunVideoCrop.startCropForResult(this, 2002, mVideoParam);
	}
	
	/**
	 * Leaves at once only when nothing has been entered. Otherwise it shows the shared back
	 * dialog. onBackPressed uses the same test.
	 */
	@Override
	public void back(View v) {
		if (TextUtils.isEmpty(textContent) && TextUtils.isEmpty(typeText.getText()) && 
			TextUtils.isEmpty(titleEdit.getText()) && forumList.size() == 0 && audioId == 0 && TextUtils.isEmpty(audioPath)) {
			finish();
		} else {
			DialogUtils.showBackDialog(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, such as a cancelled picker, is ignored entirely.
		if (data != null) {
			// Except for video (request 2002), results are told apart by resultCode, not
			// requestCode. The callee's result code 1, 2, 300 or 304 selects the case, whatever
			// request code started it.
			if (requestCode != 2002) {
				switch (resultCode) {
					case 1:
						//文章类型
						JSONObject typeObject = JSON.parseObject(data.getStringExtra("type"));
						// The category arrives as a JSON string, and its id replaces categoryId,
						// which publishArticle sends as cate_id.
						typeText.setText(typeObject.getString("category_name"));
						categoryId = typeObject.getIntValue("id");
						break;
					case 2:
						//权限
						visibilityText.setText(data.getStringExtra("visicty"));
						break;
					case 300:
						//Audio
						audioPath = data.getStringExtra("audioPath");
						// The audio button takes the filled-in icon and white text whatever the
						// result, including when audio is cleared.
						Drawable icon = ContextCompat.getDrawable(context, R.drawable.icon_forum_addavdio);
						icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
						audioButton.setCompoundDrawables(icon, null, null, null);
						audioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
						
						// A returned audioName means a cloud audio chosen by id. A path alone
						// means a local recording, and audioId is cleared so the file is sent.
						// With neither, both are reset.
						if (!TextUtils.isEmpty(data.getStringExtra("audioName"))) {
							audioButton.setText(data.getStringExtra("audioName"));
							audioId = data.getIntExtra("audioId", 0);
						} else {
							if (!TextUtils.isEmpty(audioPath)) {
								audioButton.setText("录音文件");
								audioId = 0;
							} else {
								audioButton.setText("添加音频");
								audioPath = "";
								audioId = 0;
							}
						}
						break;
					case 304:
						//文字内容
						textContent = data.getStringExtra("content");
						// An edited text comes back with the list index it was opened from and
						// replaces that item's content. A new text is inserted at insertPosition.
						int editPosition = data.getIntExtra("editPosition", -1);
						if (editPosition >= 0) {
							forumList.get(editPosition).setContent(textContent);
							adapter.notifyItemChanged(editPosition + 1);
							break;
						}
						// A new text item goes in at the insertPosition set by the add action, and
						// the adapter position is that index plus one for the header.
						Forum forum = new Forum();
						forum.setItemType(1);
						forum.setContent(textContent);
						forumList.add(insertPosition, forum);
						adapter.notifyItemInserted(insertPosition + 1);
						break;
				}
			} else {
				//视频
				if (resultCode == Activity.RESULT_OK && data != null) {
					// For 4001 the cropped file is uploaded, and for 4002 the recorded file. Any
					// other type creates nothing. The item joins the list only after
					// uploadVodVideo succeeds.
					int resultType = data.getIntExtra("result_type", 0);
					Forum forum = new Forum();
					forum.setItemType(3);
					LocalMedia localMedia = new LocalMedia();
					
					if (resultType == 4001) {
						String outputPath = data.getStringExtra("crop_path");
						long outputDuration = data.getLongExtra("duration", 0);
						localMedia.setDuration(outputDuration);
						localMedia.setPath(outputPath);
						forum.setLocalMedia(localMedia);
						uploadVideoFile(forum, outputPath);
					} else if (resultType == 4002) {
						String recordPath = data.getStringExtra("output_path");
						localMedia.setPath(recordPath);
						forum.setLocalMedia(localMedia);
						uploadVideoFile(forum, recordPath);
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// A cancelled recorder only reaches here when it still returned an intent,
					// because a null intent is filtered out above.
					ToastUtils.showShort(context, "用户取消录制");
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (TextUtils.isEmpty(textContent) && TextUtils.isEmpty(typeText.getText()) && 
				TextUtils.isEmpty(titleEdit.getText()) && forumList.size() == 0 && audioId == 0 && TextUtils.isEmpty(audioPath)) {
			finish();
		} else {
			DialogUtils.showBackDialog(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Category and visibility both open the type list screen, with flag 0 or 1, and their
		// results come back with result codes 1 and 2.
		switch (v.getId()) {
			case R.id.tvType:
				startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 0), 100);
				break;
			case R.id.btnAddAudio:
				// Asks for the microphone under request code 400. The annotated getAudioYes and
				// getAudioNo handle the answer, and the rationale dialog either resumes or cancels
				// the request.
				AndPermission.with(this).requestCode(400).permission(Manifest.permission.RECORD_AUDIO).callback(this).rationale(new RationaleListener() {
					
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						com.yanzhenjie.alertdialog.AlertDialog.newBuilder(ForumArticlePublishActivity.this).setTitle("友好提醒")
												.setMessage("允许”云帆社区“在你使用该应用时调用你的麦克风吗？如果再次拒绝你将无法录制音频。")
												.setPositiveButton("好",new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														rationale.resume();
													}
												}).setNegativeButton("不允许",new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														rationale.cancel();
													}
												}).show();
					}
				}).start();
				break;
			case R.id.reVisicty:
				startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 1), 200);
				break;
			case R.id.btnAddContent:
				showAddLayout();
				break;
			case R.id.tvAddText:
				// Header add buttons always insert at the top of the body, index 0. Per-item adds
				// go through onItemAdd instead.
				insertPosition = 0;
				switchToAddButton();
				startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("type", 4), 304);
				break;
			case R.id.tvAddPic:
				insertPosition = 0;
				switchToAddButton();
				GalleryFinal.openGalleryMuti(requestCodeContentPics, new FunctionConfig.Builder()
				.setMutiSelectMaxSize(9)
				.setEnableCamera(true)
				.build(), galleryCallback);
				break;
			case R.id.tvAddVideo:
				// Blocked at exactly 9 uploaded videos. Uploads still in progress are not counted
				// until they succeed.
				if (videoCount == 9) {
					ToastUtils.showShort(context, "文章视频上线个数已满");
					return;
				}
				
				insertPosition = 0;
				switchToAddButton();
				startVideoCrop();
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forum_publish_article);
		
		// Set before the dialog and views are built, because later steps use context.
		context = this;
		progressDialog = new ProgressDialog(context);
		
		recyclerView = (RecyclerView)findViewById(R.id.rv_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter must exist before header and footer are added. Header and footer must exist
		// before showLocation and loadIntentImages use their views and the adapter.
		initAdapter();
		View headerView = createHeaderView();
		adapter.addHeaderView(headerView);
		View footerView = createFooterView();
		adapter.addFooterView(footerView, 0);
		recyclerView.setAdapter(adapter);
		showLocation();
		loadIntentImages();
		
		completeButton = (Button)findViewById(R.id.btnComplete);
		completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty body shows a notice. Otherwise it starts the cover, confirm and publish
				// chain.
				if (adapter.getData().size() == 0) {
					showEmptyContentDialog();
				} else if (adapter.getData().size() > 0) {
					showCoverDialog();
				}
			}
		});
	}

	@Override
	public void onHideAddView(int position) {
		// Switches back to the add button only if it is not already showing.
		if (!addContentText.isShown()) {
			addContentText.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemAdd(final int position, int viewType) {
		// The position comes from the adapter. The text, gallery and video callbacks insert the
		// new item at this index later.
		insertPosition = position;
		Forum forum = new Forum();
		
		switch (viewType) {
			case 1:
				startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("type", 4), 304);
				break;
			case 2:
				GalleryFinal.openGalleryMuti(requestCodeContentPics, new FunctionConfig.Builder()
				.setMutiSelectMaxSize(9)
				.setEnableCamera(true)
				.build(), galleryCallback);
				break;
			case 3:
				// Same video limit as the header button. Text and pictures have no limit.
				if (videoCount == 9) {
					ToastUtils.showShort(context, "文章视频上线个数已满");
					return;
				}
				
				startVideoCrop();
				break;
		}
	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		String textEdit = null;
		
		switch (view.getId()) {
			// Opens the text editor with the current text and this position as editPosition. In
			// the 304 result, that position is used directly as the forumList index of the text to
			// replace.
			case R.id.tvContent:
				textEdit = forumList.get(position).getContent();
				startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("eContent", textEdit).putExtra("editPosition", position).putExtra("type", 4), 304);
				break;
		}
	}

	@Override
	public void onItemDelete(int postion) {
		// The adapter position is one past the list index because of the header. A removed video
		// item lowers videoCount so another can be added.
		if (forumList.get(postion - 1).getItemType() == 3) {
			videoCount--;
		}
		
		forumList.remove(postion - 1);
		// The whole list is refreshed, since every later item's position shifts.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemPicDelete(int position, int itemPosition) {
		// position is an adapter position, so position - 1 is the list index, and itemPosition
		// indexes the pictures inside that item.
		Forum forum = forumList.get(position - 1);
		List<Uri> pics = forum.getSelectePic();
		// Removes one picture. The item stays in the list even if no pictures are left.
		pics.remove(itemPosition);
		forum.setSelectePic(pics);
		forumList.remove(position - 1);
		forumList.add(position - 1, forum);
		// Only this row is redrawn, with the changed item passed as the payload.
		adapter.notifyItemChanged(position, forum);
	}
}
