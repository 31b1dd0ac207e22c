// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aliyun.struct.common.ScaleMode;

import java.io.File;

/**
 * The picture crop screen. It shows the picture ("video_path") in its frame, cropped to fill
 * (SCALE_CROP) or fitted whole (SCALE_FILL) per "crop_mode", and hands back that same file as
 * "crop_path". A missing file ends with RESULT_CANCELED and the crop-error toast.
 */
public class AliyunImageCrop extends Activity {
    static final ScaleMode SCALE_CROP = ScaleMode.PS;
    static final ScaleMode SCALE_FILL = ScaleMode.LB;

    ProgressBar progressBar;
    ProgressBar loadingView;
    FrameLayout frameView;
    private ImageView imageView;
    ScaleMode scaleMode = SCALE_FILL;
    int frameWidth;
    int frameHeight;
    int mediaWidth;
    int mediaHeight;
    String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        loadingView = new ProgressBar(this);
        frameView = new FrameLayout(this);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.addView(imageView);
        root.addView(progressBar);
        root.addView(loadingView);
        root.addView(frameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String path = getIntent().getStringExtra("video_path");
        if (path == null || !new File(path).isFile()) {
            new ImageCropErrorHandler(this, -100002).run();
            finish();
            return;
        }
        ScaleMode mode = (ScaleMode) getIntent().getSerializableExtra("crop_mode");
        if (mode != null) {
            scaleMode = mode;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        mediaWidth = bounds.outWidth;
        mediaHeight = bounds.outHeight;
        BitmapFactory.Options sampled = new BitmapFactory.Options();
        sampled.inSampleSize = Math.max(1, Math.max(mediaWidth, mediaHeight) / 1024);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, sampled));
        frameView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageCropLayoutListener(this));
        outputPath = path;
        new Handler().post(new ImageCropCompleteRunnable(this));
    }

    /** Scales the picture to cover the whole frame (edges cut off). */
    void scaleCrop(int width, int height) {
        if (width > 0 && height > 0) {
            place(width, height, Math.max(frameWidth / (float) width, frameHeight / (float) height));
        }
    }

    /** Scales the picture to fit inside the frame (bars where the shapes differ). */
    void scaleFill(int width, int height) {
        if (width > 0 && height > 0) {
            place(width, height, Math.min(frameWidth / (float) width, frameHeight / (float) height));
        }
    }

    private void place(int width, int height, float scale) {
        imageView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width * scale), Math.round(height * scale), Gravity.CENTER));
    }

    /** Nothing was cropped, so nothing is left to release. */
    void onCropFinished() {
    }
}
