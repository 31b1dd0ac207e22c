/*
 * Records a video with the camera view or picks one from the gallery, uploads it, and hands it
 * back to the caller as a Forum item. Both sources store a LocalMedia on the shared forum and call
 * uploadVideo. That method asks the server for upload credentials, then uploadToCloud sends the
 * file with the VOD upload client while a progress dialog shows the percentage. On success the
 * first frame of the local file is grabbed, and resolvePlayUrl fetches the play URL and saves the
 * frame as a JPEG. The activity then finishes with result code 2 and the forum under "article".
 * The recording and recordCompleted flags coordinate the shoot button, the finish button and the
 * recorder callback.
 */
package com.cyrevik.app.ui.advertisting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.entity.LocalMedia;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.video.util.MovieRecorderView;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class PushAddVidioActivity extends BaseActivity implements View.OnClickListener {

	private MovieRecorderView recorder;
	private ImageView shootButton, changeCameraButton;
	private TextView shootTab, albumTab, startText,cancelView,finishView;
	private boolean resumed = true;
	/**
	 * Tracks which camera switchCamera last selected; each call flips it, so it starts on the back
	 * camera.
	 */
	private boolean frontCamera;
	private String videoPath;
	/**
	 * recording is flipped on each shoot-button press. recordCompleted must be true when
	 * finishHandler handles its message, otherwise no upload happens.
	 */
	private boolean recording, recordCompleted = false;

	private ProgressDialog progressDialog;
	private Context context;
	private MediaMetadataRetriever retriever;
	private Forum forum;

	/**
	 * Must run after setContentView and after context is assigned, because the ProgressDialog is
	 * built from context.
	 */
	private void bindViews() {
		progressDialog=new ProgressDialog(context);
		forum=new Forum();
		recorder = (MovieRecorderView) findViewById(R.id.movieRecorderView);

		shootButton = (ImageView) findViewById(R.id.shoot_button);
		changeCameraButton = (ImageView) findViewById(R.id.iv_change);

		shootTab = (TextView) findViewById(R.id.tv_paishe);
		albumTab = (TextView) findViewById(R.id.tv_xiangce);
		cancelView=(TextView) findViewById(R.id.tv_quxiao);
		finishView=(TextView) findViewById(R.id.tv_wancheng);
		startText = (TextView) findViewById(R.id.text_start);

		shootTab.setOnClickListener(this);
		albumTab.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		finishView.setOnClickListener(this);

		shootButton.setOnClickListener(this);
		changeCameraButton.setOnClickListener(this);

	}

	/**
	 * 切换摄像头
	 */
	private void switchCamera() {
		if (!frontCamera) {
			recorder.switchFrontCamera(true);
			frontCamera = true;
		} else {
			recorder.switchFrontCamera(false);
			frontCamera = false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (recordCompleted)
			{
				finishRecording();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler shootDoneHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
			startText.setText("拍摄完成");
		};
	};

	/**
	 * Stops the recorder before reading its file path so the file is complete. It then attaches
	 * the path to forum with a duration of 0 and starts the two-step upload.
	 */
	private void finishRecording() {
		shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
		startText.setVisibility(View.VISIBLE);
		recorder.stop();
		videoPath = recorder.getmVecordFile().toString();
		// Cleared before uploading so a repeated finishHandler message cannot start a second
		// upload of the same file.
		recordCompleted = false;
		forum.setItemType(3);
		LocalMedia localMedia=new LocalMedia();
		localMedia.setPath(videoPath);
		localMedia.setDuration(0l);
		forum.setItemType(3);
		forum.setLocalMedia(localMedia);
		uploadVideo(forum,videoPath);

	}

	/**
	 * A first press starts recording and a second press stops it and keeps the path. This method
	 * never uploads; only the finish button does.
	 */
	private void toggleRecording() {
		if (!recording) {
			startText.setText("正在拍摄");
			recorder.record(new MovieRecorderView.OnRecordFinishListener() {
				@Override
				public void onRecordFinish() {
					// The callback marks completion once, and only while the recorder's count is
					// below 16. For example, a count of 10 sets the flag and resets the button,
					// while a count of 16 leaves both flags as they were.
					if(!recordCompleted){
						if(recorder.getTimeCount()<16){
							recordCompleted = true;
							shootDoneHandler.sendEmptyMessage(1);

						}
					}
				}
			});
			recording = true;
			shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot_select);
		} else {
			recording = false;
			shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
			startText.setText("拍摄完成");
			recorder.stop();
			videoPath = recorder.getmVecordFile().toString();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				try {
					String path = queryVideoPath(data.getData());
					cancelView.setVisibility(View.VISIBLE);
					finishView.setVisibility(View.VISIBLE);
					frontCamera = true;
					recording = false;
					// An empty or null path skips the upload, and the activity stays open.
					if (!StringUtils.isEmpty(path)) {
						video(path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Prepares forum for a gallery file the same way finishRecording does for a recorded one, then
	 * uploads it.
	 */
	private void video(String path) {
		forum.setItemType(3);
		LocalMedia localMedia=new LocalMedia();
		localMedia.setPath(path);
		localMedia.setDuration(0l);
		forum.setItemType(3);
		forum.setLocalMedia(localMedia);
		uploadVideo(forum,path);
	}

	/**
	 * Step one of the upload: the server answers with JSON holding UploadAuth, UploadAddress,
	 * VideoId and RequestId. The title is the text after the last "/", so "/sdcard/a/clip.mp4"
	 * gives "clip.mp4".
	 */
	private void uploadVideo(final Forum forum, final String path){
		RequestParams params = new RequestParams();
		String filename=path.substring(path.lastIndexOf("/")+1);
		params.put("video_title",filename);
		params.put("video_url", path);
		String auth = params.toString();
		HttpHelper.post("https://api.example/aliapi/upload.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("服务器访问失败...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the response with the platform default charset. A parse failure shows
				// the upload-failed toast and goes no further.
				String json = new String(responseBody);
				try {
					JSONObject obj = JSON.parseObject(json);
					String auth = obj.getString("UploadAuth"),
							address = obj.getString("UploadAddress"),
							videoId = obj.getString("VideoId"),
							requestId = obj.getString("RequestId");
					uploadToCloud(forum,path,auth,address,videoId,requestId);
				} catch (JSONException e) {
					e.printStackTrace();
					showToast2("上传失败....");
				}
			}
		});
	}

	/**
	 * Step two: a new upload client is created for each call. Every callback that touches views
	 * hops to the UI thread with runOnUiThread. The credentials are only attached in
	 * onUploadStarted, so addFile and start must come after init.
	 */
	private void uploadToCloud(final Forum forum,final String filePath,final String auth,final String address,final String videoId,final String requestId){
		OSSLog.enableLog();
		progressDialog.setMessage("上传文件中...");
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		final VODUploadClient vodUploadClient = new VODUploadClientImpl(context.getApplicationContext());
		vodUploadClient.init(new VODUploadCallback() {
			@Override
			public void onUploadSucceed(UploadFileInfo uploadInfo) {
				// The stored object key is passed on to resolvePlayUrl, which uses it as a
				// fallback if the play-URL lookup fails.
				final String path=uploadInfo.getObject();
				OSSLog.logD("onsucceed ------------------" + uploadInfo.getFilePath());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						File file=new File(filePath);
						recordCompleted = false;
						// The video URL holds the video id for now; the playable address goes into
						// weixin_url in resolvePlayUrl.
						forum.setVideoUrl(videoId);
						retriever = new MediaMetadataRetriever();
						// The thumbnail is read from the local file path stored on forum, not from
						// the uploaded object.
						retriever.setDataSource(forum.getLocalMedia().getPath()); // videoPath
						//获得第一帧图片
						Bitmap bitmap = retriever.getFrameAtTime();
						try {
							// release declares IOException on newer platform versions, so it has
							// to be caught here.
							retriever.release();
						} catch (IOException e) {
							e.printStackTrace();
						}
						resolvePlayUrl(videoId,bitmap,path);
					}
				});

			}

			@Override
			public void onUploadFailed(UploadFileInfo uploadInfo, String code, String message) {
				OSSLog.logE("onfailed ------------------ " + uploadInfo.getFilePath() +" "+code+" "+message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						showToast2("上传失败....");
					}
				});
			}

			@Override
			public void onUploadProgress(UploadFileInfo uploadInfo, final long uploadedSize, final long totalSize) {
				OSSLog.logD("onProgress ------------------ " + uploadInfo.getFilePath() + " " + uploadedSize + " " + totalSize);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For example, 2,500,000 of 10,000,000 bytes gives 25.0 and then 25. A
						// totalSize of 0 gives NaN, which the int cast turns into 0.
						double pro = (double) uploadedSize / (double) totalSize * 100.0;
						int intpro = (int) pro;

						progressDialog.setProgress(intpro);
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
						showToast2("上传凭证过期....请重新上传");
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
				// Continues the same upload once the client reports it can resume after a retry.
				vodUploadClient.resume();
			}

			@Override
			public void onUploadStarted(UploadFileInfo uploadInfo) {
				OSSLog.logE("onUploadStarted ------------- ");
				// The credentials obtained by uploadVideo are bound to the file here, as its
				// upload starts.
				vodUploadClient.setUploadAuthAndAddress(uploadInfo, auth, address);
				OSSLog.logD("file path:" + uploadInfo.getFilePath()+ ", endpoint: " + uploadInfo.getEndpoint()+ ", bucket:" + uploadInfo.getBucket()+ ", object:" + uploadInfo.getObject()+ ", status:" + uploadInfo.getStatus());
			}
		});
		// Requests server-side transcoding with a watermark at priority 7 for the added file.
		VodInfo processInfo = new VodInfo();
		processInfo.setIsProcess(true);		// 是否启动阿里转码
		processInfo.setIsShowWaterMark(true);  // 是否显示水印
		processInfo.setPriority(7);// 视频优先级

		vodUploadClient.addFile(filePath,processInfo);
		vodUploadClient.start();
	}

	/**
	 * Asks the server for a JSON array and takes PlayURL from its first element. It saves the
	 * frame under a timestamped name and returns forum with result code 2. If saveBitmap fails or
	 * the file is missing, the activity stays open without a result.
	 */
	private void resolvePlayUrl(String videoid, final Bitmap bitmap, final String path){
		RequestParams params = new RequestParams();
		params.put("videoId", videoid);

		HttpHelper.get("https://api.example/aliapi/get_url.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast2("服务器访问失败...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONArray array=JSON.parseArray(json);
					JSONObject object=array.getJSONObject(0);
					String url= object.getString("PlayURL");
					forum.setWeixin_url(url);
					String filepath ="/sdcard/appfiles/"+FileUtils2.getNowTime()+".jpg";
					boolean isSaved = FileUtils2.saveBitmap(bitmap, filepath);
					if (isSaved) {
						File imgFile = new File(filepath);
						if (imgFile.exists()) {
							Bundle bundle=new Bundle();
							forum.setImageUrl(filepath);
							bundle.putSerializable("article", forum);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(2, intent);
							finish();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					String url="http://video.example/"+path;
					forum.setWeixin_url(url);
					String filepath ="/sdcard/appfiles/"+FileUtils2.getNowTime()+".jpg";
					boolean isSaved = FileUtils2.saveBitmap(bitmap, filepath);
					if (isSaved) {
						File imgFile = new File(filepath);
						if (imgFile.exists()) {
							Bundle bundle=new Bundle();

							forum.setImageUrl(filepath);
							bundle.putSerializable("article", forum);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(2, intent);
							finish();
						}
					}
				}
			}

		});
	}

	/**
	 * 根据URI查找视频路径
	 */
	private String queryVideoPath(Uri uri) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onClick(View v) {
		Resources resource = getBaseContext().getResources();
		ColorStateList normalColor = resource.getColorStateList(R.color.defcolor0);
		ColorStateList selectedColor = resource.getColorStateList(R.color.red_color);
		switch (v.getId()) {
			// Besides highlighting the tab and hiding cancel/finish, selecting the shoot tab also
			// flips the camera.
			case R.id.tv_paishe:
				albumTab.setTextColor(normalColor);
				shootTab.setTextColor(selectedColor);
				cancelView.setVisibility(View.INVISIBLE);
				finishView.setVisibility(View.INVISIBLE);
				switchCamera();
				break;
			case R.id.tv_xiangce:
				albumTab.setTextColor(selectedColor);
				shootTab.setTextColor(normalColor);
				/* 打开相册 */
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
				startActivityForResult(intent, 1);
				break;
			case R.id.iv_change:
				switchCamera();
				break;
			case R.id.tv_quxiao:
				finish();
				break;
			case R.id.shoot_button:
				toggleRecording();
				// Cancel and finish become visible after any press of the shoot button, whether it
				// starts or stops recording.
				cancelView.setVisibility(View.VISIBLE);
				finishView.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_wancheng:
				// Requires a count greater than 3: a count of 3 shows the too-short toast, while 4
				// marks completion and queues finishRecording.
				if (recorder.getTimeCount() > 3) {
					startText.setVisibility(View.VISIBLE);
					shootButton.setBackgroundResource(R.drawable.bg_movie_add_shoot);
					recordCompleted = true;
					finishHandler.sendEmptyMessage(1);
				} else {
					showToast2("视频录制时间太短");
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_addvedio);
		this.context=this;
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stops recording and clears recordCompleted, so a finish message still in the queue does
		// nothing.
		resumed = false;
		recordCompleted = false;
		recorder.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
		resumed = true;
		// Each resume deletes the recorder's current output file if there is one, including when
		// returning from the gallery picker.
		if (recorder.getmVecordFile() != null)
			recorder.getmVecordFile().delete();
	}

}
