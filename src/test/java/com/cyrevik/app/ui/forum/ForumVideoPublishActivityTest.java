package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.cyrevik.app.domain.Forum;
import com.yalantis.ucrop.entity.LocalMedia;
import jp.wasabeef.richeditor.RichEditor;
import backend.Backend;
import android.support.v4.app.FragmentActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A cropped video gets a cover frame, is uploaded to VOD and published as a video post. */
@RunWith(RobolectricTestRunner.class)
public class ForumVideoPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The user crops a video, takes its first frame as the cover and publishes it with the title. */
    private static void publish(String title) throws Exception {
        Publishing.signIn();
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        // what the media framework reads from the clip: 10 s long, a frame at the cover and strip positions
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (long us = 0; us <= 10000000L; us += 2000000L) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), us, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }

        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvVideoType).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 4001)
                .putExtra("crop_path", video.getPath()).putExtra("duration", 10000L));
        Activity cover = Robolectric.buildActivity(ForumViewPagerActivity.class, next(ForumViewPagerActivity.class)).setup().get();
        cover.findViewById(R.id.tvOk).performClick();

        Activity screen = Robolectric.buildActivity(ForumVideoPublishActivity.class, next(ForumVideoPublishActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.etTitle)).setText(title);
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void aCroppedVideoIsUploadedAndPublished() throws Exception {
        backend = Screens.backend("{\"dynamics\": [], \"ali_videos\": []}");
        publish("出游");

        JSONObject upload = backend.data().getJSONArray("ali_videos").getJSONObject(0);
        assertEquals("trip.mp4", upload.getString("video_title"));
        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("出游", post.getString("title"));
        assertEquals("4", post.getString("dynamic_type"));
        assertEquals(upload.getString("PlayURL"), post.getString("video_content"));
        assertTrue(post.getString("video_thumb"), post.getString("video_thumb").matches(java.util.regex.Pattern.quote(backend.url()) + "/files/\\d+/big_.+"));
    }

    /** A new video post is listed in the 视频 tab, with the city it was sent from; its page, opened there, plays it with no music strip. */
    @Test
    public void newVideoPostIsInTheVideoTabWithItsCity() throws Exception {
        backend = Screens.backend("{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"张三\","
                + " \"member_avatar\": \"\"}], \"areas\": [{\"name\": \"北京市\", \"code\": \"11\", \"sub\": [{\"name\": \"北京市\", \"code\": \"1101\"}]}],"
                + " \"dynamics\": [], \"ali_videos\": []}");
        publish("出游");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the 视频 page as the 互动 tab's pager adds and shows it
        ForumListFragment videos = ForumListFragment.newInstance("video");
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        videos.setUserVisibleHint(true);
        Screens.idleUntil("the video post", () -> Screens.texts(main).contains("出游"));
        assertTrue(Screens.texts(main), Screens.texts(main).contains("北京市"));

        // the VOD service plays the upload only at its play address; the post was sent with no text
        String played = backend.data().getJSONArray("ali_videos").getJSONObject(0).getString("PlayURL");
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(played)) ? new ShadowMediaPlayer.MediaInfo(10000, 0) : null);
        videos.recyclerView.getChildAt(0).performClick();
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        View player = detail.findViewById(R.id.acodePlayerView);
        Screens.idleUntil("the video playing", () -> player.getVisibility() == View.VISIBLE && !Screens.texts(player).contains("重新加载"));
        assertEquals(View.GONE, detail.findViewById(R.id.reLayout).getVisibility());
    }

    /** Each upload is sent to an address of its own, so a second video does not replace the first. */
    @Test
    public void eachUploadGetsItsOwnAddress() throws Exception {
        backend = Screens.backend("{\"dynamics\": [], \"ali_videos\": []}");
        publish("出游");
        publish("海边");
        JSONArray uploads = backend.data().getJSONArray("ali_videos");
        assertEquals(2, uploads.size());
        assertNotEquals(fileName(uploads.getJSONObject(0)), fileName(uploads.getJSONObject(1)));
    }

    /** The file an upload address (Base64 of the VOD service's JSON) names. */
    private static String fileName(JSONObject upload) {
        return JSON.parseObject(new String(Base64.getDecoder().decode(upload.getString("UploadAddress")), UTF_8)).getString("FileName");
    }

    /** The user writes the text in the editor the screen opens, and it is handed back. */
    private static void write(Activity screen, int button, String html) throws Exception {
        Publishing.pause();
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ForumTextEditActivity.class, edit.intent).setup().get();
        ((RichEditor) editor.findViewById(R.id.etInput)).setHtml(html);
        Publishing.pause();
        editor.findViewById(R.id.btnComplete).performClick();
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void editingThePostTextKeepsTheEdit() throws Exception {
        Publishing.signIn();
        Forum article = new Forum();
        LocalMedia media = new LocalMedia();
        media.setPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.mp4").getPath());
        article.setLocalMedia(media);
        article.setImageUrl(Publishing.photo("cover.jpg").getPath());
        Activity screen = Robolectric.buildActivity(ForumVideoPublishActivity.class,
                new Intent().putExtra("article", article)).setup().get();
        TextView text = (TextView) screen.findViewById(R.id.tvContent);
        write(screen, R.id.btnAddText, "海边");
        assertEquals("海边", text.getText().toString());
        write(screen, R.id.tvContent, "海边日落");
        assertEquals("海边日落", text.getText().toString());
    }

    /** Text written for a video post and then deleted there is not posted. */
    @Test
    public void deletedTextIsNotPosted() throws Exception {
        backend = Screens.backend("{\"dynamics\": [], \"ali_videos\": []}");
        Publishing.signIn();
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        Forum article = new Forum();
        LocalMedia media = new LocalMedia();
        media.setPath(video.getPath());
        article.setLocalMedia(media);
        article.setImageUrl(Publishing.photo("cover.jpg").getPath());
        Activity screen = Robolectric.buildActivity(ForumVideoPublishActivity.class,
                new Intent().putExtra("article", article)).setup().get();
        write(screen, R.id.btnAddText, "写错了");
        screen.findViewById(R.id.ivDelete).performClick();
        ((EditText) screen.findViewById(R.id.etTitle)).setText("出游");
        Publishing.pause();
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertFalse(post.toString(), post.toString().contains("写错了"));
    }
}
