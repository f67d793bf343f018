package com.dorvivex;

import android.app.Activity;

import com.dorvivex.activities.IntroActivity;
import com.dorvivex.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric as the Android system would, against the router and
 * cloud stand-ins, printing each screen it reaches with its texts and saving a screenshot of each
 * under target/screens/. Run with `mvn test -Dtest=AppStart`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.startCloud();
        host.startRouter();
        host.launch();
        show(host.activities.get(0), 1);
        IntroActivity intro = host.until(IntroActivity.class, 30000);
        show(intro, 2);
        intro.onDonePressed();
        MainActivity main = host.until(MainActivity.class, 10000);
        host.run(5000);
        show(main, 3);
        host.close();
    }

    private static void show(Activity activity, int n) throws Exception {
        String name = n + "-" + activity.getClass().getSimpleName();
        System.out.println("SCREEN " + name + ": " + AppHost.texts(activity.getWindow().getDecorView())
                + " -> " + AppHost.screenshot(activity.getWindow().getDecorView(), name));
    }
}
