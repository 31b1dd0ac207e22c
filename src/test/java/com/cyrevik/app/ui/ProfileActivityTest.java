package com.cyrevik.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.alibaba.fastjson.JSONObject;
import com.cyrevik.app.Account;
import com.cyrevik.app.R;
import com.cyrevik.app.Screens;
import com.cyrevik.app.ui.advertisting.PushDialogActivity;
import com.cyrevik.app.wheelview.WheelView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** View and edit my profile (我的 > avatar > ProfileActivity, with UpdateNick, Sign and the region wheel). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private Backend backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Opens the screen the profile starts from the clicked row, acts on it, and hands its answer back. */
    private <T extends Activity> void edit(ProfileActivity profile, int row, Class<T> screen, java.util.function.Consumer<T> act) {
        profile.findViewById(row).performClick();
        Intent request = shadowOf(profile).getNextStartedActivity();
        T opened = Robolectric.buildActivity(screen, request).setup().get();
        act.accept(opened);
        shadowOf(profile).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void editNicknameGenderSignatureAndRegionThenSave() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":9,\"key\":\"k9\",\"unionid\":\"u9\",\"member_nickname\":\"老王\","
                + "\"member_sex\":\"1\",\"member_birthday\":\"1990/1/2\",\"member_signature\":\"你好\",\"member_mobile\":\"13500000009\"}]}");
        Account.signedIn("k9", "9", "unionid", "u9", "sign", "你好", "username", "老王", "jsons",
                new String(Files.readAllBytes(Paths.get("src/test/resources/account/areas.json")), "UTF-8"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Screens.idleUntil("the profile", () -> "老王".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("男", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());

        edit(profile, R.id.re_name, UpdateNickActivity.class, nick -> {
            ((EditText) nick.findViewById(R.id.et_nick)).setText("王大锤");
            nick.findViewById(R.id.btn_submit).performClick();
        });
        profile.findViewById(R.id.re_sex).performClick();
        AlertDialog genders = ShadowAlertDialog.getLatestAlertDialog();
        genders.getWindow().findViewById(R.id.tv_content2).performClick();
        edit(profile, R.id.re_sign, SignActivity.class, sign -> {
            ((EditText) sign.findViewById(R.id.et_sign)).setText("今天也很好");
            sign.findViewById(R.id.btn_submit).performClick();
        });
        edit(profile, R.id.re_region, PushDialogActivity.class, wheels -> {
            ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
            wheels.findViewById(R.id.tv_sure).performClick();
        });
        assertEquals("王大锤 | 女 | 今天也很好 | 浙江省  宁波市  海曙区", String.join(" | ",
                ((TextView) profile.findViewById(R.id.tv_name)).getText(), ((TextView) profile.findViewById(R.id.tv_sex)).getText(),
                ((TextView) profile.findViewById(R.id.tv_sign)).getText(), ((TextView) profile.findViewById(R.id.tv_region)).getText()));

        profile.findViewById(R.id.iv_back).performClick();
        JSONObject member = backend.data().getJSONArray("members").getJSONObject(0);
        Screens.idleUntil("the profile to be saved", () -> "王大锤".equals(member.getString("member_nickname")));
        assertEquals("0", member.getString("member_sex"));
        assertEquals("今天也很好", member.getString("member_signature"));
        assertEquals("330000/330200/330203", member.getString("member_provinceid") + "/" + member.getString("member_cityid")
                + "/" + member.getString("member_areaid"));
    }

    /**
     * A save keeps the bound phone (绑定手机 shows it); reopened, the profile shows the region of the saved ids (the
     * region wheel leaves the list's last two entries out).
     */
    @Test
    public void saveKeepsThePhoneAndReopeningShowsTheNewRegion() throws Exception {
        String areas = "[{\"name\":\"江苏省\",\"code\":\"320000\",\"sub\":[{\"name\":\"苏州市\",\"code\":\"320500\",\"sub\":"
                + "[{\"name\":\"姑苏区\",\"code\":\"320508\"}]}]},{\"name\":\"福建省\",\"code\":\"350000\",\"sub\":"
                + "[{\"name\":\"厦门市\",\"code\":\"350200\",\"sub\":[{\"name\":\"湖里区\",\"code\":\"350206\"}]}]},"
                + "{\"name\":\"香港特别行政区\",\"code\":\"810000\",\"sub\":[]},{\"name\":\"澳门特别行政区\",\"code\":\"820000\",\"sub\":[]}]";
        backend = Screens.backend("{\"areas\":" + areas + ",\"members\":[{\"id\":9,\"key\":\"k9\",\"unionid\":\"u9\","
                + "\"phone\":\"13500000009\",\"member_nickname\":\"老王\",\"member_provinceid\":\"320000\","
                + "\"member_cityid\":\"320500\",\"member_areaid\":\"320508\"}]}");
        Account.signedIn("k9", "9", "unionid", "u9", "tel", "13500000009", "jsons", "{\"code\":200,\"datas\":" + areas + "}");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView region = profile.findViewById(R.id.tv_region);
        Screens.idleUntil("the saved region", () -> "江苏省 苏州市 姑苏区".equals(region.getText().toString()));
        edit(profile, R.id.re_region, PushDialogActivity.class, wheels -> {
            ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(1);
            wheels.findViewById(R.id.tv_sure).performClick();
        });
        profile.findViewById(R.id.iv_back).performClick();
        JSONObject member = backend.data().getJSONArray("members").getJSONObject(0);
        Screens.idleUntil("the profile to be saved", () -> "350206".equals(member.getString("member_areaid")) && Screens.answered());

        TextView reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get().findViewById(R.id.tv_region);
        Screens.idleUntil("the new region", () -> "福建省 厦门市 湖里区".equals(reopened.getText().toString()));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("13500000009", ((EditText) bind.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void takeAnAvatarPhotoCropItAndUploadIt() throws Exception {
        backend = Screens.backend("{\"members\":[{\"id\":9,\"key\":\"k9\",\"unionid\":\"u9\",\"member_nickname\":\"老王\"}]}");
        Account.signedIn("k9", "9", "unionid", "u9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.re_avatar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content1).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        // the camera, then the crop, write the photo where the screen asked
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        try {
            shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
            shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
            JSONObject member = backend.data().getJSONArray("members").getJSONObject(0);
            Screens.idleUntil("the avatar uploaded", () -> photo.getName().equals(
                    com.cyrevik.app.ui.user.UserInfoCache.getInstance(profile).getUserInfo("avatar")));
            assertEquals(photo.getName(), member.getString("member_avatar"));
        } finally {
            photo.delete();
        }
    }

    @Test
    public void accountSecurityOpensOnlyWithABoundMobile() throws Exception {
        backend = Screens.backend("{\"members\":[]}");
        Account.signedIn("k9", "9", "mobile_bind", "0");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.re_safe).performClick();
        assertEquals(LoginBindActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        Account.signedIn("k9", "9");
        profile.findViewById(R.id.re_safe).performClick();
        assertEquals(SafeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
