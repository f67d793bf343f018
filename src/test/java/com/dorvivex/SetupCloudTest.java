/*
 * Runs two Robolectric tests. The first opens a router from the cloud router list and drives guest
 * Wi-Fi, network diagnosis and feedback, reading back what host.router and host.cloud recorded
 * after each save. The second draws a bare ScanView into bitmaps while the main looper clock is
 * advanced by hand. The PickedImage shadow makes MediaStore.Images.Media.getBitmap decode the
 * picked file's bytes, so the feedback screen can tell a broken file from a real PNG. Each test
 * gets its own AppHost, which tearDown closes.
 */
package com.dorvivex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvivex.activities.FeedbackActivity;
import com.dorvivex.activities.GuestWiFiActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.activities.NetDiagnosticActivity;
import com.dorvivex.activities.SettingActivity;
import com.dorvivex.views.widgets.ScanView;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.CloudStandIn;

import static com.dorvivex.Screens.*;
import static com.dorvivex.Ui.press;
import static com.dorvivex.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Guest Wi-Fi, network diagnosis and feedback for a router reached through the cloud; the radar sweep. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the link test first: the sweep needs no links
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SetupCloudTest.PickedImage.class)
public class SetupCloudTest {
    /** getBitmap as on the SDK the app targets (22): the picked content decoded, not Robolectric's blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImage {
        /**
         * Decodes through BitmapFactory, which returns null rather than throwing when the bytes
         * are no image; the feedback test relies on that case for its load-failure toast.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // try-with-resources closes the stream opened on the resolver even when decoding
            // fails.
            try (InputStream in = new BufferedInputStream(cr.openInputStream(url))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * JUnit builds a new instance for each test method, so each test starts with a fresh AppHost
     * that is closed in tearDown.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void guestWiFiDiagnosisAndFeedbackThroughTheCloud() throws Exception {
        // Prepared before launch, so the app starts with this cloud state.
        Screens.cloudRouter(host);
        host.launch();
        // Waits up to 20 s for the router list, then opens the router with this device ID into
        // MainActivity.
        MainActivity main = Ui.open(host, host.until(RouterListActivity.class, 20000), "HY000777");

        // Guest Wi-Fi off; switched on, the form shows the defaults.
        GuestWiFiActivity guest = openGuest(main);
        // Off, the settings block conf_ll stays hidden; switching on shows it.
        assertTrue(texts(guest).contains("已关闭") && !guest.findViewById(R.id.conf_ll).isShown());
        press(guest.findViewById(R.id.status_switch));
        assertTrue(texts(guest).contains("已开启") && guest.findViewById(R.id.conf_ll).isShown());
        // The form's defaults when guest Wi-Fi has never been set: this SSID, this password and
        // the "forever" duration.
        assertForm(guest, "ACME_Guest", "12345678", R.id.forever_rb);
        EditText pwd = guest.findViewById(R.id.content_et);
        // Each press of the show button toggles the password field between visible and masked
        // input types.
        click(guest, "显示");
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(guest, "显示");
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        // The checks, then on with SSID, password and two hours.
        set(guest, R.id.ssid_et, "Guest-5G");
        // A dash is refused, because SSIDs may hold only letters, digits and underscores.
        saveShows(guest, "SSID只能包含字母、数字和下划线");
        set(guest, R.id.ssid_et, "Guest_5G");
        set(guest, R.id.content_et, "guest");
        // "guest" has 5 characters, below the 8-character minimum.
        saveShows(guest, "密码不能低于8位");
        set(guest, R.id.content_et, "guestpass1");
        // The two-hour choice reaches the router as TIME "2", as checked below.
        press(guest.findViewById(R.id.two_rb));
        click(guest, "保存");
        // The screen finishes only after the router accepts the save, and the success toast is
        // read after that.
        host.until(guest::isFinishing, 5000);
        assertEquals("客人WiFi成功开启", toast());
        JSONObject on = host.router.guest();
        // The router records exactly what the form sent: switch state, SSID, password and the
        // duration code.
        assertEquals(List.of("ON", "Guest_5G", "guestpass1", "2"), List.of(on.get("SET"), on.get("SSID"), on.get("PWD"), on.get("TIME")));

        // The router's settings load; unchanged is refused; then off.
        guest = openGuest(main);
        // Reopening fills the form from the router, not from the defaults.
        assertForm(guest, "Guest_5G", "guestpass1", R.id.two_rb);
        // Saving the loaded settings unchanged is refused before anything is sent.
        saveShows(guest, "配置尚未更改");
        press(guest.findViewById(R.id.status_switch));
        click(guest, "保存");
        host.until(guest::isFinishing, 5000);
        assertEquals("客人WiFi成功关闭", toast());
        // Only SET is checked here; the next reopening shows the other settings stay on the
        // router.
        assertEquals("OFF", host.router.guest().get("SET"));
        // Off on the router: the form holds the settings saved when it was turned on.
        guest = openGuest(main);
        // Off hides the block but keeps the last settings in the form.
        assertFalse(guest.findViewById(R.id.conf_ll).isShown());
        assertForm(guest, "Guest_5G", "guestpass1", R.id.two_rb);
        guest.finish();

        // A refused diagnosis can be run again; online per NET_DEBUG, five normal steps (a
        // re-run while busy is refused); offline, the internet and cloud steps fail.
        host.router.refused.add("NET_DEBUG");
        // NET_DEBUG is refused while the screen opens, so its first run fails with the toast; the
        // refusal is cleared before the run is started again.
        press(main.findViewById(R.id.diag_btn));
        NetDiagnosticActivity diag = host.until(NetDiagnosticActivity.class, 5000);
        host.until(() -> "设置失败".equals(toast()), 10000);
        host.router.refused.clear();
        click(diag, "诊断");
        // A second start while the first run is still busy is refused with this busy text.
        saveShows(diag, "正在检测");
        int ok = R.drawable.ic_normal, error = R.drawable.ic_error;
        // icons counts only shown icons, so five means every step has finished.
        host.until(() -> icons(diag).size() == 5, 15000);
        assertEquals(List.of(ok, ok, ok, ok, ok), icons(diag));
        // With the WAN link down, the first and last steps fail and the three middle steps pass.
        host.router.setWanLink(false, "DHCP");
        click(diag, "诊断");
        // A new run clears the previous results at once, before any step finishes.
        assertTrue(icons(diag).isEmpty());
        host.until(() -> icons(diag).size() == 5, 15000);
        assertEquals(List.of(error, ok, ok, ok, error), icons(diag));
        diag.finish();

        // Feedback: the checks; a picture that is no image; a text with a picture reaches the cloud.
        press(main.findViewById(R.id.setting_btn));
        // Feedback is reached through the settings screen's entry of that title.
        FeedbackActivity feedback = go(host, host.until(SettingActivity.class, 5000), "用户反馈", FeedbackActivity.class);
        // Sending with empty content is refused.
        saveShows(feedback, "内容不能为空");
        // These bytes decode to no bitmap, so the screen shows its load-failure toast.
        pick(feedback, "not a picture".getBytes());
        assertEquals("图片加载失败，请重新选择", toast());
        // A 40 by 30 solid red PNG whose colour and size can be checked after the app re-encodes
        // it.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(feedback, png.toByteArray());
        // A valid picture shows up as the preview drawable.
        assertNotNull(((ImageView) feedback.findViewById(R.id.pic_iv)).getDrawable());
        set(feedback, R.id.content_et, "客人WiFi很好用");
        click(feedback, "发送");
        host.until(() -> "非常感谢您的建议！".equals(toast()), 5000);
        CloudStandIn.Report report = host.cloud.reports().get(0);
        // The report carries the user ID of the account the app logged in with, and the exact
        // text.
        assertEquals(List.of(host.cloud.account("13800000001").userId, "客人WiFi很好用"), List.of(report.userId, report.text));
        JSONObject pic = (JSONObject) report.pics.get(0);
        // The picture is sent as JPEG although a PNG was picked.
        assertEquals("jpg", pic.get("pic_type"));
        // The MIME decoder accepts base64 that is broken into lines.
        byte[] jpeg = Base64.getMimeDecoder().decode(pic.getAsString("base64_pic"));
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int centre = sent.getPixel(20, 15);
        // JPEG is lossy, so the centre pixel (20, 15) is checked against thresholds instead of
        // exact red; the size must survive unchanged.
        assertTrue(sent.getWidth() == 40 && sent.getHeight() == 30 && Color.red(centre) > 200 && Color.green(centre) < 50);
    }

    /** The radar sweep (no screen uses it) turns while scanning and stands still once stopped. */
    @Test
    public void theScanViewSweepTurnsBetweenStartScanningAndStop() {
        // Built directly with null attributes; no activity hosts it.
        ScanView view = new ScanView(AppHost.app(), null);
        // A 562 by 562 box puts the centre at (281, 281); the point (156, 281) lies 125 px left of
        // it, inside the 200 px sweep.
        view.layout(0, 0, 562, 562);
        Bitmap start = frame(view);
        // At angle 0 the sweep points left from the centre (281, 281), 200 px long.
        assertTrue(Color.alpha(start.getPixel(156, 281)) > 0);
        view.startScanning();
        // Robolectric's main looper runs only when told; idling it for 1000 ms runs the animation
        // frames due in that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Bitmap turned = frame(view);
        // After turning, the frame differs and the sweep no longer covers its starting point.
        assertTrue(!turned.sameAs(start) && Color.alpha(turned.getPixel(156, 281)) == 0);
        view.stop();
        // The 200 ms after stop let any frame already posted run, so the reference frame is taken
        // once the view is still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap stopped = frame(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A further second of looper time leaves the frame identical, so no frames are drawn after
        // stop.
        assertTrue(frame(view).sameAs(stopped));
    }

