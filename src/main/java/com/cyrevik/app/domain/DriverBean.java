/*
 * Carries one driver's avatar, contact details, plate number, score and id as Strings through
 * direct getters and setters, with no checks or conversions, and is Serializable so it can be
 * passed whole.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;

public class DriverBean implements Serializable {
    private String member_avatar;
    private String mobile;
    private String name;
    private String plates;
    /**
     * score and vintage are text, so sorting or averaging them needs a numeric parse, which fails
     * on null or non-numeric values.
     */
    private String score;
    /**
     * Kept as a String, unlike Forum's int userId, so comparing ids between the two needs a
     * conversion.
     */
    private String user_id;
    private String vintage;

    public String getMember_avatar() {
        return member_avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPlates() {
        return plates;
    }

    public String getScore() {
        return score;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getVintage() {
        return vintage;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }
}
