package com.dorvivex;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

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

import java.util.List;

import static com.dorvivex.Screens.click;
import static com.dorvivex.Screens.confirm;
import static com.dorvivex.Screens.dialogTexts;
import static com.dorvivex.Screens.texts;
import static com.dorvivex.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

        // ST1: no stored account, a newer firmware, share rows hidden for a local router.
        List<String> texts = texts(setting);
        assertTrue(texts.toString(), texts.contains("账户信息    未登录"));
        assertTrue(setting.findViewById(R.id.update_tip_iv).isShown());
        assertTrue(!texts.contains("分享管理") && !texts.contains("分享路由器"));

        // ST6: each row opens its screen.
        Object[][] rows = {{"路由器设置", RouterConfActivity.class}, {"管理员密码", AdminMgrActivity.class},
                {"路由器信息", RouterDetailActivity.class}, {"上网向导", NetNavActivity.class},
                {"账户信息    未登录", LoginActivity.class}, {"用户反馈", FeedbackActivity.class}, {"关于", AboutActivity.class}};
        Intent about = null, detail = null, admin = null;
        for (Object[] row : rows) {
            click(setting, (String) row[0]);
            Intent started = shadowOf(setting).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[1] == AboutActivity.class) about = started;
            if (row[1] == RouterDetailActivity.class) detail = started;
            if (row[1] == AdminMgrActivity.class) admin = started;
        }

        // AB1: router firmware and app version.
        texts = texts(host.open(about));
        assertTrue(texts.toString(), texts.contains("1.0.3") && texts.contains("1.0"));
        // RD1: the WAN the router got over DHCP, its LAN address and SSID; not bound to an account.
        texts = texts(host.open(detail));
        assertTrue(texts.toString(), texts.containsAll(List.of("自动获取（DHCP）", "10.0.0.2", "10.0.0.1",
                "255.255.255.0", "192.168.8.1", host.router.wifi().getAsString("SSID"), "尚未绑定")));

        // AD1: the checks, then a new admin password reaches the router and the database.
        Activity adminMgr = host.open(admin);
        EditText pwd = adminMgr.findViewById(R.id.content_et), confirmPwd = adminMgr.findViewById(R.id.confirm_pwd_et);
        click(adminMgr, "保存");
        assertEquals("密码不能为空", toast());
        pwd.setText("abcd");
        confirmPwd.setText("abcd");
        click(adminMgr, "保存");
        assertEquals("密码过短", toast());
        pwd.setText("secret1");
        confirmPwd.setText("secret2");
        click(adminMgr, "保存");
        assertEquals("两次密码不一致，请重新输入", toast());
        confirmPwd.setText("secret1");
        click(adminMgr, "保存");
        host.until(adminMgr::isFinishing, 5000);
        assertEquals("修改管理员密码成功", toast());
        assertEquals("secret1", host.router.adminPassword());
        assertEquals("secret1", DBUtils.getRouterById(host.router.devId()).getRootPassword());

        // ST2: the check offers the newer firmware; the upgrade runs to 10, then restarts the router.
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
