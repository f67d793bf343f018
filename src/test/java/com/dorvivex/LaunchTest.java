package com.dorvivex;

import android.app.Activity;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        host.run(500);
        List<String> texts = AppHost.texts(main.getWindow().getDecorView());
        assertEquals(host.router.wifi().getAsString("SSID"), AppHost.app().currentRouter().getSsid());
        assertTrue(texts.toString(), texts.contains("设备连接数 " + host.router.terminals().size()));
    }
}
