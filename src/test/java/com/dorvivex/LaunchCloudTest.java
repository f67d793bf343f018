package com.dorvivex;

import android.app.Activity;
import android.widget.ListView;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The launch with no router on the Wi-Fi and a stored cloud account. */
@RunWith(RobolectricTestRunner.class)
public class LaunchCloudTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void noRouterAndAStoredAccountListsTheAccountsRouters() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        // The router is not on the gateway address, so launch finds no local router and has to go
        // through the cloud.
        host.router = new standin.RouterStandIn("127.0.0.3", 8013, "HY000777");
        host.router.start();
        host.cloud.attachRouter("127.0.0.3", 8013);
        host.cloud.bindDevice("HY000777", "13800000001");
        // The nickname is set on the cloud's device record, so the list text can only come from
        // the cloud.
        host.cloud.devices().get("HY000777").nickName = "书房路由";
        host.launch();
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        // The list is polled until its adapter holds more than one row, so the texts are read only
        // after the cloud data arrived.
        host.until(() -> ((ListView) list.findViewById(R.id.data_list)).getAdapter().getCount() > 1, 10000);
        List<String> texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("书房路由")));
    }
}
