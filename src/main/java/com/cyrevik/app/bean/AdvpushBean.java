package com.cyrevik.app.bean;

/**
 * An advert being edited for publishing again: the fields of PushBean plus the name of the
 * advert's class and the video address as first uploaded.
 */
public class AdvpushBean extends PushBean {
    private String adver_class_name;
    private String orgin_video_content;

    public String getAdver_class_name() {
        return adver_class_name;
    }

    public String getOrgin_video_content() {
        return orgin_video_content;
    }

    public void setAdver_class_name(String adver_class_name) {
        this.adver_class_name = adver_class_name;
    }

    public void setOrgin_video_content(String orgin_video_content) {
        this.orgin_video_content = orgin_video_content;
    }
}
