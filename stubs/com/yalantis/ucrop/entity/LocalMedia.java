// Stand-in for PictureSelector 1.x's LocalMedia (com.yalantis.ucrop.entity), not served by Maven Central.
package com.yalantis.ucrop.entity;

import java.io.Serializable;

/** A picked local media file: its path and, for a video, its duration in ms. */
public class LocalMedia implements Serializable {
    private String path;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
