/*
 * Launches without introSeen against a router with no Wi-Fi. The app shows the intro slides, and
 * the test presses next five times to reach the sixth slide. Done then opens the Wi-Fi set-up and
 * stores "intro" false in the "smart" preferences.
 */
package com.dorvivex;

import android.content.Context;
import android.view.View;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.local.WiFiConfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** First run on a router with no Wi-Fi set: the six slides, then the Wi-Fi set-up. */
@RunWith(RobolectricTestRunner.class)
public class SplashWiFiConfTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void slidesThenWiFiSetUpForARouterWithoutWiFi() throws Exception {
        host.startRouter().setWifi(null);
        host.launch();
        IntroActivity intro = host.until(IntroActivity.class, 20000);
        assertEquals(6, intro.getSlides().size());
        View next = intro.findViewById(com.github.paolorotolo.appintro.R.id.next);
        View done = intro.findViewById(com.github.paolorotolo.appintro.R.id.done);
        // Five presses of next move from slide 1 to slide 6; step(500) lets each page change
        // settle.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            host.step(500);
        }
        // On the last slide done replaces next.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        host.until(WiFiConfActivity.class, 5000);
        // The read defaults to true, so false proves the flag was written.
        assertFalse(AppHost.app().getSharedPreferences("smart", Context.MODE_PRIVATE).getBoolean("intro", true));
    }
}
