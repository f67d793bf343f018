package com.dorvivex;

import com.dorvivex.activities.local.WanConfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A router with no WAN set: the launch detects the upstream type and opens the WAN set-up. */
@RunWith(RobolectricTestRunner.class)
public class SplashWanConfTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void routerWithoutWanOpensTheWanSetUpWithTheDetectedType() throws Exception {
        AppHost.introSeen();
        host.startRouter().setWan(null);
        host.router.setWanLink(true, "PPPOE");
        host.launch();
        WanConfActivity wan = host.until(WanConfActivity.class, 20000);
        assertEquals("PPPOE", wan.getIntent().getStringExtra("ctype"));
    }
}
