/*
 * Callback receiving the position of the picture to delete.
 */
package com.cyrevik.app.listener;

public interface PicDeleteListener {
    void onItemPicDelete(int position);
}
