package com.cyrevik.app.carpool.cfg;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import backend.Backend;
import com.cyrevik.app.Screens;
import com.cyrevik.app.carpool.Passenger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A goods-van driver's public page (ORPHAN: started here with the driver's userid, as its Intent reads it). */
@RunWith(RobolectricTestRunner.class)
public class GdsUserHomeActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** The page shows the driver it was opened for, not the first of the drivers. */
    @Test
    public void showsTheDriverItWasOpenedFor() throws Exception {
        backend = Screens.backend("{\"gds_driver\":[{\"user_id\":\"61\",\"name\":\"刘师傅\",\"types\":\"厢式货车\",\"plates\":\"陕A60061\","
                + "\"site\":\"钟楼\",\"mobile\":\"13900000061\",\"photos\":[]},{\"user_id\":\"62\",\"name\":\"马师傅\",\"types\":\"平板货车\","
                + "\"plates\":\"陕A60062\",\"site\":\"北客站\",\"mobile\":\"13900000062\",\"photos\":[]}]}");
        Passenger.signIn();
        GdsUserHomeActivity page = Robolectric.buildActivity(GdsUserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GdsUserHomeActivity.class).putExtra("userid", "62")).setup().get();
        Screens.idleUntil("the driver", () -> Screens.texts(page).contains("平板货车"));
        String shown = Screens.texts(page);
        assertTrue(shown, shown.contains("马师傅") && shown.contains("陕A60062") && !shown.contains("刘师傅"));
    }
}
