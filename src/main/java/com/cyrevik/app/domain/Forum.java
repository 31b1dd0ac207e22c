/*
 * Models one post or comment row for a list screen. It implements the adapter library's
 * MultiItemEntity, so getItemType returns itemType and a multi-type adapter can pick each row's
 * layout from the TEXT, IMAGE or VIDEO constants. Everything else is mutable state read and
 * written through direct getters and setters. That state covers body text and media links, author
 * data, counters, per-viewer flags such as like, unlike, follow and collect, and reply fields. No
 * method derives one field from another, so keeping related fields consistent is the caller's job.
 */
package com.cyrevik.app.domain;

import android.net.Uri;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.Serializable;
import java.util.List;

public class Forum implements MultiItemEntity, Serializable {

    /**
     * These are the only item types declared here, and nothing stops itemType from being set to
     * another number.
     */
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int VIDEO = 3;

    private int id;
    private String title;
    private String content;
    private String type;
    private int userId;
    private String userName;
    private String userAvatar;
    /**
     * A long, unlike the String timestamps in the other beans; this class fixes no unit for it.
     */
    private long time;
    private int visitCount;
    /**
     * likesCount is a String while visitCount and commentsCount are ints, so changing the like
     * count locally means parsing and reformatting it.
     */
    private String likesCount;
    private int commentsCount;
    /**
     * The per-viewer flags default to false. isLike and unLike are independent fields, so setting
     * one does not clear the other.
     */
    private boolean isLike = false;
    private boolean unLike = false;
    /**
     * Held by reference and null until set; no method here creates one.
     */
    private ShareContent shareBean;
    /**
     * selectePic holds android.net.Uri values while imageList holds Strings; both start null and
     * no method here links them.
     */
    private List<Uri> selectePic;
    private List<String> imageList;
    private LocalMedia localMedia;
    private boolean isFollow = false;

    /**
     * Both public and settable, so code may assign it directly. getItemType just returns it, and
     * it defaults to 0, which matches none of the constants above.
     */
    public int itemType; //分为三类  文字  图片 视频
    private String weixin_url;
    private String location;
    private String videoDurationStr;
    private String videoUrl;
    private String cateName;
    private String triped_content;
    private String detail_wechat_link;//微信分享链接
    private String audioUrl;
    private String detailUrl;
    private String music_name;
    private String imageUrl;
    private String area;
    private boolean isAreaShow = false;
    /**
     * Kept as a String, so compare it with equals rather than numerically.
     */
    private String articleGener;//文章类别:0-正常  1-活动   2-置顶  3-官方
    /**
     * These int counters are separate from likesCount, and nothing here keeps them in sync.
     */
    private int dynamic_unlikes;//踩评论人数
    private int dynamic_likes;//赞评论人数
    private String dynamic_type;//评论文章类型):1版块动态2视频动态3知道动态
    /**
     * Defaults to false and changes only through setHasReply; it is not derived from replyUser.
     */
    private boolean hasReply = false;
    private User replyUser;//回复人
    private int commentId;//评论id
    private int commentPid;//回复评论id
    private boolean isCollect = false;
    /**
     * Because the accessor pair is isCollect/setCollect, bean introspection sees a property named
     * collect, not isCollect. isLike, isFollow and isAreaShow drop the prefix the same way.
     */
    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentPid() {
        return commentPid;
    }

    public void setCommentPid(int commentPid) {
        this.commentPid = commentPid;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public boolean isHasReply() {
        return hasReply;
    }

    public void setHasReply(boolean hasReply) {

        this.hasReply = hasReply;
    }

    public int getDynamic_unlikes() {
        return dynamic_unlikes;
    }

    public void setDynamic_unlikes(int dynamic_unlikes) {
        this.dynamic_unlikes = dynamic_unlikes;
    }

    public int getDynamic_likes() {
        return dynamic_likes;
    }

    public void setDynamic_likes(int dynamic_likes) {
        this.dynamic_likes = dynamic_likes;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }

    public void setDynamic_type(String dynamic_type) {
        this.dynamic_type = dynamic_type;
    }

    public String getArticleGener() {
        return articleGener;
    }

    public void setArticleGener(String articleGener) {
        this.articleGener = articleGener;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isAreaShow() {
        return isAreaShow;
    }

    public void setAreaShow(boolean areaShow) {
        isAreaShow = areaShow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public ShareContent getShareBean() {
        return shareBean;
    }

    public void setShareBean(ShareContent shareBean) {
        this.shareBean = shareBean;
    }

    /**
     * Returns the stored list reference itself, so mutating it changes this post.
     */
    public List<Uri> getSelectePic() {
        return selectePic;
    }

    public void setSelectePic(List<Uri> selectePic) {
        this.selectePic = selectePic;
    }

    public String getWeixin_url() {
        return weixin_url;
    }

    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVideoDurationStr() {
        return videoDurationStr;
    }

    public void setVideoDurationStr(String videoDurationStr) {
        this.videoDurationStr = videoDurationStr;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getTriped_content() {
        return triped_content;
    }

    public void setTriped_content(String triped_content) {
        this.triped_content = triped_content;
    }

    public String getDetail_wechat_link() {
        return detail_wechat_link;
    }

    public void setDetail_wechat_link(String detail_wechat_link) {
        this.detail_wechat_link = detail_wechat_link;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public void setLocalMedia(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    /**
     * RecyclerView adapters read this when creating or rebinding a row, so a change to itemType
     * shows only after that row is refreshed.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Reads the unLike field: here the accessor adds the is prefix that the field lacks, the
     * reverse of the other flags.
     */
    public boolean isUnLike() {
        return unLike;
    }

    public void setUnLike(boolean unLike) {
        this.unLike = unLike;
    }
}
