package com.cyrevik.app.ui.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Background music, category and visibility are chosen for a post and go out with it (a share from my page names its category). */
@RunWith(RobolectricTestRunner.class)
public class ForumAudioListActivityTest {
    private static final String DATA = "{\"dynamics\": [], \"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"张三\", \"member_avatar\": \"\"}],"
            + " \"forum_music\": {\"music_list\": [{\"category_name\": \"轻音乐\", \"music_list\": ["
            + "   {\"id\": \"7\", \"music_name\": \"清晨\", \"music_value\": \"http://music.example/7.mp3\"}]}]},"
            + " \"forum_categories\": [{\"id\": \"3\", \"category_name\": \"户外\"}]}";
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        ShadowAudioRecord.clearSource();
    }

    /** The user's choice in the screen started for a result, handed back to the post screen. */
    private static Activity choose(Activity post, int button, Class<? extends Activity> chooser) throws Exception {
        Publishing.pause();
        post.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(chooser.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(chooser, started.intent).setup().get();
    }

    private static void handBack(Activity post, Activity chooser) {
        Intent result = shadowOf(chooser).getResultIntent();
        shadowOf(post).receiveResult(result, shadowOf(chooser).getResultCode(), result);
    }

    /** The post opened from my area's feed, as the 互动 tab shows it, once its music strip plays (only from that address). */
    private static ForumDetailActivity2 playedFromTheFeed(String address) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(address)) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        ForumListFragment feed = ForumListFragment.newInstance("region");
        feed.setUserVisibleHint(true);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        Screens.idleUntil("the post in the feed", () -> Screens.texts(main).contains("早安"));
        feed.recyclerView.getChildAt(0).performClick();
        ForumDetailActivity2 detail = Robolectric.buildActivity(ForumDetailActivity2.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Screens.idleUntil("the music playing", () -> detail.findViewById(R.id.reLayout).getVisibility() == View.VISIBLE
                && ((AnimationDrawable) detail.findViewById(R.id.ivAnim).getBackground()).isRunning());
        return detail;
    }

    @Test
    public void chosenMusicCategoryAndVisibilityGoOutWithThePost() throws Exception {
        backend = Screens.backend(DATA);
        Publishing.signIn();
        Activity post = Robolectric.buildActivity(ForumTextPublishActivity.class,
                new Intent().putExtra("content", "早安")).setup().get();

        Activity music = choose(post, R.id.btnAddAudio, ForumAudioListActivity.class);
        ExpandableListView list = (ExpandableListView) music.findViewById(R.id.expandableListView);
        Screens.idleUntil("the music list", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        list.performItemClick(list, list.getHeaderViewsCount() + 1, 0);
        Publishing.pause();
        music.findViewById(R.id.btnComplete).performClick();
        handBack(post, music);
        assertEquals("清晨", ((TextView) post.findViewById(R.id.btnAddAudio)).getText().toString());

        Activity types = choose(post, R.id.tvType, ForumTypeListActivity.class);
        ListView typeList = (ListView) types.findViewById(R.id.list);
        Screens.idleUntil("the categories", () -> typeList.getAdapter().getCount() == 1);
        typeList.getAdapter().getView(0, null, typeList).findViewById(R.id.tv_content).performClick();
        handBack(post, types);

        Activity visibility = choose(post, R.id.reVisicty, ForumTypeListActivity.class);
        ListView choices = (ListView) visibility.findViewById(R.id.list);
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.tv_content).performClick();
        handBack(post, visibility);

        Publishing.pause();
        post.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject published = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("3", published.getString("cate_id"));
        assertEquals("2", published.getString("show_type"));
        Intent myPage = Publishing.next(ForumProfileActivity.class);
        assertTrue(Screens.texts(playedFromTheFeed("http://music.example/7.mp3")).contains("清晨"));

        // shared from my page to 微信好友, the untitled post is titled with its category, sent with its own page; the share done
        Activity mine = Robolectric.buildActivity(ForumProfileActivity.class, myPage).setup().get();
        RecyclerView posts = mine.findViewById(R.id.recyclerView);
        Screens.idleUntil("my post on my page", () -> Screens.texts(mine).contains("1 | 张三") && Screens.answered());
        posts.measure(0, 0);
        posts.layout(0, 0, 480, 2000);
        View row = posts.getChildAt(1);
        assertTrue(Screens.texts(row), Screens.texts(row).contains("早安"));
        Map<String, Object> shared = Publishing.shareToWeChat(((FragmentActivity) mine).getSupportFragmentManager(),
                row.findViewById(R.id.btnShare));
        assertEquals("【互动天下-户外】记录美好生活，互动你我他", shared.get("title"));
        assertEquals("https://web.forum.example/v?id=" + published.getString("id") + "&smid=1001&agent_id=", shared.get("url"));
    }

    @Test
    public void aRecordedClipGoesOutWithThePostAsAFile() throws Exception {
        backend = Screens.backend(DATA);
        Publishing.signIn();
        Activity post = Robolectric.buildActivity(ForumTextPublishActivity.class,
                new Intent().putExtra("content", "早安")).setup().get();
        Activity audio = choose(post, R.id.btnAddAudio, ForumAudioListActivity.class);
        audio.findViewById(R.id.radio2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the microphone hears one second (44100 samples) and then nothing, so the clip is that second however fast the machine
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                int n = Math.max(0, Math.min(size, 44100 - heard.get()));
                Arrays.fill(samples, offset, offset + n, (short) 1000);
                heard.addAndGet(n);
                return n;
            }
        });
        audio.findViewById(R.id.tvStart).performClick();
        Screens.idleUntil("the second recorded", () -> heard.get() == 44100);
        audio.findViewById(R.id.tvStart).performClick();
        audio.findViewById(R.id.tvComplete).performClick();
        File clip = new File(shadowOf(audio).getResultIntent().getStringExtra("audioPath"));
        Screens.idleUntil("the clip written", () -> clip.length() == 2 * 44100);
        handBack(post, audio);
        assertEquals("录音文件", ((TextView) post.findViewById(R.id.btnAddAudio)).getText().toString());

        Publishing.pause();
        post.findViewById(R.id.btnComplete).performClick();
        Screens.idleUntil("the post to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject published = backend.data().getJSONArray("dynamics").getJSONObject(0);
        String served = published.getString("audio_content");
        assertArrayEquals(Files.readAllBytes(clip.toPath()), new URL(served).openStream().readAllBytes());
        playedFromTheFeed(served);
        clip.delete(); // the app records under /sdcard/cyrevik, outside the test's files
    }

    /** A track whose name holds the word error is listed; after a look at 录音 the list holds it once, still picked. */
    @Test
    public void aTrackNamedErrorIsListedOnceAfterTheRecordTab() throws Exception {
        backend = Screens.backend(DATA.replace("清晨", "error之歌"));
        Publishing.signIn();
        Activity post = Robolectric.buildActivity(ForumTextPublishActivity.class,
                new Intent().putExtra("content", "早安")).setup().get();
        Activity music = choose(post, R.id.btnAddAudio, ForumAudioListActivity.class);
        ExpandableListView list = (ExpandableListView) music.findViewById(R.id.expandableListView);
        Screens.idleUntil("the music list", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        list.performItemClick(list, list.getHeaderViewsCount() + 1, 0);
        music.findViewById(R.id.radio2).performClick();
        music.findViewById(R.id.radio1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.idleUntil("the list again", Screens::answered);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View track = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("error之歌", ((TextView) track.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, track.findViewById(R.id.ivCheck).getVisibility());
    }
}
