package com.cyrevik.app.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.ui.secondsell.CategoryActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneralListActivityTest {
    static final String DATA = """
            {"generals": [
              {"id": 1, "type": "4", "category_id": "851", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "member_id": "2", "member_name": "张三", "member_img": "", "content_share": "出租两室一厅", "addtime": "1767225600",
               "areac": "杭州", "areax": "西湖区", "page_view": "3", "top": "0", "class_name": "房屋出租", "img": []},
              {"id": 2, "type": "4", "category_id": "851", "areapid": "320000", "areacid": "320100", "areaxid": "320102",
               "member_id": "3", "member_name": "李四", "member_img": "", "content_share": "南京的房子", "addtime": "1767225600",
               "areac": "南京", "areax": "玄武区", "page_view": "1", "top": "0", "class_name": "房屋出租", "img": []},
              {"id": 3, "type": "4", "category_id": "141", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "member_id": "2", "member_name": "张三", "member_img": "", "content_share": "招聘厨师", "addtime": "1767225600",
               "areac": "杭州", "areax": "西湖区", "page_view": "3", "top": "0", "class_name": "", "img": []}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The home tile opens the category's classifieds in the user's area; a tap opens the detail. */
    @Test
    public void listsTheCategorysClassifiedsOfTheAreaAndOpensOne() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        GeneralListActivity a = Robolectric.buildActivity(GeneralListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralListActivity.class).putExtra("generalId", "851")).setup().get();
        Screens.idleUntil("the list", () -> Screens.texts(a).contains("出租两室一厅"));
        assertFalse(Screens.texts(a).contains("南京的房子"));
        assertFalse(Screens.texts(a).contains("招聘厨师"));

        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GeneralDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("4", next.getStringExtra("info_type"));
    }

    /** A classified whose text says error is listed like any other. */
    @Test
    public void aClassifiedWhoseTextSaysErrorIsListed() throws Exception {
        backend = Screens.backend(DATA.replace("出租两室一厅", "出租两室一厅，热水器的error故障已修好"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        GeneralListActivity a = Robolectric.buildActivity(GeneralListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralListActivity.class).putExtra("generalId", "851")).setup().get();
        Screens.idleUntil("the list", () -> Screens.texts(a).contains("出租两室一厅，热水器的error故障已修好"));
    }

    /** The next page that failed to load (no network) comes with the next pull-up, once the network is back. */
    @Test
    public void theNextPageThatFailedToLoadComesWithTheNextPullUp() throws Exception {
        StringBuilder page1 = new StringBuilder();
        for (int i = 10; i < 20; i++) {
            page1.append(DATA.substring(DATA.indexOf("{\"id\": 1,"), DATA.indexOf("{\"id\": 2,")).replace("\"id\": 1,", "\"id\": " + i + ",")
                    .replace("出租两室一厅", "第" + i + "套房"));
        }
        String data = DATA.replace("{\"generals\": [", "{\"generals\": [" + page1);
        backend = Screens.backend(data);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        GeneralListActivity a = Robolectric.buildActivity(GeneralListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralListActivity.class).putExtra("generalId", "851")).setup().get();
        PullToRefreshListView pull = a.findViewById(R.id.pull_refresh_list);
        Screens.idleUntil("the first page", () -> Screens.rows(pull.getRefreshableView()).contains("第10套房"));
        Screens.offline(backend);
        Screens.pullUp(pull);
        Screens.idleUntil("the next page failed", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        backend = Screens.backend(data);
        Screens.pullUp(pull);
        Screens.idleUntil("the next page", Screens::answered);
        assertTrue(Screens.rows(pull.getRefreshableView()), Screens.rows(pull.getRefreshableView()).contains("出租两室一厅"));
    }

    /** A shared classified lists with what its campaign has left after the payouts; its detail shows the campaign's span. */
    @Test
    public void aSharedClassifiedShowsWhatItsCampaignHasLeft() throws Exception {
        backend = Screens.backend(DATA.replace("{\"generals\": [", "{\"yibi_infos\": [{\"id\": \"1\", \"type\": \"4\", \"share_id\": \"8\", \"yibi_num\": \"30\", \"share_span\": \"2倍\", \"share_status\": \"1\"}],"
                + " \"yibi_log\": [{\"share_id\": \"8\", \"yibi_num\": \"3\", \"yibi_type\": \"add\"}, {\"share_id\": \"9\", \"yibi_num\": \"4\", \"yibi_type\": \"add\"}], \"generals\": [")
                .replace("\"content_share\": \"出租两室一厅\",", "\"content_share\": \"出租两室一厅\", \"content\": \"出租两室一厅\", \"share_id\": \"8\","));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        GeneralListActivity a = Robolectric.buildActivity(GeneralListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralListActivity.class).putExtra("generalId", "851")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the list", () -> Screens.rows(list).contains("出租两室一厅"));
        assertTrue(Screens.rows(list), Screens.rows(list).contains(" 2倍 ") && Screens.rows(list).contains("剩余27亿币"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        GeneralDetailActivity2 detail = Robolectric.buildActivity(GeneralDetailActivity2.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the detail", () -> Screens.texts(detail).contains("房屋出租"));
        assertTrue(Screens.texts(detail), Screens.texts(detail).contains("| 2倍 |"));
    }

    /** With more than seven sub-types the eighth cell is 全部, which lists every sub-type; one opens its classifieds. */
    @Test
    public void theEighthCellListsAllSubTypes() throws Exception {
        backend = Screens.backend(DATA);
        JSONArray children = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            JSONObject child = new JSONObject();
            child.put("id", "85" + i);
            child.put("title", "子类" + i);
            child.put("img", "");
            child.put("parent_id", "851");
            child.put("type", "3");
            children.add(child);
        }
        TypeListCache.getInstance(RuntimeEnvironment.getApplication()).saveChildType("851", children);
        GeneralListActivity a = Robolectric.buildActivity(GeneralListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GeneralListActivity.class).putExtra("generalId", "851").putExtra("indexTag", "房产")).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(Screens.texts(a).contains("子类7 | 全部"));

        grid.performItemClick(null, 7, 7);
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), all.getComponent().getClassName());
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, all).setup().get();
        GridView allGrid = (GridView) categories.findViewById(R.id.gridView);
        assertEquals(9, allGrid.getAdapter().getCount());
        allGrid.performItemClick(null, 8, 8);
        Intent search = shadowOf(categories).getNextStartedActivity();
        assertEquals(GeneralSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("859", search.getStringExtra("typeId"));
    }
}
