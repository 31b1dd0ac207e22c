package com.cyrevik.app.ui.secondsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.LocalUser;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondInfoActivity2Test {
    static final String DATA = """
            {"second_hands": [
              {"id": 11, "type": "3", "cate_id": "31", "areapid": "330000", "areacid": "330100", "areaxid": "330106",
               "title": "九成新笔记本电脑", "content": "九成新笔记本电脑，电池良好", "content_share": "九成新笔记本电脑", "price": "1800",
               "member_id": "2", "member_name": "张三", "member_img": "", "addtime": "1767225600", "areap": "浙江", "areac": "杭州",
               "areax": "西湖区", "relation_phone": "13900000011", "class_name": "数码", "top": "", "share_status": "0",
               "share_span": "", "is_zan": "0", "zans": "0", "sharelogs_count": "0", "detail": "", "vuedetail": "", "img": []}],
             "info_reports": []}
            """;
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** L9: the goods' detail shows; 更多 > 举报 with a reason is kept by the server. */
    @Test
    public void showsTheGoodsAndReportsIt() throws Exception {
        backend = Screens.backend(DATA);
        LocalUser.signIn(RuntimeEnvironment.getApplication());
        SecondInfoActivity2 a = Robolectric.buildActivity(SecondInfoActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                SecondInfoActivity2.class).putExtra("id", "11").putExtra("info_type", "3")).setup().get();
        Screens.idleUntil("the detail", () -> Screens.texts(a).contains("九成新笔记本电脑，电池良好"));
        assertTrue(Screens.texts(a).contains("张三"));

        a.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_item2).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        String reason = shadowOf(reasons).getItems()[0].toString();
        shadowOf(reasons).clickOnItem(0);
        Screens.idleUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject report = backend.data().getJSONArray("info_reports").getJSONObject(0);
        assertEquals("11", report.getString("info_id"));
        assertEquals("3", report.getString("info_type"));
        assertEquals(reason, report.getString("content"));
    }
}
