package com.dorvivex;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorvivex.activities.LoginActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InputDialog;
import com.dorvivex.dialog.OptionDialog;
import com.dorvivex.utils.db.DBUtils;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.dorvivex.RouterLists.count;
import static com.dorvivex.RouterLists.dialog;
import static com.dorvivex.RouterLists.empty;
import static com.dorvivex.RouterLists.press;
import static com.dorvivex.RouterLists.pull;
import static com.dorvivex.RouterLists.rows;
import static com.dorvivex.RouterLists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The router list reached from the dashboard of the router on the Wi-Fi, with no cloud. */
@RunWith(RobolectricTestRunner.class)
public class RouterListLocalTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void listsRenamesAndLosesTheLocalRouter() throws Exception {
        AppHost.introSeen();
        host.startRouter();
        host.launch();
        MainActivity main = host.until(MainActivity.class, 20000);
        main.findViewById(R.id.more_btn).performClick();
        RouterListActivity list = host.until(RouterListActivity.class, 5000);
        // Without the cloud: the local router alone.
        host.until(() -> rows(list).equals(Arrays.asList("小白路由 在线")), 5000);
        List<String> texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已连接本地小白路由器", "云端未登录")));

        // Adding needs the cloud.
        list.findViewById(R.id.operation_btn).performClick();
        host.run(100);
        assertEquals("请先登录云平台", ShadowToast.getTextOfLatestToast());
        assertFalse(host.activities.stream().anyMatch(a -> a instanceof CaptureActivity));

        // A local router's menu only renames, into the database.
        press(list, "小白路由");
        host.run(100);
        OptionDialog menu = dialog(list, OptionDialog.class);
        assertEquals(Arrays.asList("修改备注名"), AppHost.texts(menu.getView()));
        menu.getView().findViewById(R.id.nickname_btn).performClick();
        host.run(100);
        InputDialog input = dialog(list, InputDialog.class);
        ((EditText) input.getView().findViewById(R.id.content_et)).setText("客厅路由");
        input.getView().findViewById(R.id.confirm_btn).performClick();
        host.run(100);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("客厅路由", DBUtils.getRouterById(host.router.devId()).getNickname());
        assertEquals(Arrays.asList("客厅路由 在线"), rows(list));

        // Without the cloud the user button logs in.
        list.findViewById(R.id.user_iv).performClick();
        host.until(LoginActivity.class, 5000).finish();

        // A local router opens its dashboard at once.
        tap(list, "客厅路由");
        host.until(() -> host.current() instanceof MainActivity && host.current() != main, 5000);
        assertTrue(list.isFinishing());
        assertSame(AppHost.app().localRouter(), AppHost.app().currentRouter());

        // With the dashboard below, back only closes the list.
        host.current().findViewById(R.id.more_btn).performClick();
        RouterListActivity again = host.until(RouterListActivity.class, 5000);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The router link drops under the dashboard (TYPE_LOCAL_TERMINAL).
        host.router.stop();
        Activity lost = host.until(RouterListActivity.class, 10000);
        host.run(100);
        assertEquals("无法连接路由器，请检查网络", empty(lost));

        // The phone rejoins the router's Wi-Fi, the link drops again and comes back: the
        // router is listed once.
        comeBack(lost);
        host.router.stop();
        host.until(() -> "无法连接路由器，请检查网络".equals(empty(lost)), 10000);
        comeBack(lost);
        host.run(200);
        assertEquals(Arrays.asList("客厅路由 在线"), rows(lost));

        // The link drops and a pull finds no router on the Wi-Fi; the list is emptied.
        host.router.stop();
        host.until(() -> "无法连接路由器，请检查网络".equals(empty(lost)), 10000);
        pull(lost);
        assertEquals("暂无设备", empty(lost));
        assertEquals(0, count(lost));
    }

    private void comeBack(Activity list) throws Exception {
        host.router.start();
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until(() -> !rows(list).isEmpty(), 20000);
    }
}
