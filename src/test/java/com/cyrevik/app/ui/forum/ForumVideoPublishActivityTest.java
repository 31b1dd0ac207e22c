package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** FP4: a cropped video gets a cover frame, is uploaded to VOD and published as a video post. */
@RunWith(RobolectricTestRunner.class)
public class ForumVideoPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void aCroppedVideoIsUploadedAndPublished() throws Exception {
        backend = Screens.backend("{\"dynamics\": [], \"ali_videos\": []}");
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
        ((EditText) screen.findViewById(R.id.etTitle)).setText("出游");
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject upload = backend.data().getJSONArray("ali_videos").getJSONObject(0);
        assertEquals("trip.mp4", upload.getString("video_title"));
        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("出游", post.getString("title"));
        assertEquals("4", post.getString("dynamic_type"));
        assertEquals(upload.getString("VideoId"), post.getString("video_content"));
        assertTrue(post.getString("video_thumb").startsWith("big_"));
    }
}
