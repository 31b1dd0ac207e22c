package com.cyrevik.app.comments;

import com.cyrevik.app.ui.forum.ForumWebActivity;

/**
 * The ride-hailing partners' H5 pages (曹操出行, 神州出行) that the express-car screens open with a
 * "url" and a "title": the same in-app partner page as ForumWebActivity.
 */
public class MyWebViewActivity extends ForumWebActivity {
}
