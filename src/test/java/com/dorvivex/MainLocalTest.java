package com.dorvivex;

import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorvivex.activities.GuestWiFiActivity;
import com.dorvivex.activities.LoginActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.NetDiagnosticActivity;
import com.dorvivex.activities.ParentalControlActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.activities.SettingActivity;
import com.dorvivex.activities.SmartHomeActivity;
import com.dorvivex.activities.TerminalMgrActivity;
import com.dorvivex.dialog.InfoDialog;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;
import standin.UpdateStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard of the router on the Wi-Fi, with no cloud account. */
@RunWith(RobolectricTestRunner.class)
public class MainLocalTest {
    private static UpdateStandIn sUpdate;
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void updateServer() throws Exception {
        sUpdate = AppHost.startUpdate();
    }

    @AfterClass
    public static void stopUpdateServer() {
        sUpdate.stop();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void dashboardOfTheLocalRouter() throws Exception {
        AppHost.introSeen();
        RouterStandIn router = host.startRouter();
        File apk = File.createTempFile("smartwifi", ".apk");
        sUpdate.publish(router.ver(), 1, "1.0", apk);
        host.launch();
        MainActivity main = host.until(MainActivity.class, 20000);
        View gauge = main.findViewById(R.id.status_view);

        // The poll fills the gauge (used memory), speeds, device count, uptime and internet icon.
        host.until(() -> router.sysInfo() != null && (int) Ui.field(gauge, "mOriginalValue")
                == 100 - Integer.parseInt(router.sysInfo().getAsString("MEM")), 10000);
        assertEquals("设备连接数 3", Ui.text(main, R.id.device_num_tv));
        // Each speed label is the value view and the unit view joined.
        assertEquals("192KB/s", Ui.text(main, R.id.up_tv) + Ui.text(main, R.id.up_order_tv));
        assertEquals("768KB/s", Ui.text(main, R.id.down_tv) + Ui.text(main, R.id.down_order_tv));
        assertEquals(R.drawable.net_status_normal, Ui.image(main, R.id.status_iv));
        // Uptime reads as optional minutes plus seconds, each followed by a space.
        host.until(() -> Ui.text(main, R.id.run_time_tv).matches("运行时间 (\\d+分 )?\\d+秒 "), 3000);

        // An unbound router, no account: the bind prompt leads to the login, and comes once.
        InfoDialog bind = Ui.dialog(host, main, "路由器绑定");
        assertEquals("路由器绑定就能升级为智能路由器，是否立即绑定？", Ui.info(bind));
        Ui.answer(bind, true);
        assertEquals(LoginActivity.class.getName(), Ui.started(main));
        // Counts the system-info polls so far, then waits for two more to see that the bind prompt
        // does not come back.
        int polls = Ui.count(router, "GET_SYSINFO");
        host.until(() -> Ui.count(router, "GET_SYSINFO") > polls + 1, 10000);
        assertNull(Ui.dialog(main, "路由器绑定"));
        // No firmware, app or Wi-Fi password prompt: firmware current, no newer app, a Wi-Fi password set.
        assertNull(Ui.dialog(main, "固件升级"));
        assertTrue(sUpdate.paths().contains("/app/android/1.0.3/version.json"));
        assertNull(Ui.dialog(main, "版本更新"));
        assertNull(Ui.dialog(main, "安全提示"));

        // A local router without the cloud but with internet: switching Wi-Fi asks to log in.
        host.until(() -> AppHost.app().isInternet(), 10000);
        Ui.press(main.findViewById(R.id.wifi_btn));
        InfoDialog wifi = Ui.dialog(host, main, "开关WiFi");
        assertEquals("本地暂不支持开关WiFi操作，请登陆云平台进行操作", Ui.info(wifi));
        Ui.answer(wifi, true);
        assertEquals(LoginActivity.class.getName(), Ui.started(main));
        // The refused switch leaves both the router and the icon unchanged.
        assertEquals("MAX", router.wifi().getAsString("SLEVEL"));
        assertEquals(R.drawable.option_wifi_02, Ui.image(main, R.id.wifi_btn));

        // Without the cloud the speak button only explains itself.
        Ui.touch(main.findViewById(R.id.speak_btn), MotionEvent.ACTION_DOWN);
        InfoDialog voice = Ui.dialog(host, main, "语音控制");
        assertEquals("本地暂不支持语音控制，请登陆云平台进行操作", Ui.info(voice));
        Ui.answer(voice, false);

        // Safe mode on, then off.
        Ui.press(main.findViewById(R.id.safe_btn));
        host.until(() -> "ON".equals(router.safe()) && "安全模式已开启".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(R.drawable.option_safe_02, Ui.image(main, R.id.safe_btn));
        Ui.press(main.findViewById(R.id.safe_btn));
        host.until(() -> "OFF".equals(router.safe()) && "安全模式已关闭".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(R.drawable.option_safe_01, Ui.image(main, R.id.safe_btn));

        // A tap on the gauge's icon optimises the router and drains and refills the gauge.
        int speeds = Ui.count(router, "SPEED_DEVICE");
        Ui.draw(gauge);
        Ui.touch(gauge, MotionEvent.ACTION_DOWN);
        Ui.touch(gauge, MotionEvent.ACTION_UP);
        // Right after the release the gauge is already animating; the second wait sees the
        // animation end.
        assertTrue((boolean) Ui.field(gauge, "mAnimating"));
        host.until(() -> Ui.count(router, "SPEED_DEVICE") > speeds, 10000);
        host.until(() -> !(boolean) Ui.field(gauge, "mAnimating"), 10000);

        // Each button opens its screen; the internet icon only without internet.
        int[] buttons = {R.id.more_btn, R.id.setting_btn, R.id.mgr_btn, R.id.smart_btn, R.id.diag_btn,
                R.id.parental_btn, R.id.guest_btn};
        // The screens are listed in the same order as the buttons, so index i pairs each button
        // with its screen.
        Class<?>[] screens = {RouterListActivity.class, SettingActivity.class, TerminalMgrActivity.class,
                SmartHomeActivity.class, NetDiagnosticActivity.class, ParentalControlActivity.class,
                GuestWiFiActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Ui.press(main.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), Ui.started(main));
        }
        Ui.press(main.findViewById(R.id.status_iv));
        // While there is internet, a tap on the status icon starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back once warns, back twice exits.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        // The first back only shows the toast, and the dashboard stays open.
        assertTrue(!main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // The second back finishes the dashboard and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
