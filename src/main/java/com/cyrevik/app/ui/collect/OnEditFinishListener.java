/*
 * Callback the collect fragment invokes after un-favoriting checked listings succeeds.
 */
package com.cyrevik.app.ui.collect;

/**
 * 编辑完成监听
 */
public interface OnEditFinishListener {
    public void onEditFinish();
}
