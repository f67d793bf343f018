package com.dorvivex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvivex.activities.FeedbackActivity;
import com.dorvivex.activities.GuestWiFiActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.NetDiagnosticActivity;
import com.dorvivex.activities.SettingActivity;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.CloudStandIn;

import static com.dorvivex.Screens.click;
import static com.dorvivex.Screens.tap;
import static com.dorvivex.Screens.texts;
import static com.dorvivex.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guest Wi-Fi, network diagnosis and feedback for a router the account reaches through the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SetupCloudTest.PickedImage.class)
public class SetupCloudTest {
    /**
     * MediaStore.Images.Media.getBitmap as the platform the app targets (SDK 22) has it: the
     * picked content, decoded. Robolectric's own answers a blank bitmap whatever the Uri holds.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImage {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = new BufferedInputStream(cr.openInputStream(url))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void guestWiFiDiagnosisAndFeedbackThroughTheCloud() throws Exception {
        Screens.cloudRouter(host);
        host.launch();
        MainActivity main = Screens.openFromList(host);

        // GW1/GW3: guest Wi-Fi is off; switching it on shows the form with the defaults.
        GuestWiFiActivity guest = openGuest(main);
        assertTrue(texts(guest).contains("已关闭") && !guest.findViewById(R.id.conf_ll).isShown());
        tap(guest.findViewById(R.id.status_switch));
        assertTrue(texts(guest).contains("已开启") && guest.findViewById(R.id.conf_ll).isShown());
        assertForm(guest, "ACME_Guest", "12345678", R.id.forever_rb);
        EditText pwd = guest.findViewById(R.id.content_et);
        click(guest, "显示");
        assertEquals(144, pwd.getInputType());
        click(guest, "显示");
        assertEquals(129, pwd.getInputType());
        // GW2: the checks, then on with SSID, password and two hours.
        set(guest, R.id.ssid_et, "Guest-5G");
        click(guest, "保存");
        assertEquals("SSID只能包含字母、数字和下划线", toast());
        set(guest, R.id.ssid_et, "Guest_5G");
        set(guest, R.id.content_et, "guest");
        click(guest, "保存");
        assertEquals("密码不能低于8位", toast());
        set(guest, R.id.content_et, "guestpass1");
        tap(guest.findViewById(R.id.two_rb));
        click(guest, "保存");
        host.until(guest::isFinishing, 5000);
        assertEquals("客人WiFi成功开启", toast());
        JSONObject onRouter = host.router.guest();
        assertEquals(List.of("ON", "Guest_5G", "guestpass1", "2"), List.of(onRouter.get("SET"), onRouter.get("SSID"),
                onRouter.get("PWD"), onRouter.get("TIME")));

        // The router's guest settings load; unchanged is refused; then off.
        guest = openGuest(main);
        assertForm(guest, "Guest_5G", "guestpass1", R.id.two_rb);
        click(guest, "保存");
        assertEquals("配置尚未更改", toast());
        tap(guest.findViewById(R.id.status_switch));
        click(guest, "保存");
        host.until(guest::isFinishing, 5000);
        assertEquals("客人WiFi成功关闭", toast());
        assertEquals("OFF", host.router.guest().get("SET"));
        // Off on the router: the form is prefilled with the settings saved when it was turned on.
        guest = openGuest(main);
        assertFalse(guest.findViewById(R.id.conf_ll).isShown());
        assertForm(guest, "Guest_5G", "guestpass1", R.id.two_rb);
        guest.finish();

        // ND1: NET_DEBUG says the router is online: five steps, all normal; a second run while
        // busy is refused. Offline, the internet and cloud steps show the error icon.
        tap(main.findViewById(R.id.diag_btn));
        NetDiagnosticActivity diag = host.until(NetDiagnosticActivity.class, 5000);
        click(diag, "诊断");
        assertEquals("正在检测", toast());
        host.until(() -> icons(diag).size() == 5, 15000);
        assertEquals(List.of(R.drawable.ic_normal, R.drawable.ic_normal, R.drawable.ic_normal, R.drawable.ic_normal,
                R.drawable.ic_normal), icons(diag));
        host.router.setWanLink(false, "DHCP");
        click(diag, "诊断");
        assertTrue(icons(diag).isEmpty());
        host.until(() -> icons(diag).size() == 5, 15000);
        assertEquals(List.of(R.drawable.ic_error, R.drawable.ic_normal, R.drawable.ic_normal, R.drawable.ic_normal,
                R.drawable.ic_error), icons(diag));
        diag.finish();

        // FB1/FB2: the checks; a picture that is no image; a text with a picture reaches the cloud.
        tap(main.findViewById(R.id.setting_btn));
        click(host.until(SettingActivity.class, 5000), "用户反馈");
        FeedbackActivity feedback = host.until(FeedbackActivity.class, 5000);
        click(feedback, "发送");
        assertEquals("内容不能为空", toast());
        File notImage = new File(AppHost.app().getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not a picture".getBytes());
        }
        pick(feedback, Uri.fromFile(notImage));
        assertEquals("图片加载失败，请重新选择", toast());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File png = new File(AppHost.app().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(feedback, Uri.fromFile(png));
        assertNotNull(((ImageView) feedback.findViewById(R.id.pic_iv)).getDrawable());
        set(feedback, R.id.content_et, "客人WiFi很好用");
        click(feedback, "发送");
        host.until(() -> "非常感谢您的建议！".equals(toast()), 5000);
        CloudStandIn.Report report = host.cloud.reports().get(0);
        assertEquals(host.cloud.account("13800000001").userId, report.userId);
        assertEquals("客人WiFi很好用", report.text);
        JSONObject pic = (JSONObject) report.pics.get(0);
        assertEquals("jpg", pic.get("pic_type"));
        byte[] jpeg = Base64.getMimeDecoder().decode(pic.getAsString("base64_pic"));
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
        assertTrue(Color.red(sent.getPixel(20, 15)) > 200 && Color.green(sent.getPixel(20, 15)) < 50);
    }

    private GuestWiFiActivity openGuest(MainActivity main) {
        tap(main.findViewById(R.id.guest_btn));
        GuestWiFiActivity guest = host.until(GuestWiFiActivity.class, 5000);
        host.until(() -> ((EditText) guest.findViewById(R.id.ssid_et)).length() > 0, 10000);
        return guest;
    }

    private static void assertForm(Activity guest, String ssid, String pwd, int time) {
        assertEquals(ssid, ((EditText) guest.findViewById(R.id.ssid_et)).getText().toString());
        assertEquals(pwd, ((EditText) guest.findViewById(R.id.content_et)).getText().toString());
        assertTrue(((RadioButton) guest.findViewById(time)).isChecked());
    }

    /** The icon each finished diagnosis step shows. */
    private static List<Integer> icons(Activity diag) {
        ListView list = diag.findViewById(R.id.diag_info_lv);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.icon_iv);
            if (icon.isShown()) icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /** Hands back the gallery's pick, as the picker would. */
    private void pick(Activity feedback, Uri uri) {
        click(feedback, "添加图片");
        Intent request = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(feedback).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
