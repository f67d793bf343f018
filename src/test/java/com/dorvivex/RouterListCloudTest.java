package com.dorvivex;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dorvivex.activities.AccountActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InputDialog;
import com.dorvivex.dialog.OptionDialog;
import com.dorvivex.models.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.CloudStandIn;
import standin.RouterStandIn;

import static com.dorvivex.RouterLists.dialog;
import static com.dorvivex.RouterLists.empty;
import static com.dorvivex.RouterLists.press;
import static com.dorvivex.RouterLists.pull;
import static com.dorvivex.RouterLists.rows;
import static com.dorvivex.RouterLists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account's router list from the dashboard of its router on the Wi-Fi: one more router of its
 * own away from home, one a neighbour shares with it; live changes, refresh and opening a router.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterListCloudTest {
    private static final String ME = "13800000001";
    private final AppHost host = new AppHost();
    private RouterStandIn away, neighbour;

    @After
    public void tearDown() throws Exception {
        host.close();
        away.stop();
        neighbour.stop();
    }

    @Test
    public void listsMergesRefreshesFollowsAndOpensTheAccountsRouters() throws Exception {
        AppHost.introSeen();
        CloudStandIn cloud = host.startCloud();
        host.storeAccount(ME, "secret1");
        cloud.addAccount("13800000002", "secret2");
        host.startRouter();
        cloud.attachRouter(AppHost.ROUTER_GATEWAY, 8012);
        cloud.bindDevice("HY000001", ME);
        away = (RouterStandIn) new RouterStandIn("127.0.0.3", 8013, "HY000777").start();
        cloud.attachRouter("127.0.0.3", 8013);
        neighbour = (RouterStandIn) new RouterStandIn("127.0.0.4", 8014, "HY000555").start();
        cloud.attachRouter("127.0.0.4", 8014);
        cloud.bindDevice("HY000555", "13800000002");
        CloudStandIn.Device shared = cloud.devices().get("HY000555");
        shared.nickName = "邻居路由";
        shared.sharedTo.add(cloud.account(ME).userId);
        cloud.setDeviceOnline("HY000555", false);

        host.launch();
        MainActivity main = host.until(MainActivity.class, 20000);
        host.until(() -> AppHost.app().getCurrentUser() != null, 10000);
        main.findViewById(R.id.more_btn).performClick();
        RouterListActivity list = host.until(RouterListActivity.class, 5000);
        // The owned router on the Wi-Fi is one row, merged with the local link; online first.
        host.until(() -> rows(list).equals(Arrays.asList("小白路由 在线", "邻居路由 离线")), 10000);
        assertEquals(Router.RouterType.TYPE_COMBINATION, AppHost.app().localRouter().getType());
        List<String> texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已连接本地小白路由器", ME)));
        // With the cloud up the user button opens the account.
        list.findViewById(R.id.user_iv).performClick();
        host.until(AccountActivity.class, 5000).finish();

        // The router on the Wi-Fi is bound, so its rename goes to the cloud; the row shows it.
        press(list, "小白路由");
        host.run(100);
        dialog(list, OptionDialog.class).getView().findViewById(R.id.nickname_btn).performClick();
        host.run(100);
        InputDialog input = dialog(list, InputDialog.class);
        ((EditText) input.getView().findViewById(R.id.content_et)).setText("客厅路由");
        input.getView().findViewById(R.id.confirm_btn).performClick();
        host.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        host.until(() -> rows(list).equals(Arrays.asList("客厅路由 在线", "邻居路由 离线")), 10000);

        // The bar's refresh and pulling the list both fetch the list again; at rest the pull
        // header is hidden.
        shared.nickName = "隔壁路由";
        list.findViewById(R.id.left_operation_btn).performClick();
        host.until(() -> rows(list).contains("隔壁路由 离线"), 10000);
        shared.nickName = "对门路由";
        pull(list);
        host.until(() -> rows(list).contains("对门路由 离线"), 10000);
        assertEquals(0, ((View) list.findViewById(R.id.header_content).getParent()).getHeight());

        // A router bound to the account elsewhere, then an online push; the grown list
        // refreshes after the pull, by the bar and by another pull.
        cloud.bindDevice("HY000777", ME);
        host.until(() -> rows(list).equals(Arrays.asList("小白路由 1 在线", "客厅路由 在线", "对门路由 离线")), 10000);
        cloud.setDeviceOnline("HY000555", true);
        host.until(() -> rows(list).contains("对门路由 在线"), 10000);
        List<String> grown = Arrays.asList("小白路由 1 在线", "对门路由 在线", "客厅路由 在线");
        list.findViewById(R.id.left_operation_btn).performClick();
        host.until(() -> rows(list).equals(grown), 10000);
        pull(list);
        host.run(300);
        host.until(() -> rows(list).equals(grown), 10000);

        // An offline router does not open; the router away opens through the cloud.
        cloud.setDeviceOnline("HY000555", false);
        host.until(() -> rows(list).contains("对门路由 离线"), 10000);
        tap(list, "对门路由");
        assertEquals("您要管理的路由器处于离线状态", ShadowToast.getTextOfLatestToast());
        tap(list, "小白路由 1");
        host.until(() -> host.current() instanceof MainActivity && host.current() != main, 10000);
        Router opened = AppHost.app().currentRouter();
        assertEquals("HY000777", opened.getDevID());
        assertEquals(away.wifi().getAsString("SSID"), opened.getSsid());
        assertEquals("DHCP", opened.getWanType());

        // The router away goes offline while its dashboard is open (TYPE_DEVICE_OFFLINE).
        cloud.setDeviceOnline("HY000777", false);
        Activity offline = host.until(RouterListActivity.class, 10000);
        host.until(() -> rows(offline).contains("小白路由 1 离线"), 10000);

        // The cloud link drops; only the router on the Wi-Fi stays.
        cloud.stop();
        host.until(() -> rows(offline).equals(Arrays.asList("客厅路由 在线")), 10000);
        assertTrue(AppHost.texts(offline.getWindow().getDecorView()).contains(ME + "（未登陆）"));
        // Then the link to the router on the Wi-Fi drops too.
        host.router.stop();
        host.until(() -> "无法连接路由器，请检查网络".equals(empty(offline)), 10000);
        assertTrue(AppHost.texts(offline.getWindow().getDecorView()).contains("本地未连接小白路由器"));
    }
}
