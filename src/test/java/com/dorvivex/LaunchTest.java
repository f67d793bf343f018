package com.dorvivex;

import android.app.Activity;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;

/** The launch as the start runs it: the router on the Wi-Fi, a first run. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void routerOnTheWiFiOpensTheDashboardThroughTheIntro() throws Exception {
        host.startRouter();
        host.launch();
        host.until(IntroActivity.class, 20000).onDonePressed();
        Activity main = host.until(MainActivity.class, 5000);
        String count = "设备连接数 " + host.router.terminals().size();
        // Polled rather than read once, because the dashboard fills in the count some time after
        // it opens.
        host.until(() -> AppHost.texts(main.getWindow().getDecorView()).contains(count), 10000);
        assertEquals(host.router.wifi().getAsString("SSID"), AppHost.app().currentRouter().getSsid());
    }
}
