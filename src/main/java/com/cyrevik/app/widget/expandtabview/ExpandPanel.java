package com.cyrevik.app.widget.expandtabview;

/**
 * 菜单面板
 */
public interface ExpandPanel {
    /**
     * 显示菜单面板
     */
    public void show();

    /**
     * 隐藏菜单面板
     */
    public void hide();
}
