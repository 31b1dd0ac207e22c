package com.cyrevik.app.ui.secondsell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import com.cyrevik.app.domain.SecondSell;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import java.util.ArrayList;
import java.util.List;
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
public class SecondSearchActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** A category picked in the type filter narrows the goods to it (each type row carries its category's id). */
    @Test
    public void theTypeFilterShowsOnlyThatCategory() throws Exception {
        backend = Screens.backend(SecondSellActivityTest.DATA);
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSearchActivity a = Robolectric.buildActivity(SecondSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondSearchActivity.class).putExtra("generalId", "126").putExtra("tag", "HomeSecondhand")).setup().get();
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        Screens.idleUntil("all goods", () -> titles(grid).equals("[实木餐桌, 九成新笔记本电脑]"));

        ViewGroup menu = (ViewGroup) a.findViewById(R.id.menu);
        menu.getChildAt(1).performClick();
        ListView types = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        types.performItemClick(null, 2, 2); // 不限, 数码, 家具
        Screens.idleUntil("the 家具 goods only", () -> titles(grid).equals("[实木餐桌]"));
    }

    /** Goods whose text holds the word "error" are found like any other. */
    @Test
    public void goodsWhoseTextHoldsTheWordErrorAreShown() throws Exception {
        backend = Screens.backend(SecondSellActivityTest.DATA.replace("实木餐桌一张", "实木餐桌一张，送 Terror 乐队海报"));
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        SecondSearchActivity a = Robolectric.buildActivity(SecondSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondSearchActivity.class).putExtra("generalId", "126").putExtra("tag", "HomeSecondhand")).setup().get();
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        Screens.idleUntil("all goods", () -> titles(grid).equals("[实木餐桌, 九成新笔记本电脑]"));
    }

    private static String titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((SecondSell) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles.toString();
    }
}
