/*
 * Shows the agent's promotion card in a titleless full-screen window sized to 90% of the display
 * height. The avatar, nickname, QR image, grade, agent code and contact phone all come from
 * UserInfoCache. Tapping the QR image opens a two-option dialog; its download choice reloads the
 * same cached QR URL as a bitmap through Glide, saves it to the gallery with ImageSaver and toasts
 * the result. The delete icon closes the screen.
 */
package com.cyrevik.app.ui.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.ImageSaver;

/**
 * @description 推广码
 */
public class DownEQActivity extends Activity {
    private ImageView deleteView;
    private SimpleDraweeView qrCodeView, avatarView;
    private TextView nameView, levelView, codeView, numberView;

    private Context context;

    /**
     * requestWindowFeature must run before setContentView, which Android enforces. The window
     * height is 90% of the display, so a 1920 px display gives 1728, and the width is the full
     * display width.
     */
    private void setupWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_downeq);//设置布局
        android.view.Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.90);
        lp.width = 1 * display.getWidth();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Reads each value from UserInfoCache using the context set in onCreate; grade gets a suffix,
     * and the agent id and phone get label prefixes before display.
     */
    private void bindViews() {
        qrCodeView = (SimpleDraweeView) findViewById(R.id.iv_eq);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_username);
        levelView = (TextView) findViewById(R.id.tv_dengji);
        codeView = (TextView) findViewById(R.id.tv_bianma);
        numberView = (TextView) findViewById(R.id.tv_number);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownEQActivity.this.finish();
            }
        });
        avatarView.setImageURI(UserInfoCache.getInstance(context).getUserInfo("member_avatar"));
        nameView.setText(UserInfoCache.getInstance(context).getUserInfo("member_nickname"));
        qrCodeView.setImageURI(UserInfoCache.getInstance(context).getUserInfo("qrcode_img"));
        levelView.setText(UserInfoCache.getInstance(context).getUserInfo("grade") + "级");
        codeView.setText("代理编码：" + UserInfoCache.getInstance(context).getUserInfo("agent_id"));
        numberView.setText("联系方式：" + UserInfoCache.getInstance(context).getUserInfo("apply_phone"));
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
    }

    /**
     * Loads the cached qrcode_img URL again rather than reading the displayed view. The toast
     * reports ImageSaver's boolean result, and because only onResourceReady is overridden, a
     * failed load shows no message.
     */
    private void saveQrCode() {
        Glide.with(this)
                .load(UserInfoCache.getInstance(context).getUserInfo("qrcode_img"))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (ImageSaver.saveImageToGallery(DownEQActivity.this, resource)) {
                            Toast.makeText(DownEQActivity.this, "保存图片成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DownEQActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * The dialog is shown before its window content is replaced, so AlertDialog's own layout does
     * not overwrite the custom one; ll_content2 is made visible to expose the second option row.
     */
    private void showSaveDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);

        TextView camera = (TextView) window.findViewById(R.id.tv_content1);
        camera.setText("下载二维码");

        LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
        ll_content2.setVisibility(View.VISIBLE);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrCode();
                dialog.cancel();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.tv_content2);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * context is set before bindViews reads the cache, and setupWindow runs first so the layout's
     * views exist for findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setupWindow();
        bindViews();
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
