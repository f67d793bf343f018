package com.dorvivex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterConfActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.service.UpgradeService;
import com.dorvivex.utils.common.FileUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.RouterStandIn;
import standin.UpdateStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prompts the dashboard opens with: firmware upgrade, app update, weak Wi-Fi password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryMappedFileDataSource.class)
public class MainUpgradeTest {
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
    public void upgradePromptsOfTheLocalRouter() throws Exception {
        AppHost.introSeen();
        RouterStandIn router = host.startRouter();
        router.setLastVer("1.0.4");
        router.wifi().remove("PWD");
        // A newer app (code 2 > the app's 1) for routers on 1.0.3: the app's build output, signed
        // with the app's key, which the installed app carries too.
        AppHost.signInstalledApp();
        sUpdate.publish("1.0.3", 2, "1.1", new File("target/smartwifi.apk"));
        host.launch();
        MainActivity main = host.until(MainActivity.class, 20000);

        // A Wi-Fi without a password prompts to change it.
        InfoDialog weak = Ui.dialog(host, main, "安全提示");
        assertEquals("您的无线WiFi存在风险，是否立即修改", Ui.info(weak));
        Ui.answer(weak, true);
        assertEquals(RouterConfActivity.class.getName(), Ui.started(main));

        // version.json names a newer app; the update runs UpgradeService.
        InfoDialog update = Ui.dialog(host, main, "版本更新");
        assertEquals("您当前的星河管家app版本是1.0，最新的版本为1.1，是否更新？", Ui.info(update));
        Ui.answer(update, true);
        // The download shows its progress, then a tap installs the downloaded file.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        host.until(() -> host.services.stream().anyMatch(s -> s instanceof UpgradeService)
                && "下载成功".equals(text(shadowOf(nm).getNotification(0))), 10000);
        File download = new File(FileUtils.getCacheDirectory(main), "smartwifi.apk");
        Intent install = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(download), install.getData());
        assertTrue(download.isFile());
        // A file that no one signed is deleted, and the download ends as failed: the prompt's
        // 确定 once more, with the server's file replaced.
        File unsigned = File.createTempFile("smartwifi", ".apk");
        byte[] body = new byte[50000];
        Arrays.fill(body, (byte) 'x');
        Files.write(unsigned.toPath(), body);
        sUpdate.publish("1.0.3", 2, "1.1", unsigned);
        main.startService(new Intent(main, UpgradeService.class));
        host.until(() -> "下载失败".equals(text(shadowOf(nm).getNotification(0))), 10000);
        assertFalse(download.exists());
        assertEquals(0, shadowOf(nm).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT);

        // VER differs from LAST_VER: UPGRADE until done, then RESTART.
        InfoDialog firmware = Ui.dialog(host, main, "固件升级");
        assertEquals("您的当前路由器固件版本是1.0.3，最新版是1.0.4，是否需要升级？", Ui.info(firmware));
        Ui.answer(firmware, true);
        host.until(() -> Ui.dialog(main, "固件升级") != null
                && Ui.info(Ui.dialog(main, "固件升级")).equals("升级成功，需要重新启动路由器，是否立即启动？"), 20000);
        assertEquals("1.0.4", router.ver());
        Ui.answer(Ui.dialog(main, "固件升级"), true);
        // Only the main looper runs from here: the router list is asked for, not opened.
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowToast.showedToast("重启成功") && System.currentTimeMillis() < end) {
            AppHost.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(ShadowToast.showedToast("重启成功"));
        assertTrue(router.methods().contains("RESTART"));
        assertEquals(RouterListActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerAppWithoutANameOffersNoUpdateAndKeepsTheAppRunning() throws Exception {
        AppHost.introSeen();
        RouterStandIn router = host.startRouter();
        // A newer app whose version.json line lacks its name: "2 ".
        sUpdate.publish(router.ver(), 2, "", new File("target/smartwifi.apk"));
        sUpdate.paths().clear();
        host.launch();
        MainActivity main = host.until(MainActivity.class, 20000);
        host.until(() -> sUpdate.paths().contains("/app/android/1.0.3/version.json"), 10000);
        host.run(1000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(Ui.dialog(main, "版本更新"));
    }

    private static String text(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
