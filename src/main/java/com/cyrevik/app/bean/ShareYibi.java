/*
 * Holds two string values, each read and written through a plain getter and setter. Both start
 * null, and nothing parses or checks them.
 */
package com.cyrevik.app.bean;

public class ShareYibi {

    private String read_yibinum;
    private String shareinfo_yibinum;

    public String getRead_yibinum() {
        return read_yibinum;
    }

    public void setRead_yibinum(String read_yibinum) {
        this.read_yibinum = read_yibinum;
    }

    public String getShareinfo_yibinum() {
        return shareinfo_yibinum;
    }

    public void setShareinfo_yibinum(String shareinfo_yibinum) {
        this.shareinfo_yibinum = shareinfo_yibinum;
    }
}
