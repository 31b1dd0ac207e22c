package com.cyrevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import cn.finalteam.galleryfinal.GalleryPickActivity;
import cn.sharesdk.framework.ShareSDK;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widget.ShareDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test support for the publish screens: a signed-in user, photos, and the system picker the gallery stand-in opens. */
public final class Publishing {
    private Publishing() {
    }

    /**
     * Signs the user in as LoginActivity does (key, fxid, name, phone, bound mobile) with a home region as the Home tab
     * keeps it (and the place the Home tab located, as it hands it to the application), and grants the camera, microphone and storage permissions. The app's caches are singletons kept from
     * an earlier test's application, so they are started afresh on this one.
     */
    public static Application signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account.signedIn("k1001", "1001", "unionid", "u1001", "username", "张三", "tel", "13800138000",
                "province", "11", "city", "北京市", "cityCode", "1101", "district", "朝阳区", "districtCode", "110105",
                "regionType", "3");
        MYApplication.getInstance().setProvnice("北京市");
        MYApplication.getInstance().setCity("北京市");
        MYApplication.getInstance().setAddress("朝阳区");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pause();
        return app;
    }

    /** The pause a user makes between two taps (the screens drop a tap that comes within a second of the last). */
    public static void pause() throws Exception {
        for (Class<?> c : new Class<?>[]{StringUtils.class, com.cyrevik.app.utils.ThrottledClickListener.class}) {
            Field last = c.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        }
    }

    /** A small JPEG photo in the app's files. */
    public static File photo(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The next screen started, checked to be of the given class. */
    public static Intent next(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The user picks these files in the system picker that the GalleryFinal stand-in opened (its GalleryPickActivity
     * is the next screen): the picker answers with their file: URIs, which the stand-in hands to the callback.
     */
    public static void pickInGallery(File... files) {
        Intent open = next(GalleryPickActivity.class);
        Activity step = Robolectric.buildActivity(GalleryPickActivity.class, open).setup().get();
        Intent picker = shadowOf(step).getNextStartedActivityForResult().intent;
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(step).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /**
     * The detail screen a publish opened (the next screen), once loaded (its like count shows): the user taps 分享 and
     * 微信好友 in the share sheet. What the app hands to WeChat.
     */
    public static Map<String, Object> shareToWeChat(Class<? extends FragmentActivity> screen) {
        FragmentActivity detail = Robolectric.buildActivity(screen, next(screen)).setup().get();
        Screens.idleUntil("the new post's detail", () -> "0".equals(((TextView) detail.findViewById(R.id.tv_zan)).getText().toString()));
        return shareToWeChat(detail.getSupportFragmentManager(), detail.findViewById(R.id.btn_share));
    }

    /** Taps the button that opens a share sheet (kept by the fragment manager) and picks 微信好友: what is sent, once reported done. */
    public static Map<String, Object> shareToWeChat(FragmentManager fragments, View button) {
        return share(fragments, button, 2);
    }

    /** As shareToWeChat, picking the sheet's item (2 微信好友, 3 朋友圈). */
    public static Map<String, Object> share(FragmentManager fragments, View button, int item) {
        ShareSDK.shares.clear();
        button.performClick();
        Screens.idleUntil("the share sheet", () -> fragments.getFragments().stream().anyMatch(f -> f instanceof ShareDialog));
        ShareDialog sheet = (ShareDialog) fragments.getFragments().stream().filter(f -> f instanceof ShareDialog).findFirst().get();
        ((GridView) sheet.getDialog().findViewById(R.id.share_gridView)).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return ShareSDK.shares.get(0);
    }

    /** The message of the dialog the screen showed last. */
    public static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The user taps the positive button of the dialog the screen showed last. */
    public static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps an item of the list dialog the screen showed last. */
    public static void chooseInDialog(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no list dialog shown", dialog);
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
