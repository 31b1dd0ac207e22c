package com.cyrevik.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.GridView;
import com.cyrevik.app.R;
import com.cyrevik.app.Rows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan ImageGridActivity: pick one of the phone's images; its file URI goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    @Test
    public void pickAnImageFromTheGrid() {
        Rows.serve("media", new String[]{MediaStore.Images.Media.DATA},
                new Object[]{"/storage/emulated/0/DCIM/new.jpg"}, new Object[]{"/storage/emulated/0/DCIM/old.jpg"});
        ImageGridActivity screen = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("file:///storage/emulated/0/DCIM/old.jpg", shadowOf(screen).getResultIntent().getData().toString());
    }
}
