package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** FP3: pick photos in the 发图片 flow and publish them as a picture post. */
@RunWith(RobolectricTestRunner.class)
public class ForumPicPublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void pickedPhotosArePublishedAsAPicturePost() throws Exception {
        backend = Screens.backend("{\"dynamics\": []}");
        Publishing.signIn();
        File photo = Publishing.photo("hill.jpg");
        new File("/sdcard/sampleapp/hill.jpg").delete(); // the copy the screen makes, not one an earlier run left
        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvPicType).performClick();
        Publishing.pickInGallery(photo);
        Intent pics = next(ForumPicPublishActivity.class);
        assertEquals(Uri.fromFile(photo), pics.getParcelableArrayListExtra("imageList").get(0));

        Activity screen = Robolectric.buildActivity(ForumPicPublishActivity.class, pics).setup().get();
        ((EditText) screen.findViewById(R.id.etTitle)).setText("山顶");
        screen.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("山顶", post.getString("title"));
        assertEquals("2", post.getString("dynamic_type"));
        assertEquals("hill.jpg", post.getString("image_content[0]"));
    }
}
