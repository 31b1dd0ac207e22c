package com.cyrevik.app.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.widget.SearchView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    static final String DATA = """
            {"generals": [
              {"id": 1, "type": "4", "category_id": "851", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "member_name": "张三", "member_img": "", "content_share": "西湖边两室一厅出租", "addtime": "1767225600",
               "areac": "杭州", "areax": "西湖区", "page_view": "3", "top": "0", "class_name": "房屋出租", "img": []},
              {"id": 2, "type": "4", "category_id": "851", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "member_name": "李四", "member_img": "", "content_share": "求购二手房", "addtime": "1767225600",
               "areac": "杭州", "areax": "西湖区", "page_view": "1", "top": "0", "class_name": "房屋求购", "img": []}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** A keyword typed in the search of a category opens the category's results for it. */
    @Test
    public void searchesTheCategoryForAKeyword() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("generalId", "851").putExtra("searchType", "general").putExtra("searchTag", "房产"))
                .setup().get();
        EditText input = ((SearchView) search.findViewById(R.id.searchView)).getEtSearch();
        input.setText("出租");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(GeneralSearchActivity.class.getName(), results.getComponent().getClassName());

        GeneralSearchActivity a = Robolectric.buildActivity(GeneralSearchActivity.class, results).setup().get();
        Screens.idleUntil("the results", () -> Screens.texts(a).contains("西湖边两室一厅出租"));
        assertFalse(Screens.texts(a).contains("求购二手房"));
    }

    /** A result whose text says error is found like any other. */
    @Test
    public void aResultWhoseTextSaysErrorIsFound() throws Exception {
        backend = Screens.backend(DATA.replace("西湖边两室一厅出租", "西湖边两室一厅出租，热水器的error故障已修好"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        GeneralSearchActivity a = Robolectric.buildActivity(GeneralSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GeneralSearchActivity.class).putExtra("generalId", "851").putExtra("keyword", "出租")).setup().get();
        Screens.idleUntil("the results", () -> Screens.texts(a).contains("西湖边两室一厅出租，热水器的error故障已修好"));
    }

    /** A signed-in user's tap on a result opens it as a classified (info_type 4), as for everyone else. */
    @Test
    public void aSignedInUserOpensAResultAsAClassified() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        GeneralSearchActivity a = Robolectric.buildActivity(GeneralSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GeneralSearchActivity.class).putExtra("generalId", "851").putExtra("keyword", "出租")).setup().get();
        Screens.idleUntil("the results", () -> Screens.texts(a).contains("西湖边两室一厅出租"));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("4", detail.getStringExtra("info_type"));
    }
}
