package com.cyrevik.app.player.bean;

import java.util.ArrayList;

/**
 * What the video player plays and where it stands: the stream addresses (playerUrls, one per
 * quality named in lineNames, or a single url), the cover image, the title text (info), and the
 * progress the controller copies in (positions and duration in milliseconds, their formatted
 * texts, the buffered percentage and the upload progress of a video being published).
 */
public class PlayerBean {
    private int bufferedPercentage;
    private long currentPosition;
    private String currentTime;
    private long duration;
    private String endTime;
    private String imgUrl;
    private String info;
    private ArrayList<String> lineNames;
    private ArrayList<String> playerUrls;
    private int uploadProgress;
    private String url;

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInfo() {
        return info;
    }

    public ArrayList<String> getLineNames() {
        return lineNames;
    }

    public ArrayList<String> getPlayerUrls() {
        return playerUrls;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public String getUrl() {
        return url;
    }

    public void setBufferedPercentage(int bufferedPercentage) {
        this.bufferedPercentage = bufferedPercentage;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLineNames(ArrayList<String> lineNames) {
        this.lineNames = lineNames;
    }

    public void setPlayerUrls(ArrayList<String> playerUrls) {
        this.playerUrls = playerUrls;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
