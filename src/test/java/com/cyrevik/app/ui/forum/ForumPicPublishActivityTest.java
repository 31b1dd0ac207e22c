package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import backend.Backend;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.facebook.drawee.view.SimpleDraweeView;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import jp.wasabeef.richeditor.RichEditor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Pick photos in the 发图片 flow and publish them as a picture post. */
@RunWith(RobolectricTestRunner.class)
public class ForumPicPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The member 张三 (Publishing.signIn, who is in 北京市; his profile says 杭州), the place names and another member's post. */
    private static Backend data() throws Exception {
        return Screens.backend("{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"张三\", \"member_avatar\": \"\", \"city\": \"杭州\"}],"
                + " \"areas\": [{\"name\": \"北京市\", \"code\": \"11\", \"sub\": [{\"name\": \"北京市\", \"code\": \"1101\"}]}],"
                + " \"dynamics\": [{\"id\": 1, \"uid\": 2, \"member_nickname\": \"阿花\", \"member_avatar\": \"\", \"type\": \"0\", \"dynamic_type\": \"1\","
                + " \"channel\": \"region\", \"area_id\": \"110105\", \"dynamic_content\": {\"share_text\": \"朝阳公园的银杏\"}}]}");
    }

    /** Two photos with a title and no text; the form shows them, the post keeps them as its picture list and the region feed shows it beside another member's post,
     * with the city the member is in. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void pickedPhotosArePublishedAsAPicturePost() throws Exception {
        backend = data();
        Publishing.signIn();
        File[] photos = {Publishing.photo("reed1.jpg"), Publishing.photo("reed2.jpg")};
        for (File photo : photos) {
            new File("/sdcard/sampleapp/" + photo.getName()).delete(); // the copies the screen makes, not ones an earlier run left
        }
        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvPicType).performClick();
        Publishing.pickInGallery(photos);
        Intent pics = next(ForumPicPublishActivity.class);
        assertEquals(Uri.fromFile(photos[0]), pics.getParcelableArrayListExtra("imageList").get(0));

        Activity screen = Robolectric.buildActivity(ForumPicPublishActivity.class, pics).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        assertTrue(grid.isShown()); // the two photos show in the form
        assertEquals(2, grid.getChildCount());
        ((EditText) screen.findViewById(R.id.etTitle)).setText("芦花两张");
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(1);
        assertEquals("2", post.getString("dynamic_type"));
        JSONArray pictures = post.getJSONArray("image_content");
        assertTrue(pictures.toString(), pictures.size() == 2 && pictures.getString(0).endsWith("/reed1.jpg") && pictures.getString(1).endsWith("/reed2.jpg"));

        ForumListFragment feed = ForumListFragment.newInstance("region");
        feed.setUserVisibleHint(true); // as the forum tab's pager shows the page
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        Screens.idleUntil("the picture post and the other post in the region feed",
                () -> Screens.texts(main).contains("芦花两张") && Screens.texts(main).contains("朝阳公园的银杏"));
        assertTrue(Screens.texts(main), Screens.texts(main).contains("芦花两张 | 刚刚 | 0 | 张三 | 北京市"));
    }

    /** The picture a new picture post's row in the region feed loads is the one uploaded, served by the stand-in. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void theFeedLoadsANewPicturePostsPictureFromWhereItIsServed() throws Exception {
        backend = data();
        Publishing.signIn();
        File photo = Publishing.photo("reed1.jpg");
        new File("/sdcard/sampleapp/reed1.jpg").delete();
        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvPicType).performClick();
        Publishing.pickInGallery(photo);
        Activity screen = Robolectric.buildActivity(ForumPicPublishActivity.class, next(ForumPicPublishActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.etTitle)).setText("芦花一张");
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        ForumListFragment feed = ForumListFragment.newInstance("region");
        feed.setUserVisibleHint(true);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        Screens.idleUntil("the picture post in the region feed", () -> Screens.texts(main).contains("芦花一张"));
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        View row = rows.getChildAt(0);
        assertTrue(Screens.texts(row), Screens.texts(row).contains("芦花一张"));
        String loaded = String.valueOf(((SimpleDraweeView) row.findViewById(R.id.ivRightImg)).getController());
        String address = backend.data().getJSONArray("dynamics").getJSONObject(1).getJSONArray("image_content").getString(0);
        assertTrue(loaded, loaded.contains(address));
        byte[] served = new URL(address).openStream().readAllBytes();
        assertTrue("the picture served", served.length > 2 && (served[0] & 0xff) == 0xFF && (served[1] & 0xff) == 0xD8);
    }

    /** Text written in the text panel and then deleted there is not posted. */
    @Test
    public void deletedTextIsNotPosted() throws Exception {
        backend = data();
        Publishing.signIn();
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(Publishing.photo("reed1.jpg")));
        Activity screen = Robolectric.buildActivity(ForumPicPublishActivity.class,
                new Intent().putParcelableArrayListExtra("imageList", images)).setup().get();
        screen.findViewById(R.id.btnAddText).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ForumTextEditActivity.class, edit.intent).setup().get();
        ((RichEditor) editor.findViewById(R.id.etInput)).setHtml("写错了");
        Publishing.pause();
        editor.findViewById(R.id.btnComplete).performClick();
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        screen.findViewById(R.id.ivDelete).performClick();
        ((EditText) screen.findViewById(R.id.etTitle)).setText("芦花");
        Publishing.pause();
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.data().getJSONArray("dynamics").getJSONObject(1).get("text_content"));
    }
}
