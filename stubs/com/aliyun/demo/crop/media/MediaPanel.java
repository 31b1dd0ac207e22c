// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/** The title bar: a tap lists the media folders, and choosing one switches the gallery to it. */
public class MediaPanel {
    public MediaPanel(final Context context, View topPanel, MediaTaskManager taskManager, final MediaManager manager) {
        topPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<MediaDirectory> dirs = manager.getDirs();
                String[] names = new String[dirs.size() + 1];
                names[0] = context.getString(com.aliyun.demo.crop.R.string.aliyun_gallery_all_media);
                for (int i = 0; i < dirs.size(); i++) {
                    names[i + 1] = dirs.get(i).name;
                }
                new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.setCurrentDir(which == 0 ? new MediaDirectory(-1, null) : dirs.get(which - 1));
                    }
                }).show();
            }
        });
    }
}
