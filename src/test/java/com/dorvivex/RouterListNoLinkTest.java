package com.dorvivex;

import android.view.KeyEvent;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.RouterListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import static com.dorvivex.RouterLists.empty;
import static com.dorvivex.RouterLists.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A first run that logged in to the cloud, whose link drops while the intro is still read. */
@RunWith(RobolectricTestRunner.class)
public class RouterListNoLinkTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void listWithNeitherLinkShowsNoDevicesAndBackExits() throws Exception {
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        host.launch();
        IntroActivity intro = host.until(IntroActivity.class, 20000);
        host.cloud.stop();
        host.until(() -> !AppHost.app().isCloudNormal(), 10000);
        intro.onDonePressed();
        RouterListActivity list = host.until(RouterListActivity.class, 5000);
        host.run(100);
        // Without the cloud and without a local router.
        assertEquals("暂无设备", empty(list));
        assertTrue(rows(list).isEmpty());
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("13800000001（未登陆）"));
        // The bar's refresh finds no local router either.
        list.findViewById(R.id.left_operation_btn).performClick();
        assertEquals("无法连接本地路由器", empty(list));
        // The cloud comes back; its login reloads the list.
        host.cloud.start();
        host.until(() -> "您的账号尚未绑定任何路由器".equals(empty(list)), 40000);
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("13800000001"));
        // No dashboard below, so back exits the app.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
