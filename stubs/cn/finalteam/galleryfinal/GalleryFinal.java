// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), not served by Maven Central.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Picks photos through the system: the gallery (ACTION_PICK) or the camera (ACTION_IMAGE_CAPTURE),
 * started from GalleryPickActivity, which hands the resulting files to the callback.
 */
public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /** The request being served by GalleryPickActivity. */
    static final class Request {
        final int requestCode;
        final int maxSize;
        final boolean camera;
        final boolean offerCamera;
        final OnHanlderResultCallback callback;

        Request(int requestCode, int maxSize, boolean camera, boolean offerCamera, OnHanlderResultCallback callback) {
            this.requestCode = requestCode;
            this.maxSize = maxSize;
            this.camera = camera;
            this.offerCamera = offerCamera;
            this.callback = callback;
        }
    }

    static Request pending;

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(new Request(requestCode, 1, false, config != null && config.enableCamera, callback));
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        int max = config != null ? config.mutiSelectMaxSize : 9;
        if (max <= 0) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "最多只能选择" + Math.max(max, 0) + "张图片");
            }
            return;
        }
        open(new Request(requestCode, max, false, config != null && config.enableCamera, callback));
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(new Request(requestCode, 1, true, false, callback));
    }

    private static void open(Request request) {
        Context context = currentApplication();
        if (context == null) {
            if (request.callback != null) {
                request.callback.onHanlderFailure(request.requestCode, "无法打开相册");
            }
            return;
        }
        pending = request;
        context.startActivity(new Intent(context, GalleryPickActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The app's Application: the calls carry no Context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
