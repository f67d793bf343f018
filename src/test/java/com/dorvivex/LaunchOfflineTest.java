/*
 * Launches with no router and no cloud. The intro is finished by hand, and the router list must
 * show the check-your-network message.
 */
package com.dorvivex;

import android.app.Activity;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertTrue;

/** The launch with no router and no cloud. */
@RunWith(RobolectricTestRunner.class)
public class LaunchOfflineTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void noRouterAndNoCloudShowsTheNetworkErrorOnTheRouterList() {
        host.launch();
        host.until(IntroActivity.class, 20000).onDonePressed();
        Activity list = host.until(RouterListActivity.class, 5000);
        // Runs the main looper briefly so the error text posted after the list opens is on screen.
        host.run(200);
        // The activity's description is the failure message.
        assertTrue(AppHost.describe(list), AppHost.texts(list.getWindow().getDecorView()).contains("请检查网络连接"));
    }
}
