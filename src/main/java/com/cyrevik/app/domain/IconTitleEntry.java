/*
 * Mutable holder for two parallel sets of title, icon and time strings, one plain and one with the
 * suffix 2. The four-argument constructor fills both times and both titles but leaves icon and
 * icon2 null, so icons must be set afterwards through their setters.
 */
package com.cyrevik.app.domain;

public class IconTitleEntry {
    private String title ;
    private String icon ;
    private String title2 ;
    private String icon2;
    private String time;
    private String time2;

    public IconTitleEntry() {
    }

    /**
     * Arguments come in the order time, title, time2, title2, which differs from the field
     * declaration order; swapping two of them stores text in the wrong field with no error.
     */
    public IconTitleEntry(String time, String title, String time2, String title2) {
        this.time = time;
        this.title = title;
        this.time2 = time2;
        this.title2 = title2;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon2() {
        return icon2;
    }

    public String getTime() {
        return time;
    }

    public String getTime2() {
        return time2;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setIcon(String icon1) {
        this.icon = icon1;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }
}
