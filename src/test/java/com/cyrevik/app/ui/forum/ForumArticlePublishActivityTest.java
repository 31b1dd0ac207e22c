package com.cyrevik.app.ui.forum;

import static com.cyrevik.app.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.cyrevik.app.ui.user.UserInfoCache;
import java.util.ArrayList;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Publishing;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import jp.wasabeef.richeditor.RichEditor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** An article of a text block and a picture block, with a cover, is published (at a phone's size, where the block rows are bound). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ForumArticlePublishActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void blocksAndCoverArePublishedAsAnArticle() throws Exception {
        backend = Screens.backend("{\"members\": [{\"member_id\": \"1001\", \"key\": \"k1001\", \"member_nickname\": \"张三\", \"member_avatar\": \"\"}], \"dynamics\": []}");
        Publishing.signIn();
        Activity chooser = Robolectric.buildActivity(ForumPublishActivity.class).setup().get();
        chooser.findViewById(R.id.tvArticleType).performClick();
        Publishing.pickInGallery(Publishing.photo("lake.jpg"));
        Activity article = Robolectric.buildActivity(ForumArticlePublishActivity.class, next(ForumArticlePublishActivity.class)).setup().get();

        // add a text block above the pictures, written in the editor
        article.findViewById(R.id.btnAddContent).performClick();
        article.findViewById(R.id.tvAddText).performClick();
        writeText(article, "湖边的早晨");
        ((EditText) article.findViewById(R.id.etTitle)).setText("西湖晨景");

        publishWithCover(article);

        JSONObject post = backend.data().getJSONArray("dynamics").getJSONObject(0);
        assertEquals("5", post.getString("dynamic_type"));
        assertTrue(post.getString("article_cover"), post.getString("article_cover").matches(java.util.regex.Pattern.quote(backend.url()) + "/files/\\d+/cover\\.jpg"));
        // opened as the feed opens it, the article shows its title and its blocks in order
        Activity detail = Robolectric.buildActivity(ForumDetailActivity2.class, new Intent().putExtra("articleId", post.getIntValue("id"))
                .putExtra("postion", "0").putExtra("dynamic_type", "5")).setup().get();
        Screens.idleUntil("the article", () -> Screens.texts(detail).contains("西湖晨景") && Screens.texts(detail).contains("湖边的早晨"));
        RecyclerView blocks = detail.findViewById(R.id.recyclerView);
        assertEquals(2, blocks.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, blocks.getChildAt(1).findViewById(R.id.rl_img1).getVisibility());
    }

    /** A block row's own 添加内容 > 文字 adds a text block below that row. */
    @Test
    public void aRowsAddPanelAddsATextBlockBelowIt() throws Exception {
        backend = Screens.backend("{\"dynamics\": []}");
        Publishing.signIn();
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(Publishing.photo("lake.jpg")));
        Activity article = Robolectric.buildActivity(ForumArticlePublishActivity.class,
                new Intent().putParcelableArrayListExtra("imageList", images)).setup().get();
        View row = ((RecyclerView) article.findViewById(R.id.rv_list)).getChildAt(1);
        row.findViewById(R.id.btnAddContent).performClick();
        row.findViewById(R.id.tvAddText).performClick();
        writeText(article, "湖边的早晨");

        publishWithCover(article);
        JSONObject blocks = backend.data().getJSONArray("dynamics").getJSONObject(0).getJSONObject("text_content");
        assertTrue(blocks.toString(), blocks.getJSONObject("0").getJSONArray("value").getString(0).endsWith("/lake.jpg"));
        assertEquals("湖边的早晨", blocks.getJSONObject("1").getString("value"));
    }

    /** Tapping a text block opens it in the editor; the edited text takes the block's place, not a second block. */
    @Test
    public void anEditedTextBlockKeepsItsPlaceWithTheNewText() throws Exception {
        backend = Screens.backend("{\"dynamics\": []}");
        Publishing.signIn();
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(Publishing.photo("lake.jpg")));
        Activity article = Robolectric.buildActivity(ForumArticlePublishActivity.class,
                new Intent().putParcelableArrayListExtra("imageList", images)).setup().get();
        article.findViewById(R.id.btnAddContent).performClick();
        article.findViewById(R.id.tvAddText).performClick();
        writeText(article, "湖边的早晨");
        Screens.idleUntil("the text block", () -> Screens.texts(article).contains("湖边的早晨"));
        ((RecyclerView) article.findViewById(R.id.rv_list)).getChildAt(1).findViewById(R.id.tvContent).performClick();
        writeText(article, "湖边的傍晚");

        publishWithCover(article);
        JSONObject blocks = backend.data().getJSONArray("dynamics").getJSONObject(0).getJSONObject("text_content");
        assertEquals(blocks.toString(), 2, blocks.size());
        assertEquals("湖边的傍晚", blocks.getJSONObject("0").getString("value"));
        assertTrue(blocks.toString(), blocks.getJSONObject("1").getJSONArray("value").getString(0).endsWith("/lake.jpg"));
    }

    @Test
    public void aRefusedArticleShowsTheServersReason() throws Exception {
        backend = Screens.backend("{\"dynamics\": []}");
        UserInfoCache.getInstance(Publishing.signIn()).setUserInfo("key", "");
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(Publishing.photo("lake.jpg")));
        Activity article = Robolectric.buildActivity(ForumArticlePublishActivity.class,
                new Intent().putParcelableArrayListExtra("imageList", images)).setup().get();
        article.findViewById(R.id.btnComplete).performClick();
        Publishing.confirmDialog();
        Publishing.pickInGallery(Publishing.photo("cover.jpg"));
        Publishing.confirmDialog();
        Screens.idleUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少参数 key", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data().getJSONArray("dynamics").size());
    }

    /** The text editor the block's 文字 opened: write the text and complete, handing it back to the article. */
    private static void writeText(Activity article, String text) throws Exception {
        ShadowActivity.IntentForResult edit = shadowOf(article).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ForumTextEditActivity.class, edit.intent).setup().get();
        ((RichEditor) editor.findViewById(R.id.etInput)).setHtml(text);
        Publishing.pause();
        editor.findViewById(R.id.btnComplete).performClick();
        shadowOf(article).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** 完成: choose a cover, confirm it, and the article goes out. */
    private static void publishWithCover(Activity article) throws Exception {
        article.findViewById(R.id.btnComplete).performClick();
        Publishing.confirmDialog();
        Publishing.pickInGallery(Publishing.photo("cover.jpg"));
        Publishing.confirmDialog();
        Screens.idleUntil("the article to be published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
