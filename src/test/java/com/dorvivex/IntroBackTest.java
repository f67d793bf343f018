package com.dorvivex;

import android.os.Process;
import android.view.KeyEvent;

import com.dorvivex.activities.IntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertTrue;

/** Back on the first-run slides ends the links and exits the app. */
@RunWith(RobolectricTestRunner.class)
public class IntroBackTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void backOnTheSlidesEndsTheLinksAndExits() throws Exception {
        host.startRouter();
        host.launch();
        IntroActivity intro = host.until(IntroActivity.class, 20000);
        // The link must be normal before back is pressed, or the later check that it ended would
        // pass trivially.
        assertTrue(AppHost.app().isLocalNormal());
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both conditions are waited for in one poll, since clearing the link state and dropping
        // the router may not happen in the same step.
        host.until(() -> !AppHost.app().isLocalNormal() && AppHost.app().localRouter() == null, 5000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
