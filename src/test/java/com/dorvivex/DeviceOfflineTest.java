/*
 * Takes the app to the dashboard of an owned router, has the cloud push that router offline, and
 * checks that the app leaves for the router list.
 */
package com.dorvivex;

import com.dorvivex.activities.RouterListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The cloud reports the router on the dashboard offline. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOfflineTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void anOfflinePushForTheCurrentRouterLeavesForTheList() throws Exception {
        CloudLinkTest.launchOnOwnedRouter(host);
        host.cloud.setDeviceOnline(host.router.devId(), false);
        RouterListActivity list = host.until(RouterListActivity.class, 10000);
        // Type extra 5 marks this way of reaching the list, as against the 4 that CloudLinkTest
        // gets when the cloud link drops.
        assertEquals(5, list.getIntent().getIntExtra("type", 0));
    }
}
