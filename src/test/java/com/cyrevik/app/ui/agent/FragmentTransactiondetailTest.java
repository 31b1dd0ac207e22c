package com.cyrevik.app.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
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

/** G11: the agent centre's price tab: the agent picks a product price and saves it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTransactiondetailTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    @Test
    public void pickAPinPriceAndSaveIt() throws Exception {
        backend = Screens.backend("{\"members\":[],\"agent_price_choices\":[],\"agent_prices\":[{\"title\":\"置顶价格\",\"data\":["
                + "{\"id\":\"11\",\"cate_id\":\"3\",\"price\":\"5\",\"is_default\":\"1\"},{\"id\":\"12\",\"cate_id\":\"3\",\"price\":\"8\",\"is_default\":\"0\"}]}]}");
        Account.signedIn("k95", "95", "unionid", "u95");
        AgentActivity screen = Robolectric.buildActivity(AgentActivity.class).setup().get();
        Fragment prices = screen.getSupportFragmentManager().getFragments().get(3);
        View page = prices.getView();
        ExpandableListView groups = page.findViewById(R.id.expandableList);
        Screens.idleUntil("the prices", () -> groups.getExpandableListAdapter() != null);

        page.findViewById(R.id.tv_chagemoney).performClick();
        Screens.idleUntil("the price choice", () -> groups.getVisibility() == View.VISIBLE);
        View grid = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        ((GridView) grid).performItemClick(null, 1, 1);
        page.findViewById(R.id.tv_suremoney).performClick();
        Screens.idleUntil("the saved choice", () -> backend.data().getJSONArray("agent_price_choices").size() == 1);
        String datas = backend.data().getJSONArray("agent_price_choices").getJSONObject(0).getString("datas");
        assertEquals("12", JSON.parseObject(datas).getString("3"));
        assertTrue(page.findViewById(R.id.tv_chagemoney).getVisibility() == View.VISIBLE);
    }
}
