/*
 * Helper holder for list adapters that work with convertView. getInstance either reuses the holder
 * tagged on a recycled view or inflates a fresh layout and tags it with the new holder. getView
 * caches lookups by id, and the put and load methods set content only when the found view has the
 * matching type. They return this so that calls can be chained. Setting state to DELETE makes
 * getInstance inflate a new view instead of reusing that one.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class LouHolder {

    private View convertView;
    private SparseArray<View> viewCache = new SparseArray<View>();
    /**
     * Null by default. Only DELETE prevents reuse, so null or NORMAL lets getInstance return the
     * tagged holder.
     */
    protected MARK state;

    protected enum MARK {NORMAL, DELETE}

    private LouHolder(Context context, int res) {
        convertView = LayoutInflater.from(context).inflate(res, null);
        convertView.setTag(this);
    }

    public static LouHolder getInstance(Context context, int res, View convertView) {

        boolean mark;
        if (convertView == null) {
            mark = true;
        } else {
            // A non-null convertView must carry a LouHolder tag; a missing tag or a tag of another
            // type makes this throw. When the holder is reused, res is ignored, so the reused
            // layout is whatever that holder first inflated.
            mark = (((LouHolder) convertView.getTag()).state == MARK.DELETE) ?
                    true : false;
        }
        return mark ? new LouHolder(context, res) : (LouHolder) convertView.getTag();
    }


    public View getConvertView() {
        return convertView;
    }

    public <T extends View> T getView(int id) {
        View view = viewCache.get(id);
        // A null lookup result is stored too, but reads back as null, so an id that is missing
        // from the layout is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }


    /**
     * The url is parsed with Uri.parse. If the id is not a SimpleDraweeView, the call does nothing
     * and still returns this.
     */
    public LouHolder loadImg(int id, String url) {
        View view = getView(id);
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView iv = (SimpleDraweeView) view;
            iv.setImageURI(Uri.parse(url));
        }
        return this;
    }

    public LouHolder putImg(int id, int res) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageResource(res);
        }
        return this;
    }

    public LouHolder putImg(int id, Bitmap bitmap) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageBitmap(bitmap);
        }
        return this;
    }

    public LouHolder putImg(int id, Drawable drawable) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Here the int is a string resource id, passed to setText(int). It is not a number to display.
     */
    public LouHolder putText(int id, int res) {
        View view = getView(id);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(res);
        }
        return this;
    }

    public LouHolder putText(int id, String text) {
        View view = getView(id);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(text);
        }
        return this;
    }


}
