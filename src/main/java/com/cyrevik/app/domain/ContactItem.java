/*
 * Mutable holder that pairs a contact's name and number strings with an Android Bitmap; the class
 * does not implement Serializable.
 */
package com.cyrevik.app.domain;

import android.graphics.Bitmap;

/**
 * 联系人类型描述
 */
public class ContactItem  {
    private String name ;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The setter keeps the caller's Bitmap reference, so recycling that bitmap elsewhere also
     * affects what getBitmap returns.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private String number ;
    private Bitmap bitmap ;


}
