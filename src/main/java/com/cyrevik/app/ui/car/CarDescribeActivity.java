/*
 * Edits a text description plus up to three photos and returns both to the caller as an activity
 * result. onCreate takes any photo Uris passed in under "data". initViews then binds a grid
 * adapter to that same list, so each later add or delete on photoUris appears in the grid after
 * notifyDataSetChanged. Tapping the trailing add cell requests camera and storage permission; once
 * granted, the chooser opens the camera or a multi-select gallery, and photoCallback appends the
 * results. Leaving with typed text asks for confirmation first.
 */
package com.cyrevik.app.ui.car;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//车辆描述编辑，可附带最多3张图片
public class CarDescribeActivity extends BaseActivity {
    private TextView saveView;
    private EditText contentEditText;
    /**
     * Shared by reference with PhotoGridAdapter; the grid shows an add cell only while this list
     * holds fewer than 3 entries.
     */
    private ArrayList<Uri> photoUris = new ArrayList<Uri>();
    private ExpandGridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private Context context;
    /**
     * Rebuilt before each gallery open so its selection cap reflects the photos already chosen.
     */
    private FunctionConfig galleryConfig;
    private List<String> permissionList = new ArrayList<String>();
    private final int cameraRequestCode = 1000;
    private final int galleryRequestCode = 1001;

    private void initViews() {
        saveView = (TextView) findViewById(R.id.tv_save);
        photoGrid = (ExpandGridView) findViewById(R.id.gridview);
        contentEditText = (EditText) findViewById(R.id.et_content);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
            contentEditText.setText(getIntent().getStringExtra("content"));
        }
        // The adapter keeps this exact list, so photoUris must not be reassigned after this point
        // or the grid would stop following it.
        photoAdapter = new PhotoGridAdapter(context, photoUris);
        photoGrid.setAdapter(photoAdapter);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a non-empty description; photos are optional and the returned list
                // may be empty.
                if (TextUtils.isEmpty(contentEditText.getText())) {
                    Toast.makeText(context, "请填写描述信息", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The result carries the whole current list under "photo" and the text under
                    // "describe".
                    intent.putParcelableArrayListExtra("photo", photoUris);
                    intent.putExtra("describe", contentEditText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void back(View v) {
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // Only typed text triggers the confirmation; a screen with photos but an empty description
        // closes at once.
        if (!TextUtils.isEmpty(contentEditText.getText())) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void showExitDialog() {
        new AlertDialog.Builder(context).setMessage("是否退出此次编辑")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showPhotoChooser() {
        // The window's content is replaced only after show(), and the two text rows of that layout
        // become the camera and gallery options.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        TextView contentView1 = (TextView) window.findViewById(R.id.tv_content1);
        contentView1.setText("拍照");
        contentView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera uses the application-wide config, not the per-call cap built by
                // initGalleryConfig.
                GalleryFinal.openCamera(cameraRequestCode, MYApplication.functionConfig, photoCallback);
                dialog.cancel();
            }
        });

        TextView contentView2 = (TextView) window.findViewById(R.id.tv_content2);
        contentView2.setText("相册");
        contentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the cap from the current photo count; for example, one chosen photo
                // allows selecting 2 more.
                initGalleryConfig();
                GalleryFinal.openGalleryMuti(galleryRequestCode, galleryConfig, photoCallback);
                dialog.cancel();
            }
        });
    }

    @SuppressLint("SdCardPath")
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    // Each result's file path is turned into a file Uri and appended after the
                    // photos already held.
                    Uri uri = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
                    photoUris.add(uri);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }

    };

    private void initGalleryConfig() {
        // The cap is 3 minus the current count: 0 photos allows 3, and 2 photos allows 1.
        galleryConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(3 - photoUris.size())
                .build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_describe);
        context = this;
        // Photos passed by the caller replace the empty default before initViews binds the adapter
        // to photoUris.
        if (getIntent().getParcelableArrayListExtra("data") != null) {
            photoUris = getIntent().getParcelableArrayListExtra("data");
        }
        initViews();
    }

    /**
     * Runs for request code 100 when permission is refused; the settings dialog appears only if
     * the user chose never to be asked again, and otherwise nothing is shown.
     */
    @PermissionNo(100)
    private void getTokenNo(List<String> permissions) {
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
     * Runs for request code 100 once camera and storage access are granted, which is the only path
     * to the photo chooser.
     */
    @PermissionYes(100)
    private void getTokenYes(List<String> permissions) {
        showPhotoChooser();
    }

    /**
     * Lists the photos followed, while fewer than 3 exist, by one extra add cell at index
     * photos.size().
     */
    class PhotoGridAdapter extends BaseAdapter {
        Context context;
        List<Uri> photos;
        LayoutInflater inflater;

        public PhotoGridAdapter(Context context, List<Uri> photos) {
            this.context = context;
            this.photos = photos;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int size = photos.size();
            // 不足3张时多出一格用于添加图片
            if (size < 3) {
                return size + 1;
            } else {
                return size;
            }
        }

        @Override
        public Uri getItem(int position) {
            // The add cell's position has no backing Uri; getView calls this only for photo cells.
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so the listeners
            // below always bind to the current position.
            View view = inflater.inflate(R.layout.item_car_gridview, null);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
            ImageView imageDelete = (ImageView) view.findViewById(R.id.iv_delete);
            // Matches only the trailing add cell, which hides the delete icon and shows the add
            // placeholder instead of a photo.
            if (position == photos.size() && photos.size() < 3) {
                imageDelete.setVisibility(View.GONE);
                imageView.getHierarchy().setPlaceholderImage(R.drawable.icon_add);
            } else {
                imageView.setImageURI(getItem(position).getPath().contains("/sdcard/exampleapp/") ?
                        Uri.parse("file://" + getItem(position)) : getItem(position));
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked against the live list at click time; a tap on the add cell starts
                    // the permission request with code 100, whose outcome arrives at getTokenYes
                    // or getTokenNo.
                    if (photoUris.size() < 3 && position == photoUris.size()) {
                        AndPermission.with(CarDescribeActivity.this)
                                .requestCode(100)
                                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .callback(CarDescribeActivity.this)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(CarDescribeActivity.this)
                                                .setTitle("友好提醒")
                                                .setMessage("允许”示例应用“在你使用该应用时调取你的相机吗？如果再次拒绝你将无法使用拍照及相册功能。")
                                                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // resume continues the system permission request,
                                                        // while the negative button's cancel abandons it.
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
                                }).start();
                    } else {
                        // Any other cell opens its photo in an external viewer with a wildcard
                        // image type.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(photoUris.get(position), "image/*");
                        startActivity(intent);
                    }

                }
            });

            imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when the view was bound;
                    // notifyDataSetChanged rebuilds every cell so positions match the list again,
                    // and the add cell returns once fewer than 3 photos remain.
                    photoUris.remove(position);
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
