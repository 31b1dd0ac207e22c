/*
 * Lets the user write a text forum post and upload it. The post body arrives as an HTML string in
 * the "content" extra and is edited again in ForumTextEditActivity. Category and visibility come
 * from ForumTypeListActivity and the audio clip from ForumAudioListActivity; each answer lands in
 * onActivityResult, which stores it in the content, categoryId, audioPath and audioId fields and
 * on the views. submitPost reads those fields, the cached user data and the current location,
 * posts them as request params, and on success opens the author's profile and closes. Back
 * navigation closes at once only when nothing has been entered.
 */
package com.cyrevik.app.ui.forum;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;

public class ForumTextPublishActivity extends BaseActivity implements View.OnClickListener {

    private TextView contentView;
    private TextView typeView;
    private IconButton audioButton;
    private TextView locationView;
    private CheckBox locationCheckBox;
    private TextView visibilityView;
    private Button completeButton;
    private EditText titleEdit;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Raw HTML of the post body. It is sent unchanged as text_content, while contentView only
     * shows its rendered form.
     */
    private String content;
    /**
     * Id of an audio clip picked from the list screen; 0 means none. It is set only when the
     * result also carries a non-empty audio name.
     */
    private int audioId = 0;
    /**
     * Category id from the type list; 0 means none chosen, and then cate_id is left out of the
     * request.
     */
    private int categoryId = 0;
    /**
     * Local path of a recorded audio file; an empty string means none.
     */
    private String audioPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_publish_text);
        context = this;
        content = getIntent().getStringExtra("content");
        // Views must be bound before showLocationInfo, because it writes into contentView and
        // locationView.
        initViews();
        showLocationInfo();
    }

    private void showLocationInfo() {
        showContentHtml(content);
        String regionType = UserInfoCache.getInstance(context).getUserInfo("regionType");
        // A regionType of "3" shows city and district joined by a dash, so city A and district B
        // give "A-B". A value of "2" shows only the city, and any other value leaves the layout's
        // text as it is.
        if (regionType.equals("3")) {
            locationView.setText(UserInfoCache.getInstance(context).getUserInfo("city") + "-" + UserInfoCache.getInstance(context).getUserInfo("district"));
        } else if (regionType.equals("2")) {
            locationView.setText(UserInfoCache.getInstance(context).getUserInfo("city"));
        }
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        typeView = (TextView) findViewById(R.id.tvType);
        audioButton = (com.phillipcalvin.iconbutton.IconButton) findViewById(R.id.btnAddAudio);
        contentView = (TextView) findViewById(R.id.tvContent);
        locationView = (TextView) findViewById(R.id.tvLocation);
        locationCheckBox = (CheckBox) findViewById(R.id.checkLocation);
        visibilityView = (TextView) findViewById(R.id.tvVisicty);
        completeButton = (Button) findViewById(R.id.btnComplete);
        completeButton.setOnClickListener(this);
        findViewById(R.id.reVisicty).setOnClickListener(this);
        contentView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        audioButton.setOnClickListener(this);
    }

    /**
     * From API 24 (N) the flags overload of Html.fromHtml is used in compact mode; older releases
     * use the single-argument form. Null or empty content shows an empty string instead of being
     * parsed.
     */
    private void showContentHtml(String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView.setText(!TextUtils.isEmpty(content) ? Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT) : "");
        } else {
            contentView.setText(!TextUtils.isEmpty(content) ? Html.fromHtml(content) : "");
        }
    }
    /**
     * Builds the upload request from the current fields and views and sends it. The spinner stays
     * up until either callback dismisses it; because it is cancelable, back can hide it while the
     * request keeps running.
     */
    private void submitPost() {
        progressDialog.setMessage("上传数据中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        RequestParams rp = new RequestParams();
        // 用户key
        rp.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        // 主题
        rp.put("title", titleEdit.getText().toString());
        // 内容
        rp.put("text_content", content);
        // 分类
        if (categoryId != 0) {
            rp.put("cate_id", categoryId);
        }
        // 音频
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists()) {
                try {
                    rp.put("audio_content", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // A picked clip id is sent under the same audio_content key as the recorded file.
        if (audioId != 0) {
            rp.put("audio_content", audioId);
        }
        // 经纬度
        rp.put("longitude", MYApplication.getInstance().getLongitude());
        rp.put("latitude", MYApplication.getInstance().getLatitude());
        // 省市区
        rp.put("province_id", UserInfoCache.getInstance(context).getUserInfo("province"));
        rp.put("city_id", UserInfoCache.getInstance(context).getUserInfo("cityCode"));
        rp.put("area_id", UserInfoCache.getInstance(context).getUserInfo("districtCode"));
        // 显示区域
        rp.put("is_display_area", locationCheckBox.isChecked() ? 0 : 1);
        // 可显示到
        switch (visibilityView.getText().toString()) {
            case "公开":
                rp.put("show_type", 1);
                break;
            case "好友圈":
                rp.put("show_type", 2);
                break;
            case "隐私":
                rp.put("show_type", 0);
                break;
        }
        // 类型
        rp.put("dynamic_type", 1);
        HttpHelper.post("https://forum.example/xfapi/index.php?act=dynamic&op=add", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                ToastUtils.showShort(context, "服务器访问失败");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                // The body is decoded with the platform default charset.
                String json = new String(response);
                try {
                    com.alibaba.fastjson.JSONObject mJsonObject = JSON.parseObject(json);
                    // The error branch is chosen by a plain substring test on the raw body rather
                    // than by a field check. That branch then reads the message from datas.error.
                    if (!json.contains("error")) {
                        com.alibaba.fastjson.JSONObject mDatasObject = mJsonObject.getJSONObject("datas");
                        // Only an is_success value equal to 1 counts as published; with fastjson's
                        // getIntValue, a missing field reads as 0.
                        boolean isSuccess = mDatasObject.getIntValue("is_success") == 1;
                        if (isSuccess) {
                            ToastUtils.showShort(context, "发布成功");
                            // On success the author's profile opens, keyed by the cached fxid, and
                            // this screen closes so back does not return to the sent draft.
                            startActivity(new Intent(context, ForumProfileActivity.class).putExtra("userId", UserInfoCache.getInstance(context).getUserInfo("fxid")));
                            finish();
                        } else {
                            ToastUtils.showShort(context, "发布失败");
                        }
                    } else {
                        com.alibaba.fastjson.JSONObject error = mJsonObject.getJSONObject("datas");
                        ToastUtils.showShort(context, error.getString("error"));
                    }
                } catch (JSONException e) {
                    ToastUtils.showShort(context, "数据格式错误");
                }
            }
        });
    }

    @Override
    public void back(View view) {
        // The draft counts as empty only when content, title, audio id and audio path are all
        // empty or zero. In that case the screen closes without asking; otherwise DialogUtils
        // shows the back dialog. onBackPressed repeats the same test.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(titleEdit.getText()) && audioId == 0 && TextUtils.isEmpty(audioPath)) {
            finish();
        } else {
            DialogUtils.showBackDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Branches on resultCode, not requestCode. The type list answers 1 for a category and
            // 2 for visibility, 300 is handled as the audio answer and 301 as the edited text.
            // Results without data are ignored.
            switch (resultCode) {
                case 1:
                    // The type extra is the whole category JSON object as a string; its name is
                    // shown and its id becomes categoryId.
                    com.alibaba.fastjson.JSONObject type = com.alibaba.fastjson.JSONObject.parseObject(data.getStringExtra("type"));
                    typeView.setText(type.getString("category_name"));
                    categoryId = type.getIntValue("id");
                    break;
                case 2:
                    visibilityView.setText(data.getStringExtra("visicty"));
                    break;
                case 300:
                    audioPath = data.getStringExtra("audioPath");
                    // Bounds are set by hand because setCompoundDrawables, unlike the
                    // WithIntrinsicBounds variant, draws nothing without them.
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_forum_addavdio);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    audioButton.setCompoundDrawables(drawable, null, null, null);
                    audioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                    // A non-empty audioName means a clip from the list, so its name is shown and
                    // its id is kept. Otherwise the id is cleared. A non-empty path then shows the
                    // recorded-file label; with no path, both fields reset and the button goes
                    // back to the add-audio label.
                    if (!TextUtils.isEmpty(data.getStringExtra("audioName"))) {
                        audioButton.setText(data.getStringExtra("audioName"));
                        audioId = data.getIntExtra("audioId", 0);
                    } else {
                        audioId = 0;
                        if (!TextUtils.isEmpty(audioPath))
                            audioButton.setText("录音文件");
                        else {
                            audioButton.setText("添加音频");
                            audioPath = "";
                            audioId = 0;
                        }
                    }
                    break;
                case 301:
                    // Replaces the body with the edited HTML and renders it again.
                    content = data.getStringExtra("content");
                    showContentHtml(content);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(titleEdit.getText()) && audioId == 0 && TextUtils.isEmpty(audioPath)) {
            finish();
        } else {
            DialogUtils.showBackDialog(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Request codes 301, 100, 300 and 200 are passed to startActivityForResult, but
        // onActivityResult looks only at the result code.
        switch (view.getId()) {
            case R.id.tvContent:
                startActivityForResult(new Intent(context, ForumTextEditActivity.class).putExtra("eContent", content).putExtra("type", 1), 301);
                break;
            case R.id.btnComplete:
                // Submits only when StringUtils.isFastClick returns false.
                if (!StringUtils.isFastClick())
                    submitPost();
                break;
            case R.id.tvType:
                startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 0), 100);
                break;
            case R.id.btnAddAudio:
                // Microphone permission is requested under code 400. Through callback(this), the
                // outcome goes to the methods annotated @PermissionYes(400) and
                // @PermissionNo(400). When a rationale is due, the dialog lets the user resume or
                // cancel the request.
                AndPermission.with(this)
                        .requestCode(400)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .callback(this)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale request) {
                                // 这里使用一个Dialog询问用户是否给予麦克风权限。
                                AlertDialog.newBuilder(ForumTextPublishActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("允许”示例应用“在你使用该应用时调用你的麦克风吗？如果再次拒绝你将无法录制音频。")
                                        .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                request.resume();
                                            }
                                        })
                                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                request.cancel();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .start();
                break;
            case R.id.reVisicty:
                startActivityForResult(new Intent(context, ForumTypeListActivity.class).putExtra("flag", 1), 200);
                break;
        }
    }

    /**
     * Permission granted: open the audio list, whose answer comes back to onActivityResult.
     */
    @PermissionYes(400)
    private void getAudioYes(List<String> grantedPermissions) {
        startActivityForResult(new Intent(context, ForumAudioListActivity.class), 300);
    }

    /**
     * Permission denied: a dialog leading to the app settings, with 400 as its request code,
     * appears only when the denial is permanent. A plain denial does nothing.
     */
    @PermissionNo(400)
    private void getAudioNo(List<String> deniedPermissions) {
        // 用户拒绝且不再询问时，引导用户去设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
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

    @Override
    protected void onPause() {
        super.onPause();
    }
}
