package com.cyrevik.app.domain;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One forum channel: the title shown on its tab and the code its list is loaded by. In the channel
 * editor the item type picks the row kind: 1 the "my channels" header, 2 the recommended header,
 * 3 a chosen channel, 4 a channel not chosen. Lists of channels go into a Bundle, so Serializable.
 */
public class Channel implements MultiItemEntity, Serializable {
    public String Title;
    public String TitleCode;
    private int itemType;

    public Channel(String title, String titleCode) {
        this.Title = title;
        this.TitleCode = titleCode;
    }

    public Channel(int itemType, String title, String titleCode) {
        this(title, titleCode);
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
