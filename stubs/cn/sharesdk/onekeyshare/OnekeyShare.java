// Stand-in for ShareSDK (Mob): not served by Maven Central, and the real one signs in and shares through the vendors' servers and apps.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/** The one-tap share panel: show() keeps the request in ShareSDK.shares (no platform chosen). */
public class OnekeyShare {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void setTitle(String title) {
        values.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        values.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        values.put("text", text);
    }

    public void setUrl(String url) {
        values.put("url", url);
    }

    public void setImageUrl(String imageUrl) {
        values.put("imageUrl", imageUrl);
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        values.put("customerLogoLabel", label);
    }

    public void show(Context context) {
        ShareSDK.shares.add(new HashMap<String, Object>(values));
    }
}
