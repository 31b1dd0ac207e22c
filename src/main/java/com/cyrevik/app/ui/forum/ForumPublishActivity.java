/*
 * Shows a publish menu from which a user with a bound phone picks text, picture, video or article
 * posting, and sends each choice to the matching editor. The picture, video and article buttons
 * first read the cached "mobile_bind" flag, then request audio, storage and camera permissions
 * with a request code (200, 100, 300) that permissionCallback maps back to the chosen action.
 * Picture and article choices open a multi-select gallery whose result goes through
 * galleryCallback and addImageUri into selectedImageUris and on to the next screen. The video
 * choice opens the crop and record screen, whose result returns to onActivityResult under code
 * 2002. onCreate must set activityContext before initViews, because every listener and callback
 * reads it.
 */
package com.cyrevik.app.ui.forum;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.aliyun.demo.crop.AliyunVideoCrop;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.ui.LoginBindActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.FileUtils2;
import com.cyrevik.app.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForumPublishActivity extends Activity {
    /**
     * Set to this activity in onCreate and used as the context for intents, toasts and the user
     * cache; it stays null until then.
     */
    private Context activityContext;
    private ImageView closeButton;
    private TextView contentText;
    /**
     * URIs from the latest gallery pick: cleared at the start of each successful gallery result,
     * appended only by addImageUri when its saved-file check passes, and passed on as the
     * "imageList" extra.
     */
    private ArrayList<Uri> selectedImageUris = new ArrayList();
    /**
     * Same value as the literal 1000 used to open the gallery for articles and to pick
     * ForumArticlePublishActivity in galleryCallback.
     */
    private final int articleRequestCode = 1000;
    /**
     * Same value as the literal 1001 used to open the gallery for pictures and to pick
     * ForumPicPublishActivity in galleryCallback.
     */
    private final int picRequestCode = 1001;
    /**
     * Dispatches on the request code set by the click listeners: 100 starts the video crop screen,
     * 200 opens the picture gallery and 300 opens the article gallery.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if(requestCode == 100) {
                ForumPublishActivity.this.startVideoCrop();
            } else if(requestCode == 200) {
                // Allows up to 9 picks plus a camera entry; gallery code 1001 later makes
                // galleryCallback open ForumPicPublishActivity.
                GalleryFinal.openGalleryMuti(1001, (new FunctionConfig.Builder()).setMutiSelectMaxSize(9).setEnableCamera(true).build(), ForumPublishActivity.this.galleryCallback);
            } else if(requestCode == 300) {
                // Same gallery settings, but gallery code 1000 later makes galleryCallback open
                // ForumArticlePublishActivity.
                GalleryFinal.openGalleryMuti(1000, (new FunctionConfig.Builder()).setMutiSelectMaxSize(9).setEnableCamera(true).build(), ForumPublishActivity.this.galleryCallback);
            }

        }
        // A settings dialog appears only when the video request (100) fails and the user has
        // chosen never to be asked again; any other denial does nothing and leaves the menu open.
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if(requestCode == 100 && AndPermission.hasAlwaysDeniedPermission(ForumPublishActivity.this, deniedPermissions)) {
                // The positive button leads to the system settings through the library's dialog,
                // and the negative button only closes the dialog.
                AndPermission.defaultSettingDialog(ForumPublishActivity.this, 200).setTitle("权限申请失败").setMessage("您拒绝了我们需要的必要权限，请去设置中授权").setPositiveButton("好，去设置").setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        }
    };
    /**
     * Receives the gallery picks, keeps those that addImageUri accepts, and opens the editor
     * chosen by the gallery request code.
     */
    @SuppressLint("SdCardPath")
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result list leaves the menu open and selectedImageUris unchanged.
            if(resultList != null) {
                // Clearing first makes the list reflect only this pick and not earlier ones.
                ForumPublishActivity.this.selectedImageUris.clear();

                for(int i = 0; i < resultList.size(); ++i) {
                    // Each photo path becomes a file URI; addImageUri may reject some, so the list
                    // can be shorter than resultList (three picks with one failed save send two
                    // URIs).
                    Uri imageUri = Uri.fromFile(new File(resultList.get(i).getPhotoPath()));
                    ForumPublishActivity.this.addImageUri(imageUri, false);
                }

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("imageList", ForumPublishActivity.this.selectedImageUris);
                // Gallery code 1001 chooses the picture editor and 1000 chooses the article
                // editor, matching the codes given to openGalleryMuti.
                if(requestCode == 1001) {
                    intent.setClass(ForumPublishActivity.this.activityContext, ForumPicPublishActivity.class);
                } else if(requestCode == 1000) {
                    intent.setClass(ForumPublishActivity.this.activityContext, ForumArticlePublishActivity.class);
                }

                // The menu finishes after starting the editor, so going back from the editor skips
                // this menu.
                ForumPublishActivity.this.startActivity(intent);
                ForumPublishActivity.this.finish();
            }

        }

        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A gallery failure shows the library's message as a short toast and keeps the menu
            // open.
            Toast.makeText(ForumPublishActivity.this.activityContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);

        // Turns the close icon from 0 to 45 degrees over one second, once, when the screen opens.
        ObjectAnimator animator = ObjectAnimator.ofFloat(closeButton, "rotation", 0f, 45f);
        animator.setDuration(1000);
        animator.start();

        contentText = (TextView) findViewById(R.id.tvContent);
        // Each green run gets its own span object, because one span object can cover only one
        // range in a spannable and reusing it would move it.
        ForegroundColorSpan span1 = new ForegroundColorSpan(this.getResources().getColor(R.color.text_green));
        ForegroundColorSpan span2 = new ForegroundColorSpan(this.getResources().getColor(R.color.text_green));
        // The text is built as: intro line, green "发文字、发图片、发视频", blank line, article intro, green
        // "精美文章". With SPAN_EXCLUSIVE_EXCLUSIVE, text added at either edge of a green run does not
        // turn green.
        SpannableStringBuilder builder = new SpannableStringBuilder("快速发布，便捷操作，畅享生活\n请选择");
        SpannableString spannableString1 = new SpannableString("发文字、发图片、发视频");
        spannableString1.setSpan(span1, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString1).append("\n\n").append("美文编辑，丰富展现，深度阅读\n请选择互动天下，发布");
        SpannableString spannableString2 = new SpannableString("精美文章");
        spannableString2.setSpan(span2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString2);
        contentText.setText(builder);

        findViewById(R.id.tvTextType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "0" flag opens the bind screen and keeps the menu open; a "1" flag opens the
                // text editor and closes the menu; any other value does nothing. Text posting
                // needs no permissions.
                if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("0")){
                    startActivity(new Intent(activityContext,LoginBindActivity.class));
                }else if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("1")){
                    startActivity(new Intent(activityContext,ForumTextEditActivity.class));
                    finish();
                }
            }
        });
        findViewById(R.id.tvPicType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("0")){
                    startActivity(new Intent(activityContext,LoginBindActivity.class));
                }else if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("1")){
                    // Code 200 makes permissionCallback open the picture gallery once the
                    // permissions are granted.
                    AndPermission
                            .with(ForumPublishActivity.this)
                            .requestCode(200)
                            .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .callback(permissionCallback)
                            // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                            .rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    com.yanzhenjie.alertdialog.AlertDialog
                                            .newBuilder(ForumPublishActivity.this)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”亿家世宝“在你使用该应用时使用您的相机权限吗？如果再次拒绝你将无法使用录音及拍照功能。")
                                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rationale.resume();// 用户同意继续申请。
                                                }
                                            })
                                            .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rationale.cancel();// 用户拒绝申请权限。
                                                }
                                            })
                                            .show();
                                }
                            })
                            .start();
                }
            }
        });
        findViewById(R.id.tvVideoType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("0")){
                    startActivity(new Intent(activityContext,LoginBindActivity.class));
                }else if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("1")){
                    // Code 100 makes permissionCallback call startVideoCrop; it is also the only
                    // code whose permanent denial leads to the settings dialog.
                    AndPermission
                            .with(ForumPublishActivity.this)
                            .requestCode(100)
                            .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .callback(permissionCallback)
                            // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                            .rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    com.yanzhenjie.alertdialog.AlertDialog
                                            .newBuilder(ForumPublishActivity.this)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”亿家世宝“在你使用该应用时使用您的录制权限吗？如果再次拒绝你将无法使用录音及录制视频功能。")
                                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rationale.resume();// 用户同意继续申请。
                                                }
                                            })
                                            .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rationale.cancel();// 用户拒绝申请权限。
                                                }
                                            })
                                            .show();
                                }
                            })
                            .start();
                }
            }
        });
        findViewById(R.id.tvArticleType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("0")){
                    startActivity(new Intent(activityContext,LoginBindActivity.class));
                }else if(UserInfoCache.getInstance(activityContext).getUserInfo("mobile_bind")
                        .equals("1")){
                    // Code 300 makes permissionCallback open the gallery with code 1000, which
                    // leads to the article editor.
                    AndPermission
                            .with(ForumPublishActivity.this)
                            .requestCode(300)
                            .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .callback(permissionCallback)
                            // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                            .rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                    com.yanzhenjie.alertdialog.AlertDialog
                                            .newBuilder(ForumPublishActivity.this)
                                            .setTitle("友好提醒")
                                            .setMessage("允许”亿家世宝“在你使用该应用时使用您的相机权限吗？如果再次拒绝你将无法使用录音及拍照功能。")
                                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rationale.resume();// 用户同意继续申请。
                                                }
                                            })
                                            .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    rationale.cancel();// 用户拒绝申请权限。
                                                }
                                            })
                                            .show();
                                }
                            })
                            .start();
                }
            }
        });
        // Closing only finishes the menu, with no result set and nothing saved.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Calls FileUtils2.save with the image path, 60 and the file name, then accepts the image only
     * if a file with that name exists under /sdcard/cyrevik/. When editMode is true it does the
     * same save and check but adds nothing to selectedImageUris.
     */
    @SuppressLint("SdCardPath")
    private void addImageUri(Uri imageUri, boolean editMode) {
        // A null URI shows a failure toast and adds nothing; galleryCallback still continues with
        // the other photos.
        if (imageUri == null) {
            ToastUtils.showShort(activityContext, "添加图片失败,请重试...");
            return;
        }
        String imageUrl = imageUri.getPath();
        // The name is the text after the last "/". For example, "/storage/emulated/0/DCIM/a.jpg"
        // gives "a.jpg", which is then checked at "/sdcard/cyrevik/a.jpg". Two files with the
        // same name in different folders share one target path.
        String imageName_temp = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
        FileUtils2.save(imageUrl, 60, imageName_temp);
        Log.e("imageUrl---->>>>", imageUrl);
        Log.e("imageName_temp---->>>>", imageName_temp);
        File quiver = new File("/sdcard/cyrevik/" + imageName_temp);
        // The file's existence is the only sign of success; a missing file shows a toast and the
        // URI is dropped from the list passed on.
        if (!quiver.exists()) {
            ToastUtils.showShort(activityContext, "添加图片失败,请重试");
            return;
        } else {
            if (!editMode) {
                selectedImageUris.add(imageUri);
            }
        }
    }
    /**
     * Opens the crop and record screen with request code 2002, which onActivityResult waits for.
     * Durations are in milliseconds: recording runs from 2000 (2 s) to 600000 (10 min), and the
     * editing limits of 2*1000 and 10*60*1000 give the same range. The GOP value 5 * 30 is 150.
     */
    private void startVideoCrop(){
        /**
         * 正式开始启动视频裁剪
         */
        AliyunVideoCrop.startCropForResult(ForumPublishActivity.this,2002,
                new AliyunSnapVideoParam.Builder()
                        /**
                         * 设置帧率
                         */
                        .setFrameRate(25)
                        /**
                         * 设置gop
                         */
                        .setGop(5 * 30)
                        /**
                         * 裁剪模式
                         */
                        .setCropMode(AliyunVideoCrop.SCALE_FILL)
                        /**
                         * 视频质量
                         */
                        .setVideQuality(VideoQuality.SD)
                        /**
                         * 是否使用Gpu滤镜
                         */
                        .setCropUseGPU(true)
                        /**
                         *  分辨率模式
                         */
                        .setResulutionMode(1)
                        /**
                         * 设置视频比例
                         */
                        .setRatioMode(0)
                        /**
                         * 设置是否支持拍摄
                         */
                        .setNeedRecord(true)
                        /**
                         * 最小视频的拍摄时长
                         */
                        .setMinVideoDuration(2000)
                        /**
                         * 最大视频的拍摄时长
                         */
                        .setMaxVideoDuration(600000)
                        /**
                         * 设置最小裁减时长
                         */
                        .setMinCropDuration(60000)
                        //视频的合成模式
                        .setSortMode(0)
                        //开启GPU加速
                        .setCropUseGPU(true)
                        /**
                         * 设置拍摄的模式
                         */
                        .setRecordMode(2)
                        /**
                         * 设置美颜的等级
                         */
                        .setBeautyLevel(80)
                        /**
                         * 设置开启美颜
                         */
                        .setBeautyStatus(true)
                        /**
                         * 默认相机的模式，前置或后置摄像头
                         */
                        .setCameraType(CameraType.FRONT)
                        /**
                         * 设置闪光灯的类型
                         */
                        .setFlashType(FlashType.OFF)
                        .setMaxDuration(10 * 60 * 1000)//视频编辑的最大时长
                        .setMinDuration(2*1000)//视频编辑的最小时长
                        .setNeedClip(true)//设置是否需要截取
                        .build());

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 2002 from startVideoCrop is handled here; other codes reach only the
        // superclass.
        if(requestCode==2002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // result_type defaults to 0 when it is missing, and 0 matches neither branch, so
                // no viewer starts but the menu still finishes.
                int type = data.getIntExtra("result_type", 0);
                Forum forum = new Forum();
                LocalMedia media =new LocalMedia();
                // Type 4001 reads "crop_path" and "duration"; type 4002 below reads "output_path"
                // and sets no duration, so its LocalMedia keeps its default duration.
                if(type == 4001){
                    String outputPath = data.getStringExtra("crop_path");
                    media.setPath(outputPath);
                    media.setDuration(data.getLongExtra("duration",0));
                    // Item type 3 is set on the Forum, which goes to ForumViewPagerActivity as a
                    // Serializable under the "video" key.
                    forum.setItemType(3);
                    forum.setLocalMedia(media);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video",forum);
                    startActivity(new Intent(activityContext, ForumViewPagerActivity.class).putExtras(bundle));
                }else if(type == 4002){
                    String outputPath = data.getStringExtra("output_path");
                    media.setPath(outputPath);
                    forum.setItemType(3);
                    forum.setLocalMedia(media);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video",forum);
                    startActivity(new Intent(activityContext, ForumViewPagerActivity.class).putExtras(bundle));
                }
                // Any OK result with data closes the menu, whichever branch ran.
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result shows a toast and keeps the menu open; other result codes, or
                // OK with null data, do nothing.
                ToastUtils.showShort(activityContext,"用户取消录制");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, since the listeners and gallery callback build intents and
        // toasts from this field.
        activityContext = this;
        // The layout must contain every id looked up in initViews; a missing id returns null and
        // the following setOnClickListener call would throw.
        this.setContentView(R.layout.dialog_forum_publish);

        this.initViews();
    }
}
