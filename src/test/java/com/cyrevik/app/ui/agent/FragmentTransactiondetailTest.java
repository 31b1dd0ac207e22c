package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import backend.Backend;
import com.alibaba.fastjson.JSON;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agent centre's price tab: the agent picks a product price and saves it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTransactiondetailTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The price tab of a fresh agent centre, once the prices are in, and the read-only list's texts. */
    private Fragment open() {
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Fragment prices = screen.getSupportFragmentManager().getFragments().get(3);
        RecyclerView list = prices.getView().findViewById(R.id.recyclerView);
        Screens.idleUntil("the prices", () -> list.getAdapter().getItemCount() == 2);
        return prices;
    }

    private static String shown(Fragment prices) {
        RecyclerView list = prices.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return Screens.texts(list);
    }

    @Test
    public void pickAPinPriceAndSaveIt() throws Exception {
        backend = Screens.backend("{\"members\":[],\"agent_price_choices\":[],\"agent_prices\":[{\"title\":\"刷新价格\",\"data\":["
                + "{\"id\":\"21\",\"cate_id\":\"4\",\"price\":\"1\",\"is_default\":\"1\"},{\"id\":\"22\",\"cate_id\":\"4\",\"price\":\"2\",\"is_default\":\"0\"}]},"
                + "{\"title\":\"置顶价格\",\"data\":[{\"id\":\"11\",\"cate_id\":\"3\",\"price\":\"5\",\"is_default\":\"1\"},"
                + "{\"id\":\"12\",\"cate_id\":\"3\",\"price\":\"8\",\"is_default\":\"0\"}]}]}");
        Account.signedIn("k95", "95", "unionid", "u95");
        Fragment prices = open();
        assertTrue(shown(prices), shown(prices).contains("5元"));
        choose(prices, 1);
        Screens.idleUntil("the saved choice", () -> backend.data().getJSONArray("agent_price_choices").size() == 1);
        String datas = backend.data().getJSONArray("agent_price_choices").getJSONObject(0).getString("datas");
        assertEquals("12", JSON.parseObject(datas).getString("3"));
        assertTrue(prices.getView().findViewById(R.id.tv_chagemoney).getVisibility() == View.VISIBLE);
        // the list shows the price chosen, and the other category keeps its offered one; so does the tab opened again
        Screens.idleUntil("the chosen price", () -> shown(prices).contains("8元"));
        Fragment again = open();
        assertTrue(shown(again), shown(again).contains("置顶价格") && shown(again).contains("8元") && shown(again).contains("1元") && !shown(again).contains("5元"));
        // a new choice replaces the saved one
        choose(again, 0);
        Screens.idleUntil("the new choice", () -> shown(again).contains("5元"));
        assertEquals(1, backend.data().getJSONArray("agent_price_choices").size());
    }

    /** 修改, the price at that place in the first group, 确定. */
    private static void choose(Fragment prices, int at) {
        View page = prices.getView();
        ExpandableListView groups = page.findViewById(R.id.expandableList);
        page.findViewById(R.id.tv_chagemoney).performClick();
        Screens.idleUntil("the price choice", () -> groups.getVisibility() == View.VISIBLE);
        ((GridView) groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups)).performItemClick(null, at, at);
        page.findViewById(R.id.tv_suremoney).performClick();
    }
}
