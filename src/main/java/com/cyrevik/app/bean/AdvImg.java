/*
 * Pairs a Uri with a boxed Boolean; both start null, so unboxing getChange() before setChange has
 * run throws NullPointerException.
 */
package com.cyrevik.app.bean;

import android.net.Uri;

public class AdvImg {
    private Uri selist;
    private Boolean change;

    public Uri getSelist() {
        return selist;
    }

    public void setSelist(Uri selist) {
        this.selist = selist;
    }

    public Boolean getChange() {
        return change;
    }

    public void setChange(Boolean change) {
        this.change = change;
    }
}
