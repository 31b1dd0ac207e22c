/*
 * Collects a payee's name, ID number, agent area and two ID-card photos, and posts them with the
 * user's unionid. On a reply with code 200 it stores the returned values in UserInfoCache and
 * closes the screen. onCreate sets the layout and calls initView, which prefills the fields from
 * UserInfoCache and, for an attested user with stored credentials, seeds photoUris with their
 * URIs. Tapping the grid's add cell requests camera and storage permission; the granted callback
 * opens a camera/gallery chooser, and the GalleryFinal callback appends to photoUris, the same
 * list ImageAdapter renders. The area arrives through onActivityResult from PushDialogActivity,
 * and uploadFlag decides whether photo bytes go with the form.
 */
package com.cyrevik.app.ui.agent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TixianInfomationActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText nameEdit;
    private EditText idCardEdit;
    private TextView locationView;
    private ExpandGridView gridView;

    private FunctionConfig imageConfig;

    private String location = "";
    private String province = "";
    private String cityName = "";
    private String districtName = "";
    private String cityShort = "";
    private String districtShort = "";
    private String unionId;

    private String isAttestation;//1为已认证

    /**
     * Request codes handed to GalleryFinal; the shared callback does not check which one it
     * receives, so camera and gallery results are handled identically.
     */
    private final int REQUEST_CAMERA = 1000;
    private final int REQUEST_GALLERY = 1001;
    /**
     * The adapter holds this same list instance, so adding or clearing here followed by
     * notifyDataSetChanged is enough to refresh the grid. It is kept at two entries at most by the
     * add-cell guard and the gallery limit.
     */
    private List<Uri> photoUris = new ArrayList<Uri>();
    private List<Uri> pendingUris = new ArrayList<Uri>();
    private ImageAdapter adapter;
    private String url;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * "1" means photoUris holds local files whose bytes must be attached on submit; "0" means it
     * holds the stored apply_credential URIs, which are not re-sent.
     */
    private String uploadFlag = "0";

    /**
     * Must run after setContentView, since every findViewById here relies on the inflated layout.
     */
    private void initView() {
        context = this;
        isAttestation = UserInfoCache.getInstance(context).getUserInfo("is_attestation");
        progressDialog = new ProgressDialog(context);
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        findViewById(R.id.re_location).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        nameEdit = ((EditText) findViewById(R.id.et_name));
        idCardEdit = ((EditText) findViewById(R.id.et_idcard));
        locationView = ((TextView) findViewById(R.id.tv_location));
        //是否有收款人信息，有就显示
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("apply_name"))) {
            nameEdit.setText(UserInfoCache.getInstance(context).getUserInfo("apply_name"));
        }
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("apply_idnum"))) {
            idCardEdit.setText(UserInfoCache.getInstance(context).getUserInfo("apply_idnum"));
        }
        // A cached area only fills the label; location stays empty until the picker returns, which
        // submitAttestation relies on to fall back to this text.
        if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("area"))) {
            locationView.setText(UserInfoCache.getInstance(context).getUserInfo("area"));
        }

        gridView = ((ExpandGridView) findViewById(R.id.gridview));
        // Only an attested user with stored credentials starts with photos. The credential string
        // is split on ';' and each piece is parsed as a Uri, so "a.jpg;b.jpg" gives two entries
        // and a full grid with no add cell.
        if ("1".equals(isAttestation)) {
            if (!TextUtils.isEmpty(UserInfoCache.getInstance(context).getUserInfo("apply_credential"))) {
                String[] split = UserInfoCache.getInstance(context).getUserInfo("apply_credential").split(";");
                for (int i = 0; i < split.length; i++) {

                    photoUris.add(Uri.parse(split[i]));
                    uploadFlag = "0";
                }
            } else {
                // With no stored credentials, any photos must be picked locally and uploaded.
                uploadFlag = "1";
            }
        } else {
            uploadFlag = "1";

        }

        adapter = new ImageAdapter(context, photoUris);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the trailing add cell reacts. With one photo the grid has positions 0 and
                // 1; tapping 1 starts the permission request and tapping 0 does nothing. With two
                // photos there is no add cell and taps are ignored.
                if (photoUris.size() < 2) {
                    // Request code 100 links this request to the @PermissionYes(100) and
                    // @PermissionNo(100) methods below, which AndPermission finds on the object
                    // passed to callback.
                    if (position == photoUris.size())
                        AndPermission.with(TixianInfomationActivity.this)
                                .requestCode(100)
                                .permission(Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .callback(TixianInfomationActivity.this)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(
                                            int requestCode,
                                            final Rationale executor) {
                                        // Shown when the system wants a rationale: resume() asks
                                        // again, and cancel() ends the request so the denial
                                        // callback runs.
                                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(TixianInfomationActivity.this)
                                                .setTitle("友好提醒")
                                                .setMessage(
                                                        "允许”示例应用“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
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
                                }).start();
                }

            }
        });
    }

    private AlertDialog dialog;

    /**
     * Opens the camera/gallery chooser. The custom layout is set on the window only after show(),
     * because AlertDialog installs its own content when first shown and would replace it
     * otherwise.
     */
    private void showPhotoDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();

        window.setContentView(R.layout.dialog_social_main);
        TextView tv_content1 = ((TextView) window.findViewById(R.id.tv_content1));
        tv_content1.setText("拍照");
        tv_content1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera uses the app-wide config, while the gallery path rebuilds imageConfig
                // each time so its limit reflects the current photo count.
                GalleryFinal.openCamera(REQUEST_CAMERA, MYApplication.functionConfig, callback);
                dialog.cancel();
            }
        });
        TextView tv_content2 = ((TextView) window
                .findViewById(R.id.tv_content2));
        tv_content2.setText("相册");
        tv_content2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initImageConfig();
                GalleryFinal.openGallerySingle(REQUEST_GALLERY, imageConfig, callback);
                dialog.cancel();
            }
        });
    }


    /**
     * Turns every returned photo path into a file Uri and appends it to photoUris. A null list or
     * a failure leaves the grid unchanged.
     */
    private GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    Uri imgUri = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
                    photoUris.add(imgUri);
                }
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    /**
     * 提交收款信息
     */
    private void submitAttestation() {
        // Checks run in order and only the first failure is shown: name, ID number, trimmed ID
        // length of at least 11 (a 10-character entry is rejected), a non-empty area label, and
        // exactly two photos.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            DialogUtils.showErrorDialog(this, "收款人姓名不能为空");
        } else if (TextUtils.isEmpty(idCardEdit.getText())) {
            DialogUtils.showErrorDialog(this, "收款人身份证号不能为空");
        } else if (idCardEdit.getText().toString().trim().length() < 11) {
            DialogUtils.showErrorDialog(this, "请 填写收款人正确的身份证号");
        } else if (TextUtils.isEmpty(locationView.getText())) {
            DialogUtils.showErrorDialog(this, "请选择代理区域");
        } else if (photoUris.size() != 2) {
            DialogUtils.showErrorDialog(this, "上传身份证正反面");
        } else {

            // Shown before the request and dismissed in every outcome: HTTP failure, success and
            // the missing-unionId branch.
            progressDialog.setMessage("上传数据中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            RequestParams params = new RequestParams();

            // Without a cached unionid no request is sent and the submit is reported as failed.
            if (!TextUtils.isEmpty(unionId)) {
                // The post target is whatever EncryptUtils.encrypt returns for the fixed endpoint
                // and the unionid.
                url = EncryptUtils.encrypt("https://api.example/v1/agent-attestation", unionId);
                params.put("apply_name", nameEdit.getText());
                params.put("apply_idnum", idCardEdit.getText());
                // Sends the full names from the last picker result when there is one, otherwise
                // the displayed label, which is the prefilled cached area.
                params.put("area", TextUtils.isEmpty(location) ? locationView.getText().toString() : location);
                // Photos are attached only for locally picked images. Each existing non-empty file
                // is read through FileUtils2.file2byte(path, 60) and sent as file[0] and file[1]
                // under a time-based .jpg name. Files that are missing, empty or unreadable are
                // skipped, so fewer than two parts can be sent.
                if (uploadFlag.equals("1")) {
                    for (int i = 0; i < photoUris.size(); i++) {
                        String path = photoUris.get(i).getPath();

                        File file = new File(path);
                        if (file.exists() && file.length() > 0 && FileUtils2.file2byte(path, 60) != null) {
                            ByteArrayInputStream stream = new ByteArrayInputStream(FileUtils2.file2byte(path, 60));
                            params.put("file[" + i + "]", stream, FileUtils2.getNowTime() + ".jpg");
                        }
                    }
                }

                params.toString();
                HttpHelper.post(url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The dialog is closed before the toast so the failure message is not
                        // covered.
                        progressDialog.dismiss();
                        showToast2("信息提交失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressDialog.dismiss();
                        try {
                            // Only a body with code 200 updates the cache, marks the user attested
                            // and closes the screen. Any other code, a parse error or missing
                            // "datas" shows a failure message.
                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(new String(responseBody));
                            if (object.getIntValue("code") == 200) {
                                JSONObject dataObject = object.getJSONObject("datas");
                                String apply_name = dataObject.getString("apply_name");
                                String apply_idnum = dataObject.getString("apply_idnum");
                                String apply_credential = dataObject.getString("apply_credential");
                                String area = dataObject.getString("area");


                                // These cached values are what initView prefills next time, and
                                // is_attestation "1" makes it show the returned apply_credential
                                // instead of asking for a new upload.
                                UserInfoCache.getInstance(context).setUserInfo("apply_name", apply_name);
                                UserInfoCache.getInstance(context).setUserInfo("apply_idnum", apply_idnum);
                                UserInfoCache.getInstance(context).setUserInfo("apply_credential", apply_credential);
                                UserInfoCache.getInstance(context).setUserInfo("area", area);

                                UserInfoCache.getInstance(context).setUserInfo("is_attestation", "1");
                                showToast2("信息提交成功");
                                finish();
                            } else {
                                showToast2("信息提交失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast2("信息提交失败");
                        }
                    }
                });

            } else {
                progressDialog.dismiss();
                showToast2("信息提交失败");
            }
        }

    }

    /**
     * Sets the gallery's selection limit to the free slots, 2 minus the current count, so with one
     * photo already chosen the limit is 1.
     */
    private void initImageConfig() {

        imageConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(2-photoUris.size())
                .build();
    }

    /**
     * Renders photoUris plus, while fewer than two photos exist, a trailing add cell. Deleting
     * works on the activity's fields rather than on this adapter's own list.
     */
    class ImageAdapter extends BaseAdapter {

        Context context;
        List<Uri> uris;
        LayoutInflater inflater;

        public ImageAdapter(Context context, List<Uri> uris) {
            super();
            this.context = context;
            this.uris = uris;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell is reported while below two photos: 0 gives 1, 1 gives 2, and 2 stays
            // 2.
            int count = uris.size();
            if (count < 2) {
                count = count + 1;
            }
            return count;
        }

        @Override
        public Uri getItem(int position) {
            // Valid only for positions below uris.size(); getView never calls it for the add cell.
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh view for every position instead of reusing convertView, so each
            // cell gets its own click listener.
            View view = inflater.inflate(R.layout.item_gridview_image, null);
            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_detel);
            // The trailing add cell shows the add placeholder and hides the delete icon, so
            // tapping it reaches the grid's item click instead.
            if (position == uris.size()) {
                if (uris.size() < 2) {
                    draweeView.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    draweeView.setImageURI(this.getItem(position));
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                draweeView.setImageURI(this.getItem(position));
                imageView.setVisibility(View.VISIBLE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete icon on any photo clears every photo and switches to upload mode,
                    // so a complete new pair must be picked and its bytes sent on submit.
                    uploadFlag = "1";
                    photoUris.clear();
                    adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

    }


    /**
     * Request code 0 matches the single case handled in onActivityResult.
     */
    private void openLocationPicker() {
        Intent intent = new Intent();
        intent.setClass(this, PushDialogActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 用户拒绝了权限回调这个方法
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
        // Acts only when the user denied permanently: it offers the system settings screen under
        // code 100. A plain denial shows nothing and the user can tap the add cell again.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权")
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
     * 用户同意权限的回调
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        // Runs once both camera and storage access are granted for request 100.
        showPhotoDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the location picker that carries data
        // updates the area.
        if (null != data) {
            switch (requestCode) {
                case 0:
                    try {
                        data.getStringExtra("cityname");
                        province = data.getStringExtra("Provincename");
                        this.cityName = data.getStringExtra("CityName");
                        districtName = data.getStringExtra("DistrictName");
                        // Names longer than five characters are shown as their first three plus
                        // "...", so a six-character city shows as three characters and an
                        // ellipsis. A missing extra throws on length(), which is caught and leaves
                        // location and the label unchanged.
                        if (this.cityName.length() > 5) {
                            cityShort = this.cityName.substring(0, 3) + "...";
                        } else {
                            cityShort = this.cityName;
                        }
                        if (districtName.length() > 5) {
                            districtShort = districtName.substring(0, 3) + "...";
                        } else {
                            districtShort = districtName;
                        }
                        // The shortened text is only displayed; the full names are kept in
                        // location and submitted as "area".
                        location = province + " " + this.cityName + " " + districtName;
                        locationView.setText(province + " " + cityShort + " "
                                + districtShort);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
        // Passed to the base class after local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the area row and the submit button are registered with this listener in initView.
        switch (v.getId()) {
            case R.id.re_location:
                openLocationPicker();
                break;
            case R.id.btn_publish:
                submitAttestation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixianinfomation);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
