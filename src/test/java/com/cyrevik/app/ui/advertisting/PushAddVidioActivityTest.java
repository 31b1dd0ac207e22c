package com.cyrevik.app.ui.advertisting;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.general.GeneralNewPublishActivity;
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

/** A video from the album is uploaded and attached, with its play URL and cover, to a classified. */
@RunWith(RobolectricTestRunner.class)
public class PushAddVidioActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The device's media store, holding one video file. */
    public static class MediaStoreWithOneVideo extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anAlbumVideoIsUploadedAndAttachedToAClassified() throws Exception {
        backend = Screens.backend("{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\"}], \"generals\": [], \"ali_videos\": [{\"VideoId\": 1, \"PlayURL\": \"http://video.example/sv/upload/1.mp4\"}], \"prices\": [{\"category_id\": \"896\", \"price\": \"0\"}]}");
        Publishing.signIn();
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.mp4");
        Files.write(video.toPath(), new byte[4096]);
        MediaStoreWithOneVideo.path = video.getPath();
        Robolectric.setupContentProvider(MediaStoreWithOneVideo.class, MediaStore.AUTHORITY);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        Intent tile = new Intent().putExtra("flag", 1).putExtra("class_id", "896").putExtra("tag", "售卖求购")
                .putExtra("typeName", "售卖");
        Activity form = Robolectric.buildActivity(GeneralNewPublishActivity.class, tile).setup().get();
        form.findViewById(R.id.iv_vedio_img).performClick();
        ShadowActivity.IntentForResult addVideo = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PushAddVidioActivity.class.getName(), addVideo.intent.getComponent().getClassName());

        Activity recorder = Robolectric.buildActivity(PushAddVidioActivity.class, addVideo.intent).setup().get();
        recorder.findViewById(R.id.tv_xiangce).performClick();
        ShadowActivity.IntentForResult album = shadowOf(recorder).getNextStartedActivityForResult();
        shadowOf(recorder).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        Screens.idleUntil("the video to be uploaded", recorder::isFinishing);

        Intent attached = shadowOf(recorder).getResultIntent();
        assertEquals(2, shadowOf(recorder).getResultCode());
        Forum article = (Forum) attached.getSerializableExtra("article");
        JSONObject upload = backend.data().getJSONArray("ali_videos").getJSONObject(1);
        assertEquals(upload.getString("VideoId"), article.getVideoUrl());
        assertEquals("http://video.example/sv/upload/" + upload.getString("VideoId") + ".mp4", article.getWeixin_url());
        assertTrue(new File(article.getImageUrl()).exists());

        shadowOf(form).receiveResult(addVideo.intent, 2, attached);
        ((EditText) form.findViewById(R.id.et_content)).setText("转让九成新冰箱，有视频");
        form.findViewById(R.id.re_region).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, 0, new Intent().putExtra("id1", "11").putExtra("id2", "1101")
                .putExtra("id3", "110105").putExtra("Provincename", "北京").putExtra("CityName", "北京市")
                .putExtra("DistrictName", "朝阳区"));
        form.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the classified to be published", form::isFinishing);

        JSONObject posted = backend.data().getJSONArray("generals").getJSONObject(0);
        assertEquals(upload.getString("VideoId"), posted.getString("video_content"));
        assertTrue(posted.getString("video_thumb").startsWith("big_"));
        next(GeneralDetailActivity2.class);
    }
}
