package com.cyrevik.app.ui.job;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Job;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.general.DropDownMenu;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import com.cyrevik.app.widget.expandtabview.ExpandTabView;
import java.lang.reflect.Field;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.RuntimeEnvironment;


/** Test support for the 招聘 screens: the job board's records and a member of 杭州市西湖区 signed in as key k-7. */
final class JobData {
    private JobData() {
    }

    /**
     * Drops the app's LocalBroadcastManager (a process-wide singleton), so screens left open by an earlier test no longer
     * receive this test's job and carpool broadcasts.
     */
    static void freshBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The pause a user makes between two taps (the screens drop a tap that comes within seconds of the last). */
    static void pause() throws Exception {
        for (Class<?> c : new Class<?>[]{StringUtils.class, ThrottledClickListener.class}) {
            Field last = c.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
    }

    /** Taps the visible text view showing exactly this text under the view. */
    static void click(View root, String text) throws Exception {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        pause();
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Opens the drop-down menu's column and picks the row showing this text. */
    static void choose(DropDownMenu menu, int column, String row) {
        menu.getChildAt(column).performClick();
        ListView rows = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getCount(); i++) {
            if (row.equals(((SectionItem) rows.getItemAtPosition(i)).getItemName())) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /**
     * Opens the tab's panel (unless it is open) and taps the row showing this text in the panel's list (R.id.listView, or listView2 for
     * the second level), once the panel has loaded it.
     */
    static void pick(ExpandTabView tabs, int tab, int list, String row) {
        PopupWindow open = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (open == null || !open.isShowing()) {
            tabs.getChildAt(tab).performClick();
        }
        View panel = ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        ListView rows = panel.findViewById(list);
        Screens.idleUntil("the row " + row, () -> position(rows, row) >= 0);
        rows.getAdapter().getView(position(rows, row), null, rows).performClick();
    }

    private static int position(ListView rows, String row) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row.equals(((SectionItem) rows.getAdapter().getItem(i)).getItemName())) {
                return i;
            }
        }
        return -1;
    }

    /** The stand-in backend holding src/test/resources/jobs/jobs.json; the user is signed in and located in 西湖区. */
    static Backend start() throws Exception {
        Account.fresh();
        pause();
        freshBroadcasts();
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        return Screens.backend(new String(Files.readAllBytes(Paths.get("src/test/resources/jobs/jobs.json")), "UTF-8"));
    }

    /** The job list of a screen (its pull-to-refresh list). */
    static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The titles of the jobs the list holds, in order (rows below the screen's fold included). */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Job) {
                titles.add(((Job) list.getItemAtPosition(i)).getName());
            }
        }
        return titles;
    }

    /** Taps the row of the job with this title. */
    static void tap(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Job && title.equals(((Job) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }
}
