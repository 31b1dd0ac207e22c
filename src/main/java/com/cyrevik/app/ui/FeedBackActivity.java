/*
 * Shows a help screen with three rows: common questions, feedback, and calling customer service.
 * The feedback row opens the feedback screen only for a logged-in user and sends everyone else to
 * login. The customer row asks for CALL_PHONE through AndPermission with request code 200.
 * AndPermission then calls back into this activity's @PermissionYes(200) or @PermissionNo(200)
 * method. A grant leads to a confirmation dialog that places the call. onResume and onPause report
 * page start and end to MobclickAgent under the page name set in onCreate.
 */
package com.cyrevik.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.utils.CommonUtils;

import java.util.List;

public class FeedBackActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate so the anonymous click listeners can build intents with it.
     */
    private Context context;

    private RelativeLayout problemLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout customerLayout;

    /**
     * Only reached from getTokenYes, after CALL_PHONE has been granted. show() runs before
     * setContentView because AlertDialog installs its own layout when it is first shown, and that
     * layout would replace content set earlier.
     */
    private void showCallDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(FeedBackActivity.this)
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        // 确认按钮：拨打客服电话
        TextView tv_content1 = (TextView) window
                .findViewById(R.id.tv_content1);
        tv_content1.setText("确认拨打");
        tv_content1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away without stopping in the dialer, which is why the
                // permission is requested before this dialog can appear.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + "400-000-0000"));
                startActivity(intent);
                // The dialog is closed only after the call intent has been started.
                dialog.cancel();
            }
        });
        TextView tv_content2 = (TextView) window
                .findViewById(R.id.tv_content2);
        tv_content2.setText("取消");
        tv_content2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    // 拒绝 返回的结果
    @PermissionNo(200)
    private void getTokenNo(List<String> grantPermissions) {
        // This is true only when the user has chosen not to be asked again, so the system prompt
        // can no longer appear. A plain one-time denial shows nothing and leaves the user on this
        // screen.
        if (AndPermission.hasAlwaysDeniedPermission(FeedBackActivity.this, grantPermissions)) {
            // Opens the library's settings dialog under the same request code 200, so the user can
            // grant the permission by hand.
            AndPermission.defaultSettingDialog(FeedBackActivity.this, 200)
                    .setTitle("权限申请失败")
                    .setMessage("授权失败，如需使用此功能，请去设置中授权")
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

    // 允许 返回的结果
    @PermissionYes(200)
    private void getTokenYes(List<String> grantPermissions) {
        // Matched to the request below by the 200 in the annotation, because
        // callback(FeedBackActivity.this) makes the library look up annotated methods on this
        // object.
        showCallDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // onResume and onPause use this page name. It must be set here because onResume always
        // runs after onCreate.
        title = "MyServicefeedback";
        context = this;
        problemLayout = (RelativeLayout) findViewById(R.id.re_problem);
        problemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuestionActivity.class);
                startActivity(intent);
            }
        });

        feedbackLayout = (RelativeLayout) findViewById(R.id.re_feedback);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to the login screen and do not come back to
                // the feedback screen by themselves.
                if (CommonUtils.checkLogin(context)) {
                    Intent intent = new Intent(context, MytipActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });

        customerLayout = (RelativeLayout) findViewById(R.id.re_customer);
        customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 200 ties this request to getTokenYes and getTokenNo.
                AndPermission.with(FeedBackActivity.this)
                        .requestCode(200)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(FeedBackActivity.this)
                    // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                    // 这样避免用户勾选不再提示，导致以后无法申请权限。
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                // Shown only when the permission was denied before. resume() goes
                                // on to the system prompt, and cancel() stops the request.
                                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(FeedBackActivity.this)
                                        .setTitle("友好提醒")
                                        .setMessage("你已拒绝过示例应用通话电话权限，没有通话权限无法和客服进行详细沟通")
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
                                        }).show();
                            }
                        })
                        .start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, the reverse of onResume. It uses the same
        // title so the two events pair up.
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }
}
