// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), not served by Maven Central.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Windowless step between GalleryFinal and the system picker or camera: starts it, turns what comes
 * back into files (a gallery path, or a copy / the camera's picture in the cache directory) and
 * reports them to the request's callback. A cancelled pick reports nothing.
 */
public class GalleryPickActivity extends Activity {
    private static final int PICK = 1;

    private GalleryFinal.Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = GalleryFinal.pending;
        if (request == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent intent;
        if (request.camera) {
            intent = camera;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.maxSize > 1);
            if (request.offerCamera) {
                intent = Intent.createChooser(intent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        try {
            startActivityForResult(intent, PICK);
        } catch (Exception e) {
            report(null, "无法打开相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            GalleryFinal.pending = null;
            finish();
            return;
        }
        List<PhotoInfo> photos = new ArrayList<>();
        try {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                if (photos.size() < request.maxSize && uri != null) {
                    photos.add(photo(path(uri)));
                }
            }
            Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
            if (photos.isEmpty() && thumbnail instanceof Bitmap) {
                File file = newCacheFile();
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                photos.add(photo(file.getAbsolutePath()));
            }
        } catch (Exception e) {
            report(null, "读取图片失败");
            return;
        }
        report(photos.isEmpty() ? null : photos, "未获取到图片");
    }

    private void report(List<PhotoInfo> photos, String error) {
        GalleryFinal.Request r = request;
        GalleryFinal.pending = null;
        finish();
        if (r.callback == null) {
            return;
        }
        if (photos != null) {
            r.callback.onHanlderSuccess(r.requestCode, photos);
        } else {
            r.callback.onHanlderFailure(r.requestCode, error);
        }
    }

    /** The file behind uri: a file: path, the media store's path, or else a copy in the cache directory. */
    private String path(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // not a media store uri: copied below
        }
        File file = newCacheFile();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private File newCacheFile() {
        File dir = new File(getCacheDir(), "galleryfinal");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + dir.list().length + ".jpg");
    }

    private static PhotoInfo photo(String path) {
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(path);
        return info;
    }
}
