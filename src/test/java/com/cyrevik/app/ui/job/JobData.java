package com.cyrevik.app.ui.job;

import android.app.Activity;
import android.widget.ListView;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Job;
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

    /** The stand-in backend holding src/test/resources/p07/jobs.json; the user is signed in and located in 西湖区. */
    static Backend start() throws Exception {
        Account.fresh();
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        return Screens.backend(new String(Files.readAllBytes(Paths.get("src/test/resources/p07/jobs.json")), "UTF-8"));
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
