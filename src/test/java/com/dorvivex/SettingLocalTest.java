package com.dorvivex;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvivex.activities.AboutActivity;
import com.dorvivex.activities.AdminMgrActivity;
import com.dorvivex.activities.FeedbackActivity;
import com.dorvivex.activities.LoginActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.NetNavActivity;
import com.dorvivex.activities.RouterConfActivity;
import com.dorvivex.activities.RouterDetailActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.activities.SettingActivity;
import com.dorvivex.receiver.NetStatusChangedReceiver;
import com.dorvivex.utils.db.DBUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static com.dorvivex.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings of a router logged in locally: overview, sub-screens, admin password, firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingLocalTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void localRouterSettingsAdminPasswordAndUpgradeThenTheNextLoginUsesTheNewPassword() throws Exception {
        AppHost.introSeen();
        host.startRouter().setLastVer("1.0.4");
        host.launch();
        host.until(MainActivity.class, 20000).findViewById(R.id.setting_btn).performClick();
        SettingActivity setting = host.until(SettingActivity.class, 5000);

        // No stored account, a newer firmware, share rows hidden for a local router.
        List<String> texts = texts(setting);
        assertTrue(texts.toString(), texts.contains("账户信息    未登录"));
        assertTrue(setting.findViewById(R.id.update_tip_iv).isShown());
        assertTrue(!texts.contains("分享管理") && !texts.contains("分享路由器"));

        // Each row opens its screen.
        Object[][] rows = {{"路由器设置", RouterConfActivity.class}, {"管理员密码", AdminMgrActivity.class},
                {"路由器信息", RouterDetailActivity.class}, {"上网向导", NetNavActivity.class},
                {"账户信息    未登录", LoginActivity.class}, {"用户反馈", FeedbackActivity.class}, {"关于", AboutActivity.class}};
        Map<Object, Intent> started = new HashMap<>();
        for (Object[] row : rows) {
            click(setting, (String) row[0]);
            started.put(row[1], shadowOf(setting).getNextStartedActivity());
            assertEquals(((Class<?>) row[1]).getName(), started.get(row[1]).getComponent().getClassName());
        }

        // About: router firmware and app version.
        texts = texts(host.open(started.get(AboutActivity.class)));
        assertTrue(texts.toString(), texts.contains("1.0.3") && texts.contains("1.0"));
        // Router details: the WAN the router got over DHCP, its LAN address and SSID; not bound
        // to an account.
        texts = texts(host.open(started.get(RouterDetailActivity.class)));
        assertTrue(texts.toString(), texts.containsAll(List.of("自动获取（DHCP）", "10.0.0.2", "10.0.0.1",
                "255.255.255.0", "192.168.8.1", host.router.wifi().getAsString("SSID"), "尚未绑定")));

        // Admin password: the checks, then a new admin password reaches the router and the database.
        Activity adminMgr = host.open(started.get(AdminMgrActivity.class));
        String[][] entries = {{"", "", "密码不能为空"}, {"abcd", "abcd", "密码过短"}, {"secret1", "secret2", "两次密码不一致，请重新输入"}};
        for (String[] entry : entries) {
            set(adminMgr, R.id.content_et, entry[0]);
            set(adminMgr, R.id.confirm_pwd_et, entry[1]);
            saveShows(adminMgr, entry[2]);
        }
        set(adminMgr, R.id.confirm_pwd_et, "secret1");
        click(adminMgr, "保存");
        host.until(adminMgr::isFinishing, 5000);
        assertEquals("修改管理员密码成功", toast());
        assertEquals("secret1", host.router.adminPassword());
        assertEquals("secret1", DBUtils.getRouterById(host.router.devId()).getRootPassword());

        // An upgrade poll the router leaves unanswered closes its progress dialog when it times out.
        click(setting, "系统检测");
        host.run(100);
        host.router.hold = new CountDownLatch(1);
        confirm(setting);
        DialogFragment progress = (DialogFragment) Ui.field(setting, "mProgressDialog");
        host.until(progress::isAdded, 5000);
        host.until(() -> !progress.isAdded(), 20000);
        host.router.hold.countDown();
        host.router.hold = null;

        // The firmware check offers the newer firmware; the upgrade runs to 10, then restarts the router.
        click(setting, "系统检测");
        host.run(100);
        assertTrue(dialogTexts(setting).contains("您的当前路由器固件版本是1.0.3，最新版是1.0.4，是否需要升级？"));
        confirm(setting);
        host.until(() -> dialogTexts(setting).contains("升级成功，需要重新启动路由器，是否立即启动？"), 15000);
        assertEquals("1.0.4", host.router.ver());
        confirm(setting);
        host.until(RouterListActivity.class, 10000);
        assertEquals("重启成功", toast());

        // The phone rejoins the router's Wi-Fi: a new local login (the router rejects a wrong admin
        // password) reads the upgraded firmware.
        new NetStatusChangedReceiver().onReceive(AppHost.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until(() -> texts(host.current()).contains("已连接本地小白路由器"), 20000);
        assertEquals("1.0.4", AppHost.app().localRouter().getVer());
    }
}
