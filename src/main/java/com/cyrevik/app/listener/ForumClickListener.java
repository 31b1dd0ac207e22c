/*
 * Callback with no arguments, fired for a forum click.
 */
package com.cyrevik.app.listener;

public interface ForumClickListener {
    void onForumClick();
}
