package com.cyrevik.app.ui.secondsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import backend.Backend;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondSellActivityTest {
    static final String DATA = """
            {"second_cates": [{"id": "31", "name": "数码", "img": ""}, {"id": "32", "name": "家具", "img": ""}],
             "second_hands": [
              {"id": 11, "type": "3", "cate_id": "31", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "title": "九成新笔记本电脑", "content": "九成新笔记本电脑，电池良好", "price": "1800", "member_id": "2",
               "member_name": "张三", "member_img": "", "status": "1", "addtime": "1767225600", "areap": "浙江", "areac": "杭州",
               "areax": "西湖区", "class_name": "数码", "top": "0", "page_view": "8", "img": []},
              {"id": 12, "type": "3", "cate_id": "32", "areapid": "330000", "areacid": "330100", "areaxid": "330102",
               "title": "实木餐桌", "content": "实木餐桌一张", "price": "300", "member_id": "3",
               "member_name": "李四", "member_img": "", "status": "1", "addtime": "1767225600", "areap": "浙江", "areac": "杭州",
               "areax": "上城区", "class_name": "家具", "top": "0", "page_view": "2", "img": []}]}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The 二手 tile shows the categories and the goods; a category opens its goods. */
    @Test
    public void showsCategoriesAndGoodsAndOpensACategory() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSellActivity a = Robolectric.buildActivity(SecondSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondSellActivity.class).putExtra("generalId", "126")).setup().get();
        Screens.idleUntil("the goods", () -> Screens.texts(a).contains("实木餐桌一张") && Screens.texts(a).contains("数码"));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        GridView grid = (GridView) a.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SecondSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("32", next.getStringExtra("typeId"));
    }

    /** A shared item lists with what its campaign has left after the payouts. */
    @Test
    public void aSharedItemShowsWhatItsCampaignHasLeft() throws Exception {
        backend = Screens.backend(DATA.replace("\"second_hands\": [", "\"yibi_infos\": [{\"id\": \"11\", \"type\": \"3\", \"share_id\": \"8\", \"yibi_num\": \"30\", \"share_span\": \"2倍\", \"share_status\": \"1\"}],"
                + " \"yibi_log\": [{\"share_id\": \"8\", \"yibi_num\": \"3\", \"yibi_type\": \"add\"}, {\"share_id\": \"9\", \"yibi_num\": \"4\", \"yibi_type\": \"add\"}], \"second_hands\": [")
                .replace("\"title\": \"九成新笔记本电脑\",", "\"title\": \"九成新笔记本电脑\", \"share_id\": \"8\","));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSellActivity a = Robolectric.buildActivity(SecondSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondSellActivity.class).putExtra("generalId", "126")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the goods", () -> Screens.rows(list).contains("实木餐桌一张"));
        String shared = Screens.rows(list).lines().filter(r -> r.contains("笔记本电脑")).findFirst().get();
        assertTrue(shared, shared.contains(" 2倍 ") && shared.contains("剩余27亿币"));
        assertFalse(Screens.rows(list), Screens.rows(list).lines().filter(r -> r.contains("实木餐桌")).findFirst().get().contains("剩余"));
    }

    /** Goods whose text holds the word "error" are listed like any other. */
    @Test
    public void goodsWhoseTextHoldsTheWordErrorAreListed() throws Exception {
        backend = Screens.backend(DATA.replace("实木餐桌一张", "实木餐桌一张，送 Terror 乐队海报"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSellActivity a = Robolectric.buildActivity(SecondSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondSellActivity.class).putExtra("generalId", "126")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the goods", () -> Screens.rows(list).contains("Terror乐队海报"));
    }

    /** A tap on the category header beside its cells opens nothing and keeps the list. */
    @Test
    public void aTapOnTheCategoryHeaderOpensNothing() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSellActivity a = Robolectric.buildActivity(SecondSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondSellActivity.class).putExtra("generalId", "126")).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Screens.idleUntil("the goods", () -> Screens.rows(list).contains("实木餐桌一张"));
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(Screens.rows(list).contains("实木餐桌一张"));
    }

    /** A pull-up that fails while offline, pulled again once back online, shows the next page. */
    @Test
    public void aFailedPullUpPulledAgainShowsTheNextPage() throws Exception {
        String item = DATA.substring(DATA.indexOf("{\"id\": 11"), DATA.indexOf("\"img\": []}") + 10);
        StringBuilder more = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            more.append(item.replace("\"id\": 11", "\"id\": " + (100 + i)).replace("九成新笔记本电脑，电池良好", "旧物" + i)).append(", ");
        }
        String data = DATA.replace("\"second_hands\": [", "\"second_hands\": [" + more);
        backend = Screens.backend(data);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSellActivity a = Robolectric.buildActivity(SecondSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondSellActivity.class).putExtra("generalId", "126")).setup().get();
        PullToRefreshListView pull = a.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        Screens.idleUntil("the first page", () -> Screens.rows(list).contains("旧物1"));
        Screens.offline(backend);
        Screens.pullUp(pull);
        Screens.idleUntil("the failure", Screens::answered);
        backend = Screens.backend(data);
        Screens.pullUp(pull);
        Screens.idleUntil("the second page", () -> Screens.rows(list).contains("实木餐桌一张"));
    }

    /** 本地 > 🔍 > 二手 finds the goods whose title or description holds the keyword. */
    @Test
    public void searchFindsTheGoodsByTheirText() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSearchActivity a = Robolectric.buildActivity(SecondSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondSearchActivity.class).putExtra("keyword", "电脑").putExtra("generalId", "126")).setup().get();
        Screens.idleUntil("the goods found", () -> Screens.texts(a).contains("九成新笔记本电脑"));
        assertFalse(Screens.texts(a).contains("实木餐桌"));
    }
}
