/*
 * Publishes a locally recorded video as a forum post. onCreate reads the Forum passed in the
 * "article" extra, shows its local video preview, duration and the user's cached region, and
 * checks for a scaled thumbnail of the article's image. Tapping complete first posts the video
 * path to an auth endpoint. Its JSON reply (UploadAuth, UploadAddress, VideoId) drives a VOD
 * upload client, and publishDynamic sends the post with the returned video id only after that
 * upload succeeds. Category, visibility and text are chosen in child activities and come back
 * through onActivityResult into cateId, visibilityText and textContent, which publishDynamic reads
 * when it builds the request. The one progressDialog is shared by the upload and submit steps.
 */
package com.cyrevik.app.ui.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.ShowVideoActivity;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class ForumVideoPublishActivity extends BaseActivity implements View.OnClickListener{

    private Button completeButton;

    private EditText titleEdit;

    private TextView typeText;

    private TextView contentText;

    private ImageView deleteImage;

    private RelativeLayout contentLayout;

    private TextView locationText;

    private CheckBox locationCheckBox;

    private TextView visibilityText;

    private IconButton addTextButton;

    private SimpleDraweeView videoImage;

    private RelativeLayout videoLayout;

    private TextView durationText;

    /**
     * Category id from the type picker; 0 means none chosen, and publishDynamic then leaves
     * cate_id out of the request.
     */
    private int cateId=0;

    /**
     * Set from the intent in loadArticleData; its local media path is used for the preview, the
     * upload, playback and the deletion after publishing.
     */
    private Forum article;

    /**
     * Post body as returned by the text editor; null or empty means no text, so text_content is
     * not sent and back/onBackPressed may finish without asking.
     */
    private String textContent;

    /**
     * Created in initViews and reused: uploadVideo shows it as a 0–100 bar, and publishDynamic
     * changes its message and dismisses it when the submit request returns.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only when the scaled thumbnail file exists, so publishDynamic attaches video_thumb only
     * after a successful check.
     */
    private Uri videoThumbUri;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_publish_video);
        context = this;
        // initViews must run before loadArticleData, which writes into locationText, videoImage
        // and durationText.
        initViews();
        loadArticleData();
    }

    /**
     * Asks FileUtils2.save to write a copy named "big_" plus the source file name, then judges
     * success by that file's presence. For /a/b/123.jpg the name is 123.jpg and the file checked
     * is /sdcard/appfiles/big_123.jpg.
     */
    private void loadThumbnail(Uri uri) {

        if (uri == null) {
            Toast.makeText(getApplicationContext(), "添加图片失败,请重试...", Toast.LENGTH_SHORT).show();
            return;
        }

        String imageUrl = uri.getPath();
        String imageName_temp = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

        FileUtils2.save(imageUrl, 200, "big_" + imageName_temp);
        Log.e("imageUrl---->>>>", imageUrl);
        Log.e("imageName_temp---->>>>", imageName_temp);

        // The return of FileUtils2.save is not used; this existence check is what decides success.
        if (new File("/sdcard/appfiles/" + "big_" + imageName_temp).exists()) {
            videoThumbUri = uri;
        } else {
            Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from requestUploadAuth with the credentials from the server reply. It shows the
     * dialog as a non-cancelable horizontal bar, registers callbacks that update it, queues the
     * single file and starts the client. Every UI change from a callback is posted through
     * runOnUiThread.
     */
    private void uploadVideo(final String filePath,final String uploadAuth,final String uploadAddress,final String videoId,String requestId){
        //开启日志，给问题排查提供有效信息。
        OSSLog.enableLog();
        progressDialog.setMessage("上传文件中...");

        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot close the dialog while the upload runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Final, so the anonymous callback can call setUploadAuthAndAddress and resume on this
        // same client.
        final VODUploadClient uploader = new VODUploadClientImpl(context.getApplicationContext());
        //设置上传回调
        uploader.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                OSSLog.logD("onsucceed ------------------" +info.getFilePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the VOD video id on as the post's video_content; the dialog stays
                        // open and publishDynamic switches its message.
                        publishDynamic(videoId);
                    }
                });
            }

            @Override
            public void onUploadFailed(UploadFileInfo info , final String code, final String message) {
                OSSLog.logE("onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.showShort(context, "上传失败....");
                    }
                });
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, final long uploadedSize, final long totalSize) {
                OSSLog.logD("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The 1.0 forces floating-point division; with longs alone the ratio would
                        // be 0 until the end. Example: 2,500,000 of 10,000,000 bytes gives 0.25 ×
                        // 100 = 25.0, shown as 25.
                        double putProgress = uploadedSize*1.0/totalSize*100;
                        int progress = (int) putProgress;
                        progressDialog.setProgress(progress);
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
                        ToastUtils.showShort(context, "上传凭证过期....,请重新上传");
                    }
                });
            }

            //上传开始的时候，调用setUploadAuthAndAddress，设置上传凭证和地址
            @Override
            public void onUploadStarted(UploadFileInfo info) {
                OSSLog.logE("onUploadStarted ------------- ");
                // uploadAuth and uploadAddress are the values captured from the auth reply.
                uploader.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
                OSSLog.logD("file path:" + info.getFilePath() + ", endpoint: " + info.getEndpoint() + ", bucket:" + info.getBucket() + ", object:" + info.getObject() + ", status:" + info.getStatus());
            }

            @Override
            public void onUploadRetry(String code, String message) {
                //上传重试的通知
                OSSLog.logE("onUploadRetry ------------- ");
            }

            @Override
            public void onUploadRetryResume() {
               OSSLog.logE("onUploadRetryResume ------------- ");
                uploader.resume();
            }
        });

        VodInfo fileConfig = new VodInfo();
        //是否开启转码
        fileConfig.setIsProcess(true);
        //是否显示水印
        fileConfig.setIsShowWaterMark(true);
        //设置自定义的上传优先级
        fileConfig.setPriority(7);
        uploader.addFile(filePath, fileConfig);
        //开始上传
        uploader.start();
    }

    /**
     * A regionType of "3" shows "city-district", "2" shows only the city, and any other value
     * leaves the label as laid out. The intent must carry an "article" whose local media and image
     * url are set.
     */
    private void loadArticleData(){

        String regionType = UserInfoCache.getInstance(context).getUserInfo("regionType");
        if(regionType.equals("3")){
            locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city") +
                    "-"+UserInfoCache.getInstance(context).getUserInfo("district") );
        }else if(regionType.equals("2")){
            locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
        }

        article = (Forum) getIntent().getSerializableExtra("article");
        videoImage.setImageURI(Uri.fromFile(new File(article.getLocalMedia().getPath())));
        // The duration is truncated to int before formatting; ForumViewPagerActivity sets it from
        // the video's metadata.
        durationText.setText(DateUtils.toTime((int)article.getLocalMedia().getDuration()));
        // The image url is the path of the cover frame that ForumViewPagerActivity saved before
        // opening this screen.
        loadThumbnail(Uri.fromFile(new File(article.getImageUrl())));

    }

    /**
     * Each clickable view is routed to onClick; the reVisicty row is looked up only to attach the
     * listener.
     */
    private void initViews(){
        progressDialog = new ProgressDialog(context);
        completeButton = (Button) findViewById(R.id.btnComplete);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        typeText = (TextView) findViewById(R.id.tvType);
        contentText = (TextView) findViewById(R.id.tvContent);
        deleteImage = (ImageView) findViewById(R.id.ivDelete);
        contentLayout = (RelativeLayout) findViewById(R.id.reContent);
        locationText = (TextView) findViewById(R.id.tvLocation);
        locationCheckBox = (CheckBox) findViewById(R.id.checkLocation);
        visibilityText = (TextView) findViewById(R.id.tvVisicty);
        addTextButton = (IconButton) findViewById(R.id.btnAddText);
        videoImage = (SimpleDraweeView) findViewById(R.id.ivVideo);
        videoLayout = (RelativeLayout) findViewById(R.id.reVideo);
        durationText = (TextView) findViewById(R.id.tv_duration);
        findViewById(R.id.reVisicty).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        contentText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        videoImage.setOnClickListener(this);
    }

    /**
     * First step of publishing. The title is the part of the path after the last slash, so
     * /sdcard/DCIM/clip.mp4 gives clip.mp4. A network failure or an unparsable reply shows a
     * toast, and the upload is not started.
     */
    private void requestUploadAuth(final String videoPath){

        RequestParams params = new RequestParams();
        String videoTitle = videoPath.substring(videoPath.lastIndexOf("/")+1);
        params.put("video_title",videoTitle);
        params.put("video_url",videoPath);
        HttpHelper.post("https://forum.example/aliapi/upload.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(context, "服务器访问失败...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    String uploadAuth = jsonObject.getString("UploadAuth");
                    String uploadAddress = jsonObject.getString("UploadAddress");
                    String videoId = jsonObject.getString("VideoId");
                    String requestId = jsonObject.getString("RequestId");
                    uploadVideo(videoPath,uploadAuth,uploadAddress,videoId,requestId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "上传失败....");
                }
            }
        });
    }

    /**
     * Last step, run on the UI thread after the upload succeeds. Optional fields (title, text,
     * category, video id, thumbnail) are added only when present; location, area codes and
     * dynamic_type are always sent.
     */
    private void publishDynamic(String videoUrl){
        progressDialog.setMessage("数据提交中...");
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        if(!TextUtils.isEmpty(titleEdit.getText().toString()))
            params.put("title",titleEdit.getText().toString());
        if(!TextUtils.isEmpty(textContent)){
            params.put("text_content",textContent);
        }
        if(cateId!=0){
            params.put("cate_id",cateId);
        }
        if(!TextUtils.isEmpty(videoUrl)){
            params.put("video_content",videoUrl);
        }
        // The file name is taken from videoThumbUri again, giving the same big_ path that
        // loadThumbnail found. If opening it fails, the post is sent without a thumbnail.
        if(!TextUtils.isEmpty(article.getImageUrl()) && videoThumbUri != null){
            String videoThumbName = videoThumbUri.getPath().substring(videoThumbUri.getPath().lastIndexOf("/") + 1);
            try {
                params.put("video_thumb", new File("/sdcard/appfiles/" + "big_" + videoThumbName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("longitude", MYApplication.getInstance().getLongitude());
        params.put("latitude", MYApplication.getInstance().getLatitude());
        params.put("province_id",UserInfoCache.getInstance(context).getUserInfo("province"));
        params.put("city_id",UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        params.put("area_id",UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        // A checked box sends 0 and an unchecked box sends 1.
        params.put("is_display_area",locationCheckBox.isChecked()?0:1);
        // Maps the visibility label set by result code 2 to show_type. A label other than these
        // three leaves show_type unset.
        switch (visibilityText.getText().toString()){
            case "公开":
                params.put("show_type",1);
                break;
            case "好友圈":
                params.put("show_type",2);
                break;
            case "隐私":
                params.put("show_type",0);
                break;
        }
        params.put("dynamic_type",4);
        HttpHelper.post("https://forum.example/xfapi/index.php?act=dynamic&op=add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed before parsing, so every reply closes the dialog, whatever it
                // contains.
                progressDialog.dismiss();
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    // A non-empty datas.error takes the error branch and shows that message.
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    // A missing datas object or an empty error counts as no error; the post is
                    // then judged by is_success, which must equal 1.
                    if(datas == null || TextUtils.isEmpty(datas.getString("error"))){
                        JSONObject datasObject = jsonObject.getJSONObject("datas");
                        boolean isSuccess = datasObject.getIntValue("is_success")==1;
                        if(isSuccess){
                            // The local video is deleted only once the post is published.
                            File file = new File(article.getLocalMedia().getPath());
                            if(file.exists()){
                                file.delete();
                            }
                            ToastUtils.showShort(context, "发布成功");
                            // Opens ForumProfileActivity for the current user's cached "fxid",
                            // then closes this screen.
                            startActivity(new Intent(context,ForumProfileActivity.class).
                                            putExtra("userId",UserInfoCache.getInstance(context).getUserInfo("fxid"))
                            );
                            finish();
                        }else{
                            ToastUtils.showShort(context, "发布失败");
                        }
                    }else{
                        JSONObject datasObject = jsonObject.getJSONObject("datas");
                        ToastUtils.showShort(context, datasObject.getString("error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "数据格式错误");
                }
            }
        });
    }

    /**
     * Renders the text as HTML. From API 24 the compact-mode overload is used, and older versions
     * use the one-argument form; null or empty content clears the view.
     */
    private void setContentText(String content){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText.setText(!TextUtils.isEmpty(content) ? Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT) : "");
        } else {
            contentText.setText(!TextUtils.isEmpty(content) ? Html.fromHtml(content) : "");
        }
    }

    @Override
    public void back(View v) {
        if (TextUtils.isEmpty(textContent) && TextUtils.isEmpty(typeText.getText())) {
            finish();
        } else {
            DialogUtils.showBackDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data==null){
            return;
        }
        switch (resultCode){
            case 1:
                JSONObject object = JSON.parseObject(data.getStringExtra("type"));
                typeText.setText(object.getString("category_name"));
                cateId = object.getIntValue("id");
                break;
            case 2:
                visibilityText.setText(data.getStringExtra("visicty"));
                break;
            case 303:
                contentLayout.setVisibility(View.VISIBLE);
                addTextButton.setVisibility(View.GONE);
                textContent = data.getStringExtra("content");
                setContentText(textContent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(textContent) && TextUtils.isEmpty(typeText.getText())) {
            finish();
        } else {
            DialogUtils.showBackDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvType:
                startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 0), 100);
                break;
            case R.id.reVisicty:
                startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 1),200);
                break;
            case R.id.btnComplete:
                if(!StringUtils.isFastClick()){
                    requestUploadAuth(article.getLocalMedia().getPath());
                }
                break;
            case R.id.tvContent:
                // Sends the current text as eContent so the editor can show it for editing.
                startActivityForResult(new Intent(context, ForumTextEditActivity.class).
                        putExtra("eContent", textContent).putExtra("type", 3), 302);
                break;
            case R.id.ivDelete:
                // The text is cleared, so it is not published.
                textContent = null;
                contentLayout.setVisibility(View.GONE);
                addTextButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btnAddText:
                startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("type",3),303);
                break;
            case R.id.ivVideo:
                startActivity(new Intent(context, ShowVideoActivity.class).putExtra("localpath",article.getLocalMedia().getPath()));
                break;
        }
    }
}
