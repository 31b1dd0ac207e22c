/*
 * Lets an agent set the customer-service QR code image. A cached code URL, if there is one,
 * prefills a one-cell photo grid. When the grid is empty, its add cell asks for camera and storage
 * permission, and a granted request opens a camera-or-gallery chooser whose result is appended to
 * the grid. Publishing closes at once if the saved code is still in place; otherwise it uploads
 * the chosen image to an encrypted endpoint and, on a code 200 reply, caches the returned code URL
 * and closes. selectedPhotos backs the grid and originalUris tracks whether the saved code is
 * still present; the delete button changes both and submit reads both.
 */
package com.cyrevik.app.ui.agent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DialogUtils;
import com.cyrevik.app.utils.EncryptUtils;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CustomerCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView publishView;
    private ExpandGridView gridView;
    private PhotoGridAdapter adapter;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Cached unionid, read in initViews and used as the encryption key for the upload address in
     * submit.
     */
    private String unionId;
    private String uploadUrl;
    private FunctionConfig photoConfig;

    /**
     * Request codes handed to GalleryFinal; photoCallback receives them but does not branch on
     * them.
     */
    private final int cameraRequestCode = 1000;
    private final int galleryRequestCode = 1001;

    private String qrCodeUrl;

    /**
     * Images shown in the grid and uploaded by submit; the adapter holds this same list, so
     * changes appear after notifyDataSetChanged.
     */
    private List<Uri> selectedPhotos = new ArrayList<>();
    /**
     * Holds the saved code's URI while it is still in the grid; a non-empty list tells submit
     * nothing changed, and the delete button empties it.
     */
    private List<Uri> originalUris = new ArrayList<>();

    /**
     * Validates the selection, then either closes or uploads; once the progress dialog is shown,
     * every exit path dismisses it.
     */
    private void submit() {
        if (selectedPhotos.size() == 0) {
            DialogUtils.showErrorDialog(this, "无图无真相");
            return;
        }
        // 已保存的二维码未更换，无需重新上传
        if (originalUris.size() != 0) {
            CustomerCodeActivity.this.finish();
            return;
        }
        progressDialog.setMessage("上传数据中...");
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        RequestParams params = new RequestParams();
        // The upload address is encrypted with the cached unionid as the key. When that id is the
        // empty string, the upload is abandoned with a failure message.
        if (!"".equals(unionId)) {
            uploadUrl = "agent-kefuqrcode-upload";
            uploadUrl = EncryptUtils.encrypt("https://wxapi.service.example/v1/" + uploadUrl, unionId);
        } else {
            progressDialog.dismiss();
            showToast2("客服二维码设置失败");
            return;
        }
        // Each local file that exists and is non-empty is read through FileUtils2.file2byte with
        // 60 as its second argument and added as the "file" part, named by FileUtils2.getNowTime
        // plus .jpg; files failing these checks are skipped.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            String url = selectedPhotos.get(i).getPath();
            File f = new File(url);
            if (f.exists() && f.length() > 0) {
                if (FileUtils2.file2byte(url, 60) != null) {
                    params.put("file", new ByteArrayInputStream(FileUtils2.file2byte(url, 60)), FileUtils2.getNowTime() + ".jpg");
                }
            }
        }
        params.toString();
        // Posts through HttpHelper; both handler callbacks close the progress dialog before
        // reporting the outcome.
        HttpHelper.post(uploadUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                showToast2("客服二维码设置失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();
                String json = new String(responseBody);
                try {
                    JSONObject object = JSON.parseObject(json);
                    // Only code 200 counts as success. Any other code, or a parse error, leaves
                    // the screen open with a failure message.
                    if (object.getIntValue("code") == 200) {
                        // The returned kefu_qrcode is stored in UserInfoCache only when non-empty;
                        // initViews reads that key on the next visit to prefill the grid and
                        // originalUris.
                        JSONObject data = object.getJSONObject("datas");
                        String kefu_qrcode = data.getString("kefu_qrcode");
                        if (!StringUtils.isEmpty(kefu_qrcode)) {
                            UserInfoCache.getInstance(context).setUserInfo("kefu_qrcode", kefu_qrcode);
                        }
                        showToast2("客服二维码设置成功");
                        CustomerCodeActivity.this.finish();
                    } else {
                        showToast2("客服二维码设置失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast2("客服二维码设置失败");
                }
            }
        });
    }

    /**
     * Must run after context is set in onCreate, since the cache lookups, progress dialog and
     * adapter all use it.
     */
    private void initViews() {
        unionId = UserInfoCache.getInstance(context).getUserInfo("unionid");
        qrCodeUrl = UserInfoCache.getInstance(context).getUserInfo("kefu_qrcode");

        // A saved code URL goes into both lists, so the grid shows it with a delete button and
        // submit treats it as unchanged.
        if (!StringUtils.isEmpty(qrCodeUrl)) {
            selectedPhotos.add(Uri.parse(qrCodeUrl));
            originalUris.add(Uri.parse(qrCodeUrl));
        }

        progressDialog = new ProgressDialog(context);
        publishView = (TextView) findViewById(R.id.tv_publish);
        publishView.setOnClickListener(this);

        gridView = (ExpandGridView) findViewById(R.id.gridview);
        adapter = new PhotoGridAdapter(context, selectedPhotos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the add cell reacts: it exists only while no photo is selected, at position
                // 0 (size 0, position 0). Tapping a photo cell does nothing.
                if (selectedPhotos.size() < 1 && position == selectedPhotos.size()) {
                    // Request code 100 plus callback(this) routes the outcome to the
                    // @PermissionYes(100) and @PermissionNo(100) methods below.
                    AndPermission.with(CustomerCodeActivity.this).requestCode(100).permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                            .callback(CustomerCodeActivity.this)
                            .rationale(new RationaleListener() {
                                // Shown when a rationale is needed; the user's choice either
                                // resumes or cancels the pending request.
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale request) {
                                    com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CustomerCodeActivity.this)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”示例商城“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
                                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 如果用户继续：
                                                    request.resume();
                                                }
                                            })
                                            .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 如果用户中断：
                                                    request.cancel();
                                                }
                                            })
                                            .show();
                                }
                            }).start();
                }
            }
        });
    }

    /**
     * Grid adapter over the activity's selectedPhotos list; its delete buttons also change the
     * outer activity's originalUris and refresh its adapter.
     */
    class PhotoGridAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<Uri> photos;

        public PhotoGridAdapter(Context context, List<Uri> photos) {
            super();
            this.context = context;
            this.photos = photos;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 0 photos this returns 1 (the add cell); with 1 photo it returns 1, so the add
            // cell disappears once an image is chosen.
            int count = photos.size();
            // 未选图片时多出一格“添加”
            if (count < 1) {
                return count + 1;
            }
            return count;
        }

        @Override
        public Uri getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            convertView = inflater.inflate(R.layout.item_gridview_ewm, null);

            SimpleDraweeView sdv_image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_image);
            ImageView iv_detel = (ImageView) convertView.findViewById(R.id.iv_detel);
            // Uses the same add-cell test as onItemClick: the position equals the size while the
            // list is empty.
            if (position == photos.size() && photos.size() < 1) {
                sdv_image.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
                iv_detel.setVisibility(View.GONE);
            } else {
                sdv_image.setImageURI(getItem(position));
                iv_detel.setVisibility(View.VISIBLE);
            }
            iv_detel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the position captured when this view was built from selectedPhotos,
                    // then the same index from originalUris; when originalUris has no such index,
                    // the exception is caught and printed, so deleting a newly picked photo still
                    // works.
                    selectedPhotos.remove(position);
                    try {
                        originalUris.remove(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After the list empties, the refresh brings back the add cell.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Receives camera and gallery results: each photo path becomes a file URI appended to
     * selectedPhotos, and the grid is refreshed; a null list changes nothing.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    Uri photo = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
                    selectedPhotos.add(photo);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };

    /**
     * The dialog is shown before its window content is replaced, because AlertDialog installs its
     * own layout when first shown.
     */
    private void showPhotoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        TextView cancel = (TextView) window.findViewById(R.id.tv_content1);
        cancel.setText("拍照");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera uses the application-wide MYApplication.functionConfig, while the
                // gallery option builds photoConfig with a selection limit of one.
                GalleryFinal.openCamera(cameraRequestCode, MYApplication.functionConfig, photoCallback);
                dialog.cancel();
            }
        });

        TextView camera = (TextView) window.findViewById(R.id.tv_content2);
        camera.setText("相册");

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPhotoConfig();
                GalleryFinal.openGallerySingle(galleryRequestCode, photoConfig, photoCallback);
                dialog.cancel();
            }
        });
    }

    /**
     * Rebuilt on every gallery open; only the multi-select maximum of 1 is set.
     */
    private void initPhotoConfig() {
        photoConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .build();
    }

    /**
     * Called when request 100 is denied; the settings dialog appears only if a permission was
     * permanently denied, otherwise nothing is shown.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> grantPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, grantPermissions)) {
            // 用自定义的提示语。
            AndPermission.defaultSettingDialog(this, 100)
                    .setTitle("权限申请失败")
                    .setMessage("您拒绝了我们调取相机及相册的权限，请去设置中授权")
                    .setPositiveButton("好，去设置")
                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果用户中断：
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Called when request 100 is granted; opens the camera-or-gallery chooser.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> grantPermissions) {
        showPhotoDialog();
    }

    /**
     * Only the publish view is registered with this listener, in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                submit();
                break;
        }
    }

    /**
     * context is assigned before initViews because initViews depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customercode);
        context = this;
        initViews();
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