    /**
     * Each frame is drawn into a new transparent bitmap, so alpha 0 at a pixel means nothing was
     * drawn there.
     */
    private static Bitmap frame(ScanView view) {
        Bitmap bitmap = Bitmap.createBitmap(562, 562, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Opens guest Wi-Fi from the main screen and returns once the SSID field is filled, which
     * marks the router's settings as loaded.
     */
    private GuestWiFiActivity openGuest(MainActivity main) {
        press(main.findViewById(R.id.guest_btn));
        GuestWiFiActivity guest = host.until(GuestWiFiActivity.class, 5000);
        host.until(() -> !text(guest, R.id.ssid_et).isEmpty(), 10000);
        return guest;
    }

    /**
     * Checks SSID and password text together, then that the given duration radio button is the
     * checked one.
     */
    private static void assertForm(Activity guest, String ssid, String pwd, int time) {
        assertEquals(List.of(ssid, pwd), List.of(text(guest, R.id.ssid_et), text(guest, R.id.content_et)));
        assertTrue(((RadioButton) guest.findViewById(time)).isChecked());
    }

    /** The icon each finished diagnosis step shows. */
    private static List<Integer> icons(Activity diag) {
        // ListView holds children only for rows laid out on screen; all five steps fit in the view
        // here.
        ListView list = diag.findViewById(R.id.diag_info_lv);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.icon_iv);
            // Rows of unfinished steps hide their icon, so only shown icons are counted;
            // getCreatedFromResId gives the drawable's resource so it can be compared with
            // R.drawable values.
            if (icon.isShown()) icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /** Hands back a file the gallery picked, as the picker would. */
    private static void pick(Activity feedback, byte[] content) throws IOException {
        // The same file in the app's files directory is overwritten on each call.
        File file = new File(AppHost.app().getFilesDir(), "picked");
        Files.write(file.toPath(), content);
        click(feedback, "添加图片");
        // The button must have started a GET_CONTENT request for a result; the reply then carries
        // a file URI, which the PickedImage shadow decodes.
        Intent request = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(feedback).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
