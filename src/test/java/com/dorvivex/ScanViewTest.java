package com.dorvivex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.dorvivex.views.widgets.ScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W3: the radar sweep turns while scanning and stands still once stopped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanViewTest {

    @Test
    public void theSweepTurnsBetweenStartScanningAndStop() {
        ScanView view = new ScanView(AppHost.app(), null);
        view.layout(0, 0, 562, 562);
        Bitmap start = frame(view);
        // At angle 0 the sweep points left from the centre (281, 281), 200 px long.
        assertTrue(Color.alpha(start.getPixel(156, 281)) > 0);

        view.startScanning();
        idle(1000);
        Bitmap turned = frame(view);
        assertFalse(turned.sameAs(start));
        assertTrue(Color.alpha(turned.getPixel(156, 281)) == 0);

        view.stop();
        idle(200);
        Bitmap stopped = frame(view);
        idle(1000);
        assertTrue(frame(view).sameAs(stopped));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Bitmap frame(ScanView view) {
        Bitmap bitmap = Bitmap.createBitmap(562, 562, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
