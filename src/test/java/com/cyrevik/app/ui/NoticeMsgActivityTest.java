package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrevik.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Orphan NoticeMsgActivity (系统消息): the sample messages, each with a delete button. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMsgActivityTest {

    @Test
    public void deleteAMessage() {
        NoticeMsgActivity screen = Robolectric.buildActivity(NoticeMsgActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        BaseQuickAdapter<?, ?> messages = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int shown = messages.getData().size();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        assertEquals(shown - 1, messages.getData().size());
    }
}
