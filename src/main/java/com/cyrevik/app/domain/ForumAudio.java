/*
 * Describes one audio entry (title, duration, size, file path, plus checked and playing flags) as
 * a node in the adapter library's expandable multi-type lists. itemType picks the row layout, and
 * setExpanded writes the base class's expansion state directly.
 */
package com.cyrevik.app.domain;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class ForumAudio extends AbstractExpandableItem<ForumAudio> implements MultiItemEntity, Serializable {
    public static final int TYPE_NONE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_CHILD = 3;
    public int ID;
    public int itemType;
    public String title;
    public int duration;
    public int size;
    public String filePath;
    /**
     * The boxed Booleans start as false, but after setChecked(null) or setPlaying(null) an if test
     * on the getter throws a NullPointerException when the value is unboxed.
     */
    public Boolean isChecked = false;
    public Boolean isPlaying = false;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public void setExpanded(boolean expandable) {
        // Assigns the inherited mExpandable field, which the base class's isExpanded reads.
        mExpandable = expandable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public Boolean getPlaying() {
        return isPlaying;
    }

    public void setPlaying(Boolean playing) {
        isPlaying = playing;
    }

    @Override
    public int getLevel() {
        // Returns 1 for every instance whatever its itemType, so TYPE_GROUP and TYPE_CHILD rows
        // report the same depth to the adapter.
        return 1;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }
}
