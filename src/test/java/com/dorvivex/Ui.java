package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.models.Router;

import java.lang.reflect.Field;

import standin.LineServer;

import static org.robolectric.Shadows.shadowOf;

/** What the main-screen tests read off a screen and press on it. */
final class Ui {
    private Ui() {
    }

    /** The showing InfoDialog with this title, or null. */
    static InfoDialog dialog(Activity activity, String title) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof InfoDialog && f.isAdded() && !f.isRemoving() && f.getView() != null
                    && title.equals(text(f.getView(), R.id.title_tv))) {
                return (InfoDialog) f;
            }
        }
        return null;
    }

    /** Runs the host until the dialog with this title shows, and returns it. */
    static InfoDialog dialog(AppHost host, Activity activity, String title) {
        host.until(() -> dialog(activity, title) != null, 5000);
        return dialog(activity, title);
    }

    static String info(InfoDialog dialog) {
        return text(dialog.getView(), R.id.info_tv);
    }

    /** Presses a dialog's confirm (true) or cancel (false) button. */
    static void answer(InfoDialog dialog, boolean confirm) {
        press(dialog.getView().findViewById(confirm ? R.id.confirm_btn : R.id.cancel_btn));
    }

    /** A tap, then the main looper runs what it posted (the click guard re-arms). */
    static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger going down or up at the middle of the view. */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** How many requests of this method the stand-in received. */
    static int count(LineServer server, String method) {
        return (int) server.methods().stream().filter(method::equals).count();
    }

    /** Draws the view as the screen would (Robolectric lays views out but does not draw them). */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The drawable resource an ImageView shows. */
    static int image(Activity activity, int id) {
        return createdFrom(((ImageView) activity.findViewById(id)).getDrawable());
    }

    static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A private field of a widget that shows it only by drawing it. */
    static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the screen still holds a progress dialog. */
    static boolean progress(Activity activity) {
        return activity.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProgressDialog);
    }

    /** The class name of the next activity the screen started, without opening it. */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the router with this id from the list, as a tap on its row does. */
    static MainActivity open(AppHost host, RouterListActivity list, String devId) {
        ListView lv = (ListView) list.findViewById(R.id.data_list);
        host.until(() -> position(lv, devId) > 0, 10000);
        int opened = host.activities.size();
        lv.performItemClick(null, position(lv, devId), 0);
        host.until(() -> host.current() instanceof MainActivity && host.activities.indexOf(host.current()) >= opened, 10000);
        return (MainActivity) host.current();
    }

    private static int position(ListView lv, String devId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof Router && devId.equals(((Router) item).getDevID())) return i;
        }
        return -1;
    }
}
