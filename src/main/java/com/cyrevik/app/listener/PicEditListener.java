/*
 * Callbacks for an image editing list: hiding the add view, adding items, deleting items, and
 * deleting whole pictures.
 */
package com.cyrevik.app.listener;

public interface PicEditListener {
    void onHideAddView(int mShowPosition);

    void onItemAdd(int position,int num);

    void onItemDelete(int position);

    //删除整个图片回调
    void onItemPicDelete(int position,int position1);
}
