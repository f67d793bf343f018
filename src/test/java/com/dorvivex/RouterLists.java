package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the router list tests do on the screen as a person (or the camera) would. */
final class RouterLists {
    private RouterLists() {
    }

    /** The rows on screen, "name status" each; none while the list is hidden. */
    static List<String> rows(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.data_list);
        List<String> out = new ArrayList<>();
        if (lv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getPositionForView(lv.getChildAt(i)) >= lv.getHeaderViewsCount()) {
                out.add(String.join(" ", AppHost.texts(lv.getChildAt(i))));
            }
        }
        return out;
    }

    /** The rows the list view was told of, its header aside. */
    static int count(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.data_list);
        return lv.getCount() - lv.getHeaderViewsCount();
    }

    /** The text the list shows instead of rows. */
    static String empty(Activity list) {
        View empty = list.findViewById(R.id.empty_view);
        return empty.getVisibility() == View.VISIBLE ? String.join(" ", AppHost.texts(empty)) : null;
    }

    /** Taps the row that shows this name. */
    static void tap(Activity list, String name) {
        ListView lv = (ListView) list.findViewById(R.id.data_list);
        View row = row(lv, name);
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    /** Long-presses the row that shows this name. */
    static void press(Activity list, String name) {
        ListView lv = (ListView) list.findViewById(R.id.data_list);
        View row = row(lv, name);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, lv.getPositionForView(row), 0);
    }

    private static View row(ListView lv, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            List<String> texts = AppHost.texts(lv.getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).equals(name)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pull(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.data_list);
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 120, 240, 360, 480};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
            lv.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static <T extends Fragment> T dialog(Activity activity, Class<T> cls) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(f) && !f.isRemoving()) return cls.cast(f);
        }
        return null;
    }

    /** The camera hands the scanned text back to the activity that started the newest scan. */
    static void scan(AppHost host, Activity from, String text) {
        for (int i = host.activities.size() - 1; i >= 0; i--) {
            if (host.activities.get(i) instanceof CaptureActivity) {
                shadowOf(from).receiveResult(host.activities.get(i).getIntent(), Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT", text));
                return;
            }
        }
        throw new AssertionError("no scan started");
    }
}
