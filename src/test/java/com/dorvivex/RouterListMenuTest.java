/*
 * Drives the router list for an account whose router is reached through the cloud while no router
 * is on the phone's Wi-Fi. The test starts a cloud and two routers, binds HY000777 to the stored
 * account and HY000555 to a second account, then launches the app. After each menu or scan action
 * it checks both the screen and the cloud's device record. The steps depend on their order: the
 * unbind frees HY000777, so the later scan of HY000777 can bind it again.
 */
package com.dorvivex;

import android.widget.EditText;

import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InputDialog;
import com.dorvivex.dialog.OptionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.CloudStandIn;
import standin.RouterStandIn;

import static com.dorvivex.RouterLists.count;
import static com.dorvivex.RouterLists.dialog;
import static com.dorvivex.RouterLists.empty;
import static com.dorvivex.RouterLists.press;
import static com.dorvivex.RouterLists.rows;
import static com.dorvivex.RouterLists.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The router menu and the QR scans, on a router of the account away from home. */
@RunWith(RobolectricTestRunner.class)
public class RouterListMenuTest {
    /**
     * Phone number of the stored account; the cloud binds HY000777 to this number.
     */
    private static final String ME = "13800000001";
    private final AppHost host = new AppHost();
    /**
     * Router bound to the other account, so scanning its id must be refused; tearDown stops it.
     */
    private RouterStandIn neighbour;

    @After
    public void tearDown() throws Exception {
        host.close();
        neighbour.stop();
    }

    @Test
    public void renamesSharesUnbindsAndBindsByScan() throws Exception {
        AppHost.introSeen();
        CloudStandIn cloud = host.startCloud();
        CloudStandIn.Account me = host.storeAccount(ME, "secret1");
        CloudStandIn.Account other = cloud.addAccount("13800000002", "secret2");
        host.router = new RouterStandIn("127.0.0.3", 8013, "HY000777");
        host.router.start();
        cloud.attachRouter("127.0.0.3", 8013);
        cloud.bindDevice("HY000777", ME);
        neighbour = (RouterStandIn) new RouterStandIn("127.0.0.4", 8014, "HY000555").start();
        cloud.attachRouter("127.0.0.4", 8014);
        cloud.bindDevice("HY000555", other.phone);
        // The cloud's record of HY000777; later checks read its nickName, sharedTo and owner,
        // proving that each action reached the cloud.
        CloudStandIn.Device away = cloud.devices().get("HY000777");

        host.launch();
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        // Only the account's own router is listed, not the neighbour bound to the other account.
        host.until(() -> rows(list).equals(Arrays.asList("小白路由 1 在线")), 10000);

        // Rename through the cloud; the new name shows.
        OptionDialog menu = menu(list, "小白路由 1");
        assertEquals(Arrays.asList("解除绑定", "分享", "修改备注名"), AppHost.texts(menu.getView()));
        menu.getView().findViewById(R.id.nickname_btn).performClick();
        host.run(100);
        InputDialog input = dialog(list, InputDialog.class);
        EditText name = (EditText) input.getView().findViewById(R.id.content_et);
        // The input dialog opens holding the router's current name.
        assertEquals("小白路由 1", name.getText().toString());
        name.setText("书房路由");
        input.getView().findViewById(R.id.confirm_btn).performClick();
        host.until(() -> rows(list).equals(Arrays.asList("书房路由 在线")), 10000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("书房路由", away.nickName);

        // Share with the user whose code is scanned.
        menu(list, "书房路由").getView().findViewById(R.id.share_btn).performClick();
        host.run(100);
        // The scanned text is the other account's user id, which the router is shared to.
        scan(host, list, other.userId);
        host.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(away.sharedTo.contains(other.userId));

        // Unbind; the account then has no router.
        menu(list, "书房路由").getView().findViewById(R.id.bind_btn).performClick();
        // With no router left, the empty view names the account instead of showing "暂无设备".
        host.until(() -> "您的账号尚未绑定任何路由器".equals(empty(list)), 10000);
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        assertNull(away.owner);
        assertEquals(0, count(list));

        // A scanned router bound to someone else is refused; a free one is bound and listed.
        list.findViewById(R.id.operation_btn).performClick();
        host.run(100);
        // HY000555 is owned by the other account, so the cloud refuses this bind.
        scan(host, list, "HY000555");
        host.until(() -> "绑定失败，路由器已被绑定".equals(ShadowToast.getTextOfLatestToast()), 10000);
        list.findViewById(R.id.operation_btn).performClick();
        host.run(100);
        // The unbind above left HY000777 free, so this bind succeeds and its default name shows
        // again.
        scan(host, list, "HY000777");
        host.until(() -> rows(list).equals(Arrays.asList("小白路由 1 在线")), 10000);
        assertEquals(me.userId, away.owner);

        // The cloud link drops with no router on the Wi-Fi; the list is emptied.
        cloud.stop();
        host.until(() -> "无法连接云端，请检查网络".equals(empty(list)), 10000);
        assertEquals(0, count(list));
    }

    /**
     * Long-presses the named row and lets the looper run so the menu can attach; returns the live
     * OptionDialog, or null if none is showing.
     */
    private OptionDialog menu(RouterListActivity list, String row) {
        press(list, row);
        host.run(100);
        return dialog(list, OptionDialog.class);
    }
}
