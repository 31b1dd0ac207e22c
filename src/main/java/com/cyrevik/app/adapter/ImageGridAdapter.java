/*
 * Shows a grid of image URI strings, with one SimpleDraweeView per cell inflated from
 * item_gridview_infoimg. getView parses each string with Uri.parse and hands it to Fresco without
 * resize options. reSize is a separate helper that rebinds a given view with a request decoded at
 * about 100 by 100 pixels.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyrevik.app.R;
import com.cyrevik.app.ui.user.FileStorage;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * The constructor builds this with a fixed external-storage directory.
     */
    private FileStorage fileCache;
    private List<String> imageUris = new ArrayList<>();

    public ImageGridAdapter(Context context, List<String> uris) {
        this.context = context;
        // Kept by reference, so getCount reflects later changes the caller makes to this list.
        this.imageUris = uris;
        fileCache = new FileStorage(context, "/sdcard/example_app/");
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_infoimg, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String uri = imageUris.get(position);
        // The URI is set on every bind, because a recycled cell still holds the image of the
        // position it showed before.
        holder.image.setImageURI(Uri.parse(uri));

        return convertView;
    }
    
    /**
     * Builds a Fresco request resized to about 100 by 100 pixels. It passes the view's current
     * controller as the old one so Fresco can reuse it instead of building a new one.
     */
    public void reSize(SimpleDraweeView simpleDraweeView, Uri uri){
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(100, 100)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(simpleDraweeView.getController()).build();
        simpleDraweeView.setController(controller);
    }

    private static class ViewHolder {
        SimpleDraweeView image;
    }

}
