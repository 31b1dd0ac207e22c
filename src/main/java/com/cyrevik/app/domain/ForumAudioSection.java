/*
 * Top-level group row for an expandable list built on BaseRecyclerViewAdapterHelper.
 * AbstractExpandableItem holds its ForumAudio children, every instance reports item type 2 and
 * level 0, and it also stores a title and a childCount.
 */
package com.cyrevik.app.domain;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 音频二级菜单
 */
public class ForumAudioSection extends AbstractExpandableItem<ForumAudio> implements MultiItemEntity {
    public String title;
    /**
     * childCount is set on its own and is not derived from the inherited sub-item list; nothing
     * here keeps the two in step.
     */
    public int childCount;

    public int getChildCount() {
        return childCount;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
