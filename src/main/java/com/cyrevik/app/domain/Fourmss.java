/*
 * Holds an int id plus text fields for pid, info_member_id and the cai and zan values, each with a
 * direct getter and setter and no logic; the class is Serializable.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;

public class Fourmss implements Serializable{
    /**
     * The text fields are returned exactly as stored, so any structure inside them must be parsed
     * by the caller.
     */
    private String cai_users;
    private String cais;
    private int id;//ID
    private String info_member_id;//回复人id
    /**
     * A String here, unlike the int pid in Detarm, so matching the two needs a conversion.
     */
    private String pid;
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

    public String getInfo_member_id() {
        return info_member_id;
    }

    public String getPid() {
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

    public void setInfo_member_id(String info_member_id) {
        this.info_member_id = info_member_id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setZan_users(String zan_users) {
        this.zan_users = zan_users;
    }

    public void setZans(String zans) {
        this.zans = zans;
    }
}
