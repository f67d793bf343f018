/*
 * Drives the device manager screens against the router's terminal list, a list of JSON objects
 * read through fields such as FORBID and DPS. The test changes that list between steps to make
 * devices leave and rejoin, so that requests fail and then succeed. The helpers find rows by the
 * first visible text in each list child. toggle and open then act on a row by that name, and
 * toggle waits for a new toast.
 */
package com.dorvivex;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.TerminalConfActivity;
import com.dorvivex.activities.TerminalForbidActivity;
import com.dorvivex.activities.TerminalMgrActivity;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices: the list, blocking and allowing, a blocked device, renaming. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * PHONE is set as this phone's Wi-Fi MAC address, so its device is shown first with "（我的）" and
     * has no switch.
     */
    static final String PHONE = "aa:bb:cc:00:00:02", IPHONE = "aa:bb:cc:00:00:01", DESKTOP = "aa:bb:cc:00:00:03";
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void listBlockOpenAndRenameDevices() throws Exception {
        AppHost.introSeen();
        host.startRouter();
        WifiManager wm = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm.getConnectionInfo()).setMacAddress(PHONE);
        // Copies the terminals, then empties the router's list, so the screen first opens with no
        // devices. The copy is added back before the refresh.
        List<JSONObject> devices = new ArrayList<>(host.router.terminals());
        host.router.terminals().clear();
        host.launch();
        host.until(MainActivity.class, 20000).findViewById(R.id.mgr_btn).performClick();
        TerminalMgrActivity mgr = host.until(TerminalMgrActivity.class, 5000);
        // No device yet; they join, and the refresh button lists them, this phone first.
        View refresh = mgr.findViewById(R.id.refresh_btn);
        host.until(refresh::isShown, 5000);
        host.router.terminals().addAll(devices);
        refresh.performClick();
        host.until(() -> rows(mgr).size() == 3, 5000);
        assertEquals(Arrays.asList("xiaomi（我的）", "iPhone", "desktop"), names(mgr));
        assertFalse(row(mgr, "xiaomi（我的）").findViewById(R.id.status_switch).isShown());
        assertTrue(AppHost.texts(row(mgr, "iPhone")).contains("允许终端连接互联网"));

        // Block the iPhone, then allow it again with the same row's switch.
        toggle(host, mgr, "iPhone", "已禁止终端连接到互联网");
        assertEquals("ON", host.router.terminal(IPHONE).get("FORBID"));
        assertEquals("禁用终端iPhone成功", ShadowToast.getTextOfLatestToast());
        toggle(host, mgr, "iPhone", "允许终端连接互联网");
        assertEquals("OFF", host.router.terminal(IPHONE).get("FORBID"));
        assertEquals("终端iPhone解除禁用成功", ShadowToast.getTextOfLatestToast());
        // A device that left the router is refused and its switch goes back; the next toggle works.
        JSONObject desktop = host.router.terminal(DESKTOP);
        // With the desktop gone, the router refuses the change, the switch goes back to
        // "允许终端连接互联网", and the toast says "设置失败".
        host.router.terminals().remove(desktop);
        toggle(host, mgr, "desktop", "允许终端连接互联网");
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        host.router.terminals().add(desktop);
        toggle(host, mgr, "iPhone", "已禁止终端连接到互联网");
        assertEquals("ON", host.router.terminal(IPHONE).get("FORBID"));

        // A blocked device opens its information.
        open(mgr, "iPhone");
        Activity forbid = host.until(TerminalForbidActivity.class, 5000);
        List<String> info = AppHost.texts(forbid.findViewById(R.id.content_fl));
        assertTrue(info.toString(), info.containsAll(Arrays.asList("iPhone", "AA:BB:CC:00:00:01", "192.168.8.100")));
        forbid.finish();

        // Another opens its settings; an empty name is refused, then rename and limit.
        open(mgr, "desktop");
        TerminalConfActivity conf = host.until(TerminalConfActivity.class, 5000);
        EditText name = conf.findViewById(R.id.name_et);
        View save = conf.findViewById(R.id.operation_btn);
        CompoundButton limit = conf.findViewById(R.id.limit_sw);
        name.setText("");
        save.performClick();
        assertEquals("设备名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("书房电脑");
        // The device left: refused, and the switch goes back to the device's limit, whether only the
        // name changed or the switch too.
        host.router.terminals().remove(desktop);
        // step(0) runs only the main-looper tasks that are already due, without advancing time,
        // before each save.
        host.step(0);
        save.performClick();
        host.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(limit.isChecked());
        limit.performClick();
        host.step(0);
        save.performClick();
        // A refused save also turns the limit switch back. The test waits for that before it
        // checks the toast.
        host.until(() -> !limit.isChecked(), 5000);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        host.router.terminals().add(desktop);
        limit.performClick();
        host.step(0);
        save.performClick();
        host.until(conf::isFinishing, 5000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // DPS is the field that the limit switch sets to ON on the router.
        assertEquals("ON", desktop.get("DPS"));
        // Hands conf's result to mgr, which then reloads and shows the new name.
        AppHost.returnResult(conf, mgr);
        host.until(() -> names(mgr).contains("书房电脑"), 5000);

        // A new device joins; pulling the list down reloads it, the new name from the database.
        host.router.addTerminal("aa:bb:cc:00:00:04", "192.168.8.103", "ipad", "apple");
        ListView list = mgr.findViewById(R.id.data_list);
        long t = SystemClock.uptimeMillis();
        // A pull-down gesture: touch down at y=5, move to 100 and then 400, and lift at 400, all
        // at x=100 with one timestamp.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        host.until(() -> rows(mgr).size() == 4, 5000);
        assertEquals(Arrays.asList("xiaomi（我的）", "iPhone", "书房电脑", "ipad"), names(mgr));
    }

    /** The device rows the list shows (its header row left out). */
    static List<View> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.data_list);
        List<View> rows = new ArrayList<>();
        // Only children that are laid out count, and the list is empty while the list view is
        // hidden. The header has no name_tv, so it is skipped.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.name_tv) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) names.add(AppHost.texts(row).get(0));
        return names;
    }

    static View row(Activity activity, String name) {
        for (View row : rows(activity)) {
            if (AppHost.texts(row).get(0).equals(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + names(activity));
    }

    /** Flips a row's switch and waits until the row shows the status. */
    static void toggle(AppHost host, Activity activity, String name, String status) {
        // Counting toasts first makes the wait need a new toast, not an earlier one that already
        // showed the status.
        int toasts = ShadowToast.shownToastCount();
        row(activity, name).findViewById(R.id.status_switch).performClick();
        host.until(() -> ShadowToast.shownToastCount() > toasts
                && AppHost.texts(row(activity, name)).contains(status), 5000);
    }

    static void open(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.data_list);
        View row = row(activity, name);
        // Takes the row's adapter position, header included, and clicks the item as a tap on that
        // row would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
