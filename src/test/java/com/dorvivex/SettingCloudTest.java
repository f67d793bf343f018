package com.dorvivex;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.dorvivex.activities.RouterConfActivity;
import com.dorvivex.activities.RouterDetailActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.activities.SettingActivity;
import com.dorvivex.activities.SharedMgrActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.CloudStandIn;

import static com.dorvivex.Screens.*;
import static com.dorvivex.Ui.press;
import static com.dorvivex.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings of a router the account owns, reached through the cloud's relay. */
@RunWith(RobolectricTestRunner.class)
public class SettingCloudTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void cloudRouterSettingsShareWiFiRestartAndReset() throws Exception {
        Screens.cloudRouter(host);
        String friend = host.cloud.addAccount("13800000002", "pwd2").userId;
        String other = host.cloud.addAccount("13800000003", "pwd3").userId;
        CloudStandIn.Device device = host.cloud.devices().get("HY000777");
        device.sharedTo.add(friend);
        host.launch();
        SettingActivity setting = openSetting();

        // The account that is logged in; share rows for an owned router; firmware is current.
        List<String> texts = texts(setting);
        assertTrue(texts.toString(), texts.containsAll(List.of("账户信息    13800000001", "分享管理", "分享路由器")));
        assertFalse(setting.findViewById(R.id.update_tip_iv).isShown());
        click(setting, "系统检测");
        assertTrue(dialogTexts(setting).contains("您的路由器固件已经是最新版"));
        confirm(setting);

        // Sharing: the scanned text is the user id the router is shared to; a code of no user fails.
        click(setting, "分享路由器");
        Intent scan = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        for (String scanned : new String[] {"nobody", other}) {
            shadowOf(setting).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
            host.until(() -> (scanned.equals(other) ? "分享成功" : "设置失败").equals(toast()), 5000);
        }
        assertTrue(device.sharedTo.contains(other));

        // Share management: the list the router came with; cancelling the share reaches the cloud.
        SharedMgrActivity shared = go(host, setting, "分享管理", SharedMgrActivity.class);
        assertTrue(texts(shared).contains("13800000002"));
        click(shared, "取消分享");
        host.until(() -> "取消分享成功".equals(toast()), 5000);
        assertFalse(device.sharedTo.contains(friend) || texts(shared).contains("13800000002"));
        shared.finish();
        click(setting, "分享管理");
        assertTrue(texts(host.until(SharedMgrActivity.class, 5000)).contains("暂未分享给任何人"));
        host.current().finish();

        // Router settings: the checks, the password toggle, then a new SSID and password reach the router.
        RouterConfActivity conf = go(host, setting, "路由器设置", RouterConfActivity.class);
        EditText pwd = conf.findViewById(R.id.content_et);
        assertEquals(List.of("HY_0777", "12345678"), List.of(text(conf, R.id.ssid_et), pwd.getText().toString()));
        set(conf, R.id.ssid_et, "");
        saveShows(conf, "SSID不能为空");
        set(conf, R.id.ssid_et, "Study_5G");
        pwd.setText("1234567");
        saveShows(conf, "密码不能低于8位");
        click(conf, "显示");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(conf, "显示");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.setText("studypass9");
        click(conf, "保存");
        host.until(conf::isFinishing, 5000);
        assertEquals("设置成功", toast());
        assertEquals(List.of("Study_5G", "studypass9"), List.of(host.router.wifi().get("SSID"), host.router.wifi().get("PWD")));

        // Restart after its confirm, then the router list; opening the router again reads
        // its new Wi-Fi (GET_CONFIG) and its owner.
        click(setting, "重启路由器");
        assertTrue(dialogTexts(setting).contains("系统重启"));
        confirm(setting);
        host.until(RouterListActivity.class, 10000);
        assertEquals("重启成功", toast());
        setting = openSetting();
        click(setting, "路由器信息");
        texts = texts(host.until(RouterDetailActivity.class, 5000));
        assertTrue(texts.toString(), texts.containsAll(List.of("Study_5G", "已绑定13800000001")));
        host.current().finish();

        // Factory reset after its confirm, then the router list.
        click(setting, "恢复出厂设置");
        assertTrue(dialogTexts(setting).contains("您是否需要恢复出厂设置？"));
        confirm(setting);
        host.until(RouterListActivity.class, 10000);
        assertEquals("恢复成功", toast());
        assertNull(host.router.wifi());
    }

    private SettingActivity openSetting() {
        press(Ui.open(host, host.until(RouterListActivity.class, 20000), "HY000777").findViewById(R.id.setting_btn));
        return host.until(SettingActivity.class, 5000);
    }
}
