/*
 * Runs one Robolectric test against a router logged in locally, with no cloud started. It goes
 * through the WAN wizard in static, PPPoE and DHCP modes, the router Wi-Fi settings, feedback's
 * refusal without the cloud, a refused guest Wi-Fi load, guest Wi-Fi switched on with its defaults
 * and the smart-home search. After each save it reads host.router to see what arrived. The router
 * is started with a static WAN before launch, so the wizard opens prefilled; introSeen skips the
 * slides.
 */
package com.dorvivex;

import android.widget.RadioButton;

import com.dorvivex.activities.FeedbackActivity;
import com.dorvivex.activities.GuestWiFiActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.NetNavActivity;
import com.dorvivex.activities.RouterConfActivity;
import com.dorvivex.activities.SettingActivity;
import com.dorvivex.activities.SmartHomeActivity;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.dorvivex.Screens.*;
import static com.dorvivex.Ui.press;
import static com.dorvivex.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Router set-up screens of a router logged in locally, with no cloud. */
@RunWith(RobolectricTestRunner.class)
public class SetupLocalTest {
    /**
     * A fresh host per test instance, closed in tearDown.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void wanModesWiFiGuestWiFiSmartHomeAndFeedbackWithoutTheCloud() throws Exception {
        // Marks the intro as seen, so the launch skips the slides that SplashWiFiConfTest walks
        // through.
        AppHost.introSeen();
        // A static WAN on the router makes the wizard open on its static panel filled with these
        // values.
        host.startRouter().setWan(new JSONObject(Map.of("CTYPE", "STATIC", "IP", "10.1.1.2",
                "MASK", "255.255.255.0", "GTW", "10.1.1.1", "DNS", "10.1.1.1")));
        host.launch();
        // With a local router the launch goes straight to the main screen, without the router
        // list.
        MainActivity main = host.until(MainActivity.class, 20000);
        press(main.findViewById(R.id.setting_btn));
        SettingActivity setting = host.until(SettingActivity.class, 5000);

        // The static panel prefilled from the router; another mode shows its own panel.
        NetNavActivity nav = go(host, setting, "上网向导", NetNavActivity.class);
        // The radio button and panel follow the router's CTYPE.
        assertTrue(((RadioButton) nav.findViewById(R.id.static_rb)).isChecked());
        assertTrue(nav.findViewById(R.id.static_ll).isShown() && !nav.findViewById(R.id.pppoe_ll).isShown());
        assertEquals(List.of("10.1.1.2", "255.255.255.0"), List.of(text(nav, R.id.ip_et), text(nav, R.id.mask_et)));
        // The modes are exclusive: choosing PPPoE swaps the panels and unchecks static.
        press(nav.findViewById(R.id.pppoe_rb));
        assertTrue(nav.findViewById(R.id.pppoe_ll).isShown() && !nav.findViewById(R.id.static_ll).isShown());
        assertFalse(((RadioButton) nav.findViewById(R.id.static_rb)).isChecked());
        // The checks, then each mode's settings reach the router.
        saveShows(nav, "账户不能为空");
        set(nav, R.id.account_et, "user01");
        // With the account filled, an empty PPPoE password is refused next.
        saveShows(nav, "密码不能为空");
        // Back to static, whose fields are checked when saving.
        press(nav.findViewById(R.id.static_rb));
        set(nav, R.id.ip_et, "10.1.1");
        // An address with only three parts is refused.
        saveShows(nav, "IP地址格式错误");
        set(nav, R.id.ip_et, "10.1.1.9");
        set(nav, R.id.mask_et, "255.0.255.0");
        saveShows(nav, "非法的子网掩码");
        set(nav, R.id.mask_et, "255.255.0.0");
        // A refused save closes its progress dialog; saving again goes through.
        host.router.refused.add("SET_CONFIG");
        click(nav, "保存");
        // host.current() is checked because the progress dialog belongs to the screen in front.
        host.until(() -> "设置失败".equals(toast()) && !Ui.progress(host.current()), 5000);
        host.router.refused.clear();
        click(nav, "保存");
        host.until(nav::isFinishing, 5000);
        assertEquals("配置成功", toast());
        // Only IP and MASK changed; gateway and DNS are kept from the prefill, and the router's
        // WAN map holds exactly these five keys.
        assertEquals(Map.of("CTYPE", "STATIC", "IP", "10.1.1.9", "MASK", "255.255.0.0", "GTW", "10.1.1.1",
                "DNS", "10.1.1.1"), host.router.wan());

        // Each mode is saved from a freshly opened wizard.
        nav = go(host, setting, "上网向导", NetNavActivity.class);
        press(nav.findViewById(R.id.pppoe_rb));
        set(nav, R.id.account_et, "user01");
        set(nav, R.id.content_et, "pppoe01");
        click(nav, "保存");
        host.until(nav::isFinishing, 5000);
        JSONObject wan = host.router.wan();
        // PPPoE sends its account and password as USER and PWD.
        assertEquals(List.of("PPPOE", "user01", "pppoe01"), List.of(wan.get("CTYPE"), wan.get("USER"), wan.get("PWD")));

        nav = go(host, setting, "上网向导", NetNavActivity.class);
        press(nav.findViewById(R.id.dhcp_rb));
        // DHCP needs no fields, so both panels are hidden.
        assertFalse(nav.findViewById(R.id.pppoe_ll).isShown() || nav.findViewById(R.id.static_ll).isShown());
        click(nav, "保存");
        host.until(nav::isFinishing, 5000);
        // Only CTYPE is checked for DHCP.
        assertEquals("DHCP", host.router.wan().get("CTYPE"));

        // Router settings without the cloud: the new Wi-Fi reaches the router and the phone must rejoin it.
        RouterConfActivity conf = go(host, setting, "路由器设置", RouterConfActivity.class);
        set(conf, R.id.ssid_et, "Home_2G");
        set(conf, R.id.content_et, "homepass9");
        // Without the cloud, the save goes to the router and a dialog asks the phone to rejoin the
        // changed Wi-Fi.
        click(conf, "保存");
        host.until(() -> dialogTexts(conf).contains("WiFi信息已改变，请重新连接WiFi"), 5000);
        assertEquals(List.of("Home_2G", "homepass9"), List.of(host.router.wifi().get("SSID"), host.router.wifi().get("PWD")));
        conf.finish();

        // Feedback needs the cloud.
        FeedbackActivity feedback = go(host, setting, "用户反馈", FeedbackActivity.class);
        set(feedback, R.id.content_et, "信号很好");
        // Sending feedback is refused until a cloud account is logged in.
        saveShows(feedback, "请先登陆云平台");
        feedback.finish();
        setting.finish();

        // A refused load closes its progress dialog.
        host.router.refused.add("GET_GSTWIFI");
        // With GET_GSTWIFI refused, opening guest Wi-Fi shows the failure toast and must not leave
        // the progress dialog showing.
        press(main.findViewById(R.id.guest_btn));
        GuestWiFiActivity refused = host.until(GuestWiFiActivity.class, 5000);
        host.until(() -> "设置失败".equals(toast()) && !Ui.progress(refused), 5000);
        refused.finish();
        // Cleared so the next opening loads normally.
        host.router.refused.clear();

        // Without the cloud, turning guest Wi-Fi on with the defaults ends with the restart notice.
        press(main.findViewById(R.id.guest_btn));
        GuestWiFiActivity guest = host.until(GuestWiFiActivity.class, 5000);
        // A filled SSID field marks the load as done.
        host.until(() -> !text(guest, R.id.ssid_et).isEmpty(), 5000);
        assertTrue(texts(guest).contains("已关闭"));
        // Saving while the switch is still off and nothing changed is refused with the "already
        // off" notice.
        saveShows(guest, "客人WiFi已经关闭");
        press(guest.findViewById(R.id.status_switch));
        click(guest, "保存");
        // Locally, enabling ends in a dialog announcing the router's restart, not in closing the
        // screen as in the cloud test.
        host.until(() -> dialogTexts(guest).contains("配置完成，路由器即将重启，请稍后重新打开"), 5000);
        assertEquals("客人WiFi成功开启", toast());
        JSONObject on = host.router.guest();
        // The defaults reach the router; the default duration "forever" is sent as TIME "9", while
        // two hours is "2" in SetupCloudTest.
        assertEquals(List.of("ON", "ACME_Guest", "12345678", "9"), List.of(on.get("SET"), on.get("SSID"), on.get("PWD"), on.get("TIME")));
        guest.finish();

        // Smart home: after the wait the failure art and notice; confirming closes the screen.
        press(main.findViewById(R.id.smart_btn));
        // Waits up to 8 s for the search to give up and show its notice.
        SmartHomeActivity smart = host.until(SmartHomeActivity.class, 5000);
        host.until(() -> dialogTexts(smart).contains("本地暂未扫描到智能家居"), 8000);
        // The search view's background switches to the failure art.
        assertEquals(R.drawable.smart_home_fail,
                shadowOf(smart.findViewById(R.id.search_gtv).getBackground()).getCreatedFromResId());
        // Confirming the notice finishes the screen.
        confirm(smart);
        assertTrue(smart.isFinishing());
    }
}
