// Stand-in for the Aliyun short-video SDK (com.aliyun.*): not served by Maven Central, and its recorder/cropper is native code.
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
