package com.dorvivex;

import android.app.Activity;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.RouterListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The launch with no router and no cloud: the error text on the router list. */
@RunWith(RobolectricTestRunner.class)
public class LaunchOfflineTest {

    @Test
    public void firstRunGoesThroughTheIntroToTheNetworkError() {
        AppHost host = new AppHost();
        host.launch();
        IntroActivity intro = host.until(IntroActivity.class, 20000);
        intro.onDonePressed();
        Activity list = host.until(RouterListActivity.class, 5000);
        host.run(200);
        assertTrue(AppHost.describe(list), AppHost.texts(list.getWindow().getDecorView()).contains("请检查网络连接"));
    }
}
