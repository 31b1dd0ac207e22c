/*
 * Shows the signed-in user's avatar, name, sign and sex icon with a QR code, and lets the user
 * save that code as a PNG. onCreate sets context, builds the views and fetches the code text from
 * the server. encodeQrCode turns the text into a 500×500 BitMatrix, and bitMatrixToBitmap turns
 * that into a black-and-white bitmap kept in qrBitmap. The save dialog reads qrBitmap and refuses
 * while it is still null; saveBitmap writes a timestamp-named file under /sdcard/cyrevik and then
 * asks the media scanner to index it. onResume and onPause report page start and end to
 * MobclickAgent under title.
 */
package com.cyrevik.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

@SuppressLint("SdCardPath")
public class MyCodeActivity extends BaseActivity {
    private TextView nameView;
    private ImageView codeView;
    private ImageView avatarView;
    private ImageView saveView;
    private String fileName;
    private Context context;
    /**
     * Stays null until loadQrCode succeeds and encoding works; showSaveDialog checks it before
     * saving.
     */
    private Bitmap qrBitmap;
    private ImageView sexView;
    private TextView tv_sign;

    /**
     * 将二维码矩阵转换为Bitmap
     */
    private Bitmap bitMatrixToBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // The outer loop walks matrix column y and the inner loop walks row x, writing into
        // pixels[x * width + y] in row-major order. Set modules become opaque black and the rest
        // opaque white. The loops bound y by width and x by height, which are equal for the square
        // 500×500 matrix from encodeQrCode.
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) {
                if (matrix.get(y, x)) {
                    pixels[x * width + y] = 0xff000000;
                } else {
                    pixels[x * width + y] = 0xffffffff;
                }
            }
        }
        // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /*
     * 保存图片文件并通知媒体库扫描
     */
    @SuppressLint("SdCardPath")
    private void saveBitmap(Bitmap bitmap, String bitName) {
        // Creates the folder if needed and deletes any file with the same name first, so a repeat
        // name overwrites it.
        File file = new File("/sdcard/cyrevik/" + bitName);
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            Toast.makeText(context, getResources().getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after a successful write, because both failure paths return early. The
        // broadcast makes the new image visible to gallery apps.
        Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        media.setData(uri);
        context.sendBroadcast(media);
    }


    private void loadQrCode() {
        RequestParams params = new RequestParams();
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        HttpHelper.get("https://api.example/xfapi/index.php?act=setting&op=get_QR_code", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "服务器连接异常,获取二维码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                try {
                    JSONObject jsonObject = JSON.parseObject(str);
                    // The body is only checked for the text "error". If found, datas is read as an
                    // object holding the message; otherwise datas is taken as the text to encode.
                    if (!str.contains("error")) {
                        String text = jsonObject.getString("datas");
                        // encodeQrCode returns null on WriterException. qrBitmap then stays null,
                        // so saving is refused.
                        qrBitmap = encodeQrCode(text);
                        codeView.setImageBitmap(qrBitmap);
                    } else {
                        Toast.makeText(context, jsonObject.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "获取二维码失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 将数据生成二维码
     */
    private Bitmap encodeQrCode(String text) {
        Bitmap mBitmap = null;
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix;
        try {
            // The matrix is 500 by 500 modules, which sets the bitmap's pixel size.
            matrix = writer.encode(text, BarcodeFormat.QR_CODE, 500, 500);
            mBitmap = bitMatrixToBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.avatar);
        String avatar = UserInfoCache.getInstance(context).getUserInfo("avatar");
        String sign = UserInfoCache.getInstance(context).getUserInfo("sign");
        String sex = UserInfoCache.getInstance(context).getUserInfo("sex");
        saveView = (ImageView) findViewById(R.id.iv_save);
        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存图片
                showSaveDialog();
            }
        });
        AppConfig.imageLoader.displayImage(avatar, avatarView);
        nameView = (TextView) findViewById(R.id.tvname);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        String phone = UserInfoCache.getInstance(context).getUserInfo("hxid");
        tv_sign.setText(sign);
        nameView.setText(UserInfoCache.getInstance(context).getUserInfo("username"));
        sexView = (ImageView) findViewById(R.id.iv_sex);
        // "1" shows the male icon and "0" the female one. Null or any other value leaves the
        // layout's default image.
        if (sex != null) {
            if (sex.equals("1")) {
                sexView.setImageResource(R.drawable.ic_sex_male);
            } else if (sex.equals("0")) {
                sexView.setImageResource(R.drawable.ic_sex_female);
            }
        }

        codeView = (ImageView) findViewById(R.id.img_code);
    }

    /**
     * 操作Dialog
     */
    private void showSaveDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(MyCodeActivity.this).create();
        // The dialog is shown before its window content is replaced with the custom layout, so
        // that layout takes effect.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        TextView tv_save = (TextView) window.findViewById(R.id.tv_content1);
        tv_save.setText("保存");
        tv_save.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                if (qrBitmap == null) {
                    Toast.makeText(context, "二维码尚未加载", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    return;
                }
                // The name is built from month, day, hour, minute, second and milliseconds. Two
                // saves within the same millisecond would write the same file.
                fileName = currentTimeString() + ".png";
                saveBitmap(qrBitmap, fileName);
                dialog.cancel();
            }
        });
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_content2);
        tv_cancel.setText("取消");
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 字符串化当前时间
     */
    @SuppressLint("SimpleDateFormat")
    private String currentTimeString() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSS");
        return formatter.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycode);
        setTitleBgColor(R.color.common_top_bar_blue);
        // title must be set before onResume and onPause pass it to MobclickAgent.
        title = "FindCode";
        context = this;
        initViews();
        loadQrCode();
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
    }

}
