/*
 * Holds id, pid, member_id and info_type numbers together with four text fields (cai_users, cais,
 * zan_users and zans), each read and written through a plain getter and setter; the class is
 * Serializable.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;

public class Detarm implements Serializable{
    /**
     * The four text fields are stored exactly as given, so any structure inside them has to be
     * parsed by the caller.
     */
    private String cai_users;
    private String cais;
    /**
     * The numeric fields are primitive ints, so each reads 0 on a record where it was never set.
     */
    private int id;//ID
    private int info_type;//类型1文章2版块3评论
    private int member_id;
    private int pid;
    private String zan_users;
    private String zans;

    public String getCai_users() {
        return cai_users;
    }

    public String getCais() {
        return cais;
    }

    public int getId() {
        return id;
    }

    public int getInfo_type() {
        return info_type;
    }

    public int getMember_id() {
        return member_id;
    }

    public int getPid() {
        return pid;
    }

    public String getZan_users() {
        return zan_users;
    }

    public String getZans() {
        return zans;
    }

    public void setCai_users(String cai_users) {
        this.cai_users = cai_users;
    }

    public void setCais(String cais) {
        this.cais = cais;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo_type(int info_type) {
        this.info_type = info_type;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setZan_users(String zan_users) {
        this.zan_users = zan_users;
    }

    public void setZans(String zans) {
        this.zans = zans;
    }
}
