/*
 * Subscribes to bound-status queries, then launches with both the cloud and the router. The first
 * query must report the router as unbound. Stopping the router must send the app to the router
 * list in error mode with no local router. Restarting the router and sending a connectivity
 * broadcast must bring the local link back.
 */
package com.dorvivex;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.utils.event.local.BoundStatusQueryEvent;
import com.google.common.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The router link: an unbound router's owner query, the link dropping, and coming back. */
@RunWith(RobolectricTestRunner.class)
public class LocalLinkTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void unboundRouterIsReportedAndADroppedLinkReconnectsOnAConnectivityChange() throws Exception {
        // A copy-on-write list is used because events may be added from another thread while the
        // test thread polls it.
        List<BoundStatusQueryEvent> queries = new CopyOnWriteArrayList<>();
        // The handler is registered before launch so the first query is not missed.
        HyApplication.registerHandler(new Object() {
            @Subscribe
            public void on(BoundStatusQueryEvent event) {
                queries.add(event);
            }
        });
        AppHost.introSeen();
        host.startCloud();
        host.startRouter();
        host.launch();
        host.until(MainActivity.class, 20000);
        host.until(() -> !queries.isEmpty(), 15000);
        // A false result means the cloud reported no owner for the router.
        assertFalse(queries.get(0).getResult());

        host.router.stop();
        RouterListActivity list = host.until(RouterListActivity.class, 10000);
        // The stopped router makes the app open the list with type 3 in its intent, and the error
        // text below belongs to that case.
        assertEquals(3, list.getIntent().getIntExtra("type", 0));
        assertNull(AppHost.app().localRouter());
        host.until(() -> AppHost.texts(list.getWindow().getDecorView()).contains("无法连接路由器，请检查网络"), 5000);

        host.router.start();
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until(() -> AppHost.app().isLocalNormal() && AppHost.app().localRouter() != null, 20000);
    }
}
