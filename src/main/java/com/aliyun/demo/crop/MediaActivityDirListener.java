/*
 * Reacts to a directory change in the media manager by retitling the picker and handing the new
 * directory to the list presenter.
 */
package com.aliyun.demo.crop;

import com.aliyun.demo.crop.media.MediaDirectory;
import com.aliyun.demo.crop.media.MediaManager;

class MediaActivityDirListener implements MediaManager.MediaDirChangeListener {
    final MediaActivity activity;

    MediaActivityDirListener(MediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaDirChanged() {
        MediaDirectory currentDir = activity.mediaManager.getCurrentDir();
        // For this pseudo directory the localized string is shown instead of the directory's name.
        if (currentDir.id == -1) {//所有媒体
            activity.titleView.setText(activity.getString(
                    R.string.aliyun_gallery_all_media));
        } else {
            activity.titleView.setText(currentDir.name);
        }
        // The presenter is updated after the title, with the same directory the manager reports as
        // current.
        activity.mediaListPresenter.changeMediaDir(currentDir);
    }
}
