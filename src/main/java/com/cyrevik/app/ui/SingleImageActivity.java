/*
 * Shows one image full screen from the url extra with zoom; a tap closes it and a long press
 * offers to save it. Saving asks the Fresco pipeline for the decoded bitmap and writes it as a PNG
 * into a shopapp folder on external storage, named by buildFileName. It then toasts the result on
 * the UI thread and broadcasts a media scan so gallery apps list the file. Decoding results are
 * handled and written on SAVE_EXECUTOR, not the main thread.
 */
package com.cyrevik.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyrevik.app.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class SingleImageActivity extends Activity {

    /**
     * Pool from Fresco's executor supplier built with two threads and shared by all instances; the
     * bitmap callback and the file write run on it.
     */
    private static final Executor SAVE_EXECUTOR = new DefaultExecutorSupplier(2).forLocalStorageRead();

    private PhotoDraweeView photoView;
    private String imageUrl;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        context = this;
        imageUrl = getIntent().getStringExtra("url");
        photoView = (PhotoDraweeView) findViewById(R.id.photo_drawee_view);
        photoView.setPhotoUri(Uri.parse(imageUrl));
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void showSaveDialog() {
        String[] items = {"保存图片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is built for either choice but used only for item 0, save. Item 1,
                // cancel, only dismisses the dialog.
                String fileName = buildFileName() + ".png";
                switch (which) {
                    case 0:
                        saveImage(fileName);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void saveImage(final String fileName) {
        Executor executor = SAVE_EXECUTOR;
        // fetchDecodedImage yields the decoded image, which BaseBitmapDataSubscriber hands over as
        // a Bitmap.
        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imageUrl));
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The bitmap is only valid inside this callback, so it is written here
                // synchronously rather than passed on.
                final File file = new File("/sdcard/shopapp/" + fileName);
                try {
                    if (!file.exists()) {
                        // Creates the shopapp folder on the first save. An existing file with the
                        // same name is opened and written over.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    // PNG is lossless, so the quality value 100 has no effect. compress returns
                    // false if the bitmap could not be written.
                    final boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    // Toasts and the broadcast run on the main thread, because this callback runs
                    // on SAVE_EXECUTOR.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (compress) {
                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                                // Asks the media scanner to index the new file so it appears in
                                // gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(file));
                                sendBroadcast(intent);
                            } else {
                                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    // Any failure while creating or writing the file is printed and reported with
                    // the same failure toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, executor);
    }

    /**
     * 以最近保存图片的时间来命名图片
     */
    @SuppressLint("SimpleDateFormat")
    private String buildFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Month, day, 24-hour time and milliseconds. SS prints at least two digits, so 7 ms gives
        // 07 and 123 ms gives 123, which makes the names 12 or 13 characters long.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        return dateFormat.format(date);
    }
}
