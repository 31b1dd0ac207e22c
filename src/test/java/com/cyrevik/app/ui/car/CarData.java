package com.cyrevik.app.ui.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import backend.Backend;
import com.cyrevik.app.Account;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.ThrottledClickListener;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test support for the 拼车 screens: the board's posts and a member of 杭州市西湖区 signed in as key k-7 (member 7). */
final class CarData {
    private CarData() {
    }

    /** The stand-in backend holding src/test/resources/jobs/cars.json; the user is signed in and located in 西湖区. */
    static Backend start() throws Exception {
        Account.fresh();
        pause();
        freshBroadcasts();
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        LocalUser.inXihu(RuntimeEnvironment.getApplication());
        return Screens.backend(new String(Files.readAllBytes(Paths.get("src/test/resources/jobs/cars.json")), "UTF-8"));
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

    /**
     * 拼车 > 发布 > 车主: my 市内 ride (in the district the app located) from 西溪湿地 to 杭州东站, leaving 2030-05-01 at 7:47 as the date
     * and time pickers give it, posted from the fee screen (the cashier it then opens is left aside).
     */
    static void postARideInCity() throws Exception {
        CarActivity chooser = Robolectric.buildActivity(CarActivity.class).setup().get();
        chooser.findViewById(R.id.btn_owner).performClick();
        CarPublishActivity publish = Robolectric.buildActivity(CarPublishActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.re_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) publish.findViewById(R.id.et_start)).setText("西溪湿地");
        ((EditText) publish.findViewById(R.id.et_end)).setText("杭州东站");
        publish.findViewById(R.id.re_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 47);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) publish.findViewById(R.id.et_phone)).setText("13900000007");
        pause();
        publish.findViewById(R.id.btn_publish).performClick();
        CarPayActivity pay = Robolectric.buildActivity(CarPayActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
        Screens.idleUntil("the fee", () -> !((TextView) pay.findViewById(R.id.tv_money)).getText().toString().isEmpty());
        pay.findViewById(R.id.btn_publish).performClick();
        Screens.idleUntil("the cashier", () -> shadowOf(pay).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
