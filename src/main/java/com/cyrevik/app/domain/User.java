package com.cyrevik.app.domain;

import java.io.Serializable;

/**
 * A forum member: id, name and avatar. Stored in the USER table by UserDao, keyed by userId, and
 * kept inside a Forum comment as the user replied to, so it is Serializable.
 */
public class User implements Serializable {
    private long userId;
    private String username;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
