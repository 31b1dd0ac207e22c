/*
 * Composes and uploads a picture post to the forum: images (from the launching intent and the
 * multi-select gallery), optional text, audio, category, visibility and a location flag are
 * gathered into fields, and publish() sends them all in one multipart request. The grid's
 * ImageAdapter is given imageUris itself, so adding or removing there and then calling
 * notifyDataSetChanged is how the grid changes. Child screens are opened with
 * startActivityForResult, and onActivityResult stores their replies by switching on the result
 * code, not the request code. onCreate must run initViews before initData, because initData writes
 * into locationText and the adapter.
 */
package com.cyrevik.app.ui.forum;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phillipcalvin.iconbutton.IconButton;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 发布图片动态页面
 */
public class ForumPicPublishActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView deleteImageView;
    private Button completeButton;
    private TextView typeText, locationText, contentText, visibilityText;
    private EditText titleEdit;
    private ExpandGridView gridView;
    private ImageAdapter imageAdapter;
    private RelativeLayout contentLayout;
    private IconButton addAudioButton;
    private IconButton addPicButton;
    private IconButton addTextButton;
    private CheckBox locationCheckBox;
    private ProgressDialog progressDialog;
    private FunctionConfig galleryConfig;
    private String textContent;
    private final int requestCodeImage = 1000;
    private final int requestCodeGallery = 1001;
    /**
     * Only imageUris feeds the grid and the upload; every add, remove and upload shown here goes
     * through it.
     */
    private List<Uri> selectedUris = new ArrayList<Uri>();
    private ArrayList<Uri> imageUris = new ArrayList<Uri>();//存放选中的图片
    /**
     * A nonzero value marks a chosen audio item by id; publish sends it as audio_content, and back
     * handling treats it as unsaved work.
     */
    private int audioId = 0;
    /**
     * Zero means no category was chosen, and publish then leaves cate_id out.
     */
    private int categoryId = 0;//分类id
    /**
     * Path of an audio file returned by the audio screen; empty means none.
     */
    private String audioPath = "";
    @SuppressLint("SdCardPath")
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Each returned photo path is turned into a file URI and passed to addImage with
            // isCamera false, so it is kept only if its copy is found.
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    Uri uri = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
                    addImage(uri, false);
                }
                // The grid is shown once photos have been returned.
                if (!gridView.isShown()) {
                    gridView.setVisibility(View.VISIBLE);
                }
                imageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stores a picked image only when FileUtils2.save has been run on it and a file with the same
     * name exists under /sdcard/sampleapp/, the folder publish later uploads from. With isCamera
     * true the URI is never stored, even when that file exists. Failure at either step only shows
     * a toast.
     */
    @SuppressLint("SdCardPath")
    private void addImage(Uri imageUrl, boolean isCamera) {
        if (imageUrl == null) {
            Toast.makeText(getApplicationContext(), "添加图片失败,请重试...", Toast.LENGTH_SHORT).show();
        } else {
            String url = imageUrl.getPath();
            // The name is the last path segment, so for /x/y/img_1.jpg it is img_1.jpg; publish
            // rebuilds the same name to find the upload file.
            String imageName_temp = url.substring(url.lastIndexOf("/") + 1);
            FileUtils2.save(url, 60, imageName_temp);
            Log.e("imageUrl---->>>>", url);
            Log.e("imageName_temp---->>>>", imageName_temp);
            File file = new File("/sdcard/sampleapp/" + imageName_temp);
            if (file.exists()) {
                if (!isCamera)
                    imageUris.add(imageUrl);
            } else {
                Toast.makeText(getApplicationContext(), "添加图片失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the location label from cached user info and adds the images passed in by the
     * launching screen.
     */
    private void initData() {
        String regionType = UserInfoCache.getInstance(context).getUserInfo("regionType");
        // Region type "3" shows city and district joined by a dash, "2" shows only the city, and
        // any other value leaves the label as laid out.
        if (regionType.equals("3")) {
            locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city") + "-" + UserInfoCache.getInstance(context).getUserInfo("district"));
        } else if (regionType.equals("2")) {
            locationText.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
        }
        // These URIs skip addImage, so publish sends them only if a same-named file already exists
        // under /sdcard/sampleapp/.
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("imageList");
        imageUris.addAll(uris);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the images as grid cells with a delete badge; its list is the activity's imageUris, so
     * deletes here change what publish sends.
     */
    class ImageAdapter extends BaseAdapter {
        List<Uri> uris;
        LayoutInflater inflater;
        Context context;

        public ImageAdapter(Context c, List<Uri> uris) {
            this.context = c;
            this.uris = uris;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public Uri getItem(int position) {
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused.
            View view = inflater.inflate(R.layout.item_gridview_forum, null);

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
            imageView.setImageURI(getItem(position));
            ImageView deleteView = (ImageView) view.findViewById(R.id.picDelete);

            // The first image has no delete badge, so the grid can never remove it.
            if (position == 0) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position this cell was bound with; notifyDataSetChanged then
                    // rebinds every cell so later positions shift down by one.
                    imageUris.remove(position);
                    ImageAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Binds the views, attaches the adapter over imageUris and routes every tappable view to
     * onClick.
     */
    private void initViews() {

        progressDialog = new ProgressDialog(context);

        completeButton = (Button) findViewById(R.id.btnComplete);
        gridView = (ExpandGridView) findViewById(R.id.gridview);
        imageAdapter = new ImageAdapter(context, imageUris);
        gridView.setAdapter(imageAdapter);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        typeText = (TextView) findViewById(R.id.tvType);
        addAudioButton = (IconButton) findViewById(R.id.btnAddAudio);
        contentText = (TextView) findViewById(R.id.tvContent);
        deleteImageView = (ImageView) findViewById(R.id.ivDelete);
        contentLayout = (RelativeLayout) findViewById(R.id.reContent);
        locationText = (TextView) findViewById(R.id.tvLocation);
        locationCheckBox = (CheckBox) findViewById(R.id.checkLocation);
        visibilityText = (TextView) findViewById(R.id.tvVisicty);
        addTextButton = (IconButton) findViewById(R.id.btnAddText);
        addPicButton = (IconButton) findViewById(R.id.btnAddpic);
        findViewById(R.id.reVisicty).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        contentText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addPicButton.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
    }

    /**
     * Renders the edited text as HTML, using compact mode on API 24 and later and the one-argument
     * fromHtml before that; empty or null text clears the label.
     */
    private void showContent(String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            contentText.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content));
        }
    }

    /**
     * Builds the multipart request from the current fields and posts it, showing a horizontal 0 to
     * 100 progress dialog until the server replies or the request fails.
     */
    private void publish() {
        progressDialog.setMessage("上传数据中...");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        String key = UserInfoCache.getInstance(context).getUserInfo("key");
        params.put("key", key);
        params.put("title", titleEdit.getText().toString());
        // Optional values (text, category, audio) are only put when set, so the server sees them
        // absent rather than empty.
        if (!TextUtils.isEmpty(textContent)) {
            params.put("text_content", textContent);
        }
        if (categoryId != 0) {
            params.put("cate_id", categoryId);
        }
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists()) {
                try {
                    params.put("audio_content", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (audioId != 0) {
            params.put("audio_content", audioId);
        }
        // Each image is sent as image_content[i] from its /sdcard/sampleapp/ copy; a missing or
        // empty copy is skipped without renumbering, so keys can have gaps, e.g. image_content[0]
        // and image_content[2].
        for (int i = 0; i < imageUris.size(); i++) {
            String url = imageUris.get(i).getPath();
            String imageName_temp = url.substring(url.lastIndexOf("/") + 1);
            try {
                File file = new File("/sdcard/sampleapp/" + imageName_temp);
                if (file.exists() && file.length() > 0) {
                    params.put("image_content[" + i + "]", file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        params.put("longitude", MYApplication.getInstance().getLongitude());
        params.put("latitude", MYApplication.getInstance().getLatitude());
        params.put("province_id", UserInfoCache.getInstance(context).getUserInfo("province"));
        params.put("city_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        params.put("area_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        // A checked box sends 0 and an unchecked box sends 1.
        params.put("is_display_area", locationCheckBox.isChecked() ? 0 : 1);//是否显示地区
        // The visibility label text picks the code: 公开 sends 1, 隐私 sends 0, 好友圈 sends 2; any other
        // text sends no show_type.
        switch (visibilityText.getText().toString()) {//是否可见范围
            case "公开":
                params.put("show_type", 1);
                break;
            case "隐私":
                params.put("show_type", 0);
                break;
            case "好友圈":
                params.put("show_type", 2);
                break;
        }
        //动态类型
        params.put("dynamic_type", 2);
        //发布终端
        params.put("client", "android");
        String url = "https://forum.example/xfapi/index.php?act=dynamic&op=add";
        HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                ToastUtils.showShort(context, "服务器访问失败");
            }

            // Turns bytes sent into a whole percent; e.g. 512 of 2048 bytes gives 0.25, so the bar
            // shows 25.
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                double d = bytesWritten * 1.0 / totalSize;
                int count = (int) (d * 100);
                progressDialog.setProgress(count);
                Log.i("上传 Progress>>>>>", "count=" + count + "--" + bytesWritten + " / " + totalSize);
            }

            // A reply whose text contains error anywhere is treated as a failure and shows
            // datas.error; otherwise success needs datas.is_success equal to 1, which opens the
            // user's forum profile and closes this screen.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressDialog.dismiss();
                String string = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(string);
                    if (!string.contains("error")) {
                        boolean isSucc = false;
                        if (jsonObject.getJSONObject("datas").getIntValue("is_success") == 1) {
                            isSucc = true;
                        }
                        if (isSucc) {
                            ToastUtils.showShort(context, "发布成功");
                            startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", UserInfoCache.getInstance(context).getUserInfo("fxid")));
                            finish();
                        } else {
                            ToastUtils.showShort(context, "发布失败");
                        }
                    } else {
                        ToastUtils.showShort(context, jsonObject.getJSONObject("datas").getString("error"));
                    }
                } catch (JSONException e) {
                    ToastUtils.showShort(context, "数据格式错误");
                }
            }

        });
    }

    /**
     * Rebuilt on each tap so the picker's limit reflects the current count: with 3 images already
     * chosen, at most 6 more can be picked, keeping the total at 9.
     */
    private void initGalleryConfig() {
        galleryConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(9 - imageUris.size())
                .setEnableCamera(true)
                .build();
    }

    /**
     * Called when the microphone request (code 400) is refused; only when the refusal is permanent
     * does it offer a dialog leading to system settings.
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
     * Once the microphone is granted, opens the audio list, whose reply comes back through
     * onActivityResult.
     */
    @PermissionYes(400)
    private void getAudioYes(List<String> permissions) {
        startActivityForResult(new Intent(context, ForumAudioListActivity.class), 300);
    }

    /**
     * Leaving with any unsaved input (text, a category label, images, audio id or audio path) asks
     * for confirmation through DialogUtils; with none, the screen just closes.
     */
    @Override
    public void back(View v) {
        if (!TextUtils.isEmpty(textContent) || !TextUtils.isEmpty(typeText.getText()) || imageUris.size() != 0 || audioId != 0 || !TextUtils.isEmpty(audioPath)) {
            DialogUtils.showBackDialog(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, e.g. when a child screen is cancelled, leaves every field unchanged.
        if (data != null) {
            switch (resultCode) {
                // The category screen returns JSON holding category_name for the label and id for
                // categoryId.
                case 1:
                    JSONObject jsonObject = JSON.parseObject(data.getStringExtra("type"));
                    typeText.setText(jsonObject.getString("category_name"));
                    categoryId = jsonObject.getIntValue("id");
                    break;
                case 2:
                    visibilityText.setText(data.getStringExtra("visicty"));
                    break;
                // Three outcomes: a named audio item sets its name and id; only a path shows a
                // generic recording label with id 0; neither resets the button and clears both
                // audio fields.
                case 300:
                    audioPath = data.getStringExtra("audioPath");
                    Drawable advanced = ContextCompat.getDrawable(context, R.drawable.icon_forum_addavdio);
                    advanced.setBounds(0, 0, advanced.getMinimumWidth(), advanced.getMinimumHeight());
                    addAudioButton.setCompoundDrawables(advanced, null, null, null);
                    addAudioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    if (!TextUtils.isEmpty(data.getStringExtra("audioName"))) {
                        addAudioButton.setText(data.getStringExtra("audioName"));
                        audioId = data.getIntExtra("audioId", 0);
                    } else if (!TextUtils.isEmpty(audioPath)) {
                        addAudioButton.setText("录音文件");
                        audioId = 0;
                    } else {
                        addAudioButton.setText("添加音频");
                        audioPath = "";
                        audioId = 0;
                    }
                    break;
                // Shows the text panel, hides the add-text button and keeps the edited text for
                // publish.
                case 302:
                    contentLayout.setVisibility(View.VISIBLE);
                    addTextButton.setVisibility(View.GONE);
                    textContent = data.getStringExtra("content");
                    showContent(textContent);
                    break;
            }
        }
    }

    /**
     * Uses the same unsaved-input check as back, so the system back key and the on-screen back
     * button behave alike.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(textContent) || !TextUtils.isEmpty(typeText.getText()) || imageUris.size() != 0 || audioId != 0 || !TextUtils.isEmpty(audioPath)) {
            DialogUtils.showBackDialog(this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComplete:
                // isFastClick screens out quick repeat taps, so one burst of taps does not post
                // twice.
                if (!StringUtils.isFastClick()) {
                    publish();
                }
                break;
            case R.id.tvContent:
                // Passes the current text so the editor opens with it; the add-text button below
                // opens the same editor empty, and both reply with code 302.
                startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("eContent", textContent).putExtra("type", 2), 302);
                break;
            case R.id.tvType:
                // Flag 0 opens the type list for categories; the visibility case below opens the
                // same screen with flag 1.
                startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 0), 100);
                break;
            case R.id.btnAddpic:
                initGalleryConfig();
                GalleryFinal.openGalleryMuti(requestCodeGallery, galleryConfig, galleryCallback);
                break;
            case R.id.btnAddAudio:
                // Asks for microphone access under code 400; callback(this) routes the answer to
                // the methods annotated with 400, and the rationale dialog lets the user resume or
                // cancel the request.
                AndPermission.with(this)
                        .requestCode(400)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
                                AlertDialog.newBuilder(ForumPicPublishActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”示例应用“在你使用该应用时调用你的麦克风吗？如果再次拒绝你将无法录制音频。")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                executor.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                executor.cancel();
                                            }
                                        }).show();
                            }
                        })
                        .start();
                break;
            case R.id.btnAddText:
                startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("type", 2), 302);
                break;
            // Hides the text panel and drops the text, so it is neither sent nor counted as a draft.
            case R.id.ivDelete:
                textContent = null;
                contentLayout.setVisibility(View.GONE);
                addTextButton.setVisibility(View.VISIBLE);
                break;
            case R.id.reVisicty:
                startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 1), 200);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_publish_pic);
        context = this;
        initViews();
        initData();
    }

}
