package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import com.cyrevik.app.R;
import com.cyrevik.app.bean.ImgBean;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** View an image full-screen (a detail screen's second image > PicassoSampleActivity). */
@RunWith(RobolectricTestRunner.class)
public class PicassoSampleActivityTest {

    private static PicassoSampleActivity open(String... names) {
        ArrayList<ImgBean> images = new ArrayList<>();
        for (String name : names) {
            ImgBean image = new ImgBean();
            image.setImg("https://img.example/" + name + ".jpg");
            images.add(image);
        }
        Intent intent = new Intent().putExtra("position", "1").putExtra("imgs", images).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(PicassoSampleActivity.class, intent).setup().get();
    }

    @Test
    public void theTappedImageOpensInAPagerOfAllTheImages() {
        PicassoSampleActivity viewer = open("a", "b", "c");
        ViewPager pager = viewer.findViewById(R.id.iv_photoss);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    /** A second viewer opened over the first leaves the first one its own images. */
    @Test
    public void aSecondViewerLeavesTheFirstItsImages() {
        PicassoSampleActivity first = open("a", "b", "c");
        open("d", "e");
        assertEquals(3, ((ViewPager) first.findViewById(R.id.iv_photoss)).getAdapter().getCount());
    }
}
