package com.cyrevik.app.ui.car;

import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** Test support for the 拼车 screens: the board's posts and a member of 杭州市西湖区 signed in as key k-7 (member 7). */
final class CarData {
    private CarData() {
    }

    /** The stand-in backend holding src/test/resources/p07/cars.json; the user is signed in and located in 西湖区. */
    static Backend start() throws Exception {
        Account.fresh();
        pause();
        freshBroadcasts();
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        return Screens.backend(new String(Files.readAllBytes(Paths.get("src/test/resources/p07/cars.json")), "UTF-8"));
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

    /** "origin→destination" of each post the list holds, in order. */
    static List<String> routes(ListView list) {
        List<String> routes = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Car) {
                Car car = (Car) list.getItemAtPosition(i);
                routes.add(car.getStart() + "→" + car.getEnd());
            }
        }
        return routes;
    }

    /** The list position of the post with this origin. */
    static int row(ListView list, String origin) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Car && origin.equals(((Car) list.getItemAtPosition(i)).getStart())) {
                return i;
            }
        }
        throw new AssertionError("no post from " + origin + " in " + routes(list));
    }
}
