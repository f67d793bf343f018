/*
 * Drives the parental-control list and a device's schedule screen against a router whose three
 * terminals are set up before launch: one blocked, one with no schedule and one with a schedule
 * only the router holds. The list's row texts are checked first, then switching limits on and off
 * and the router's resulting STIME, ETIME and DAY values. The schedule screen's checks come next,
 * and a final reopen shows that turning a limit back on resends the schedule this phone saved. The
 * pick helper fills each time row through the time dialog.
 */
package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TimePicker;

import com.dorvivex.activities.CtrlMgrActivity;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.ParentalControlActivity;
import com.dorvivex.dialog.TimeSelectDialog;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dorvivex.DevicesTest.open;
import static com.dorvivex.DevicesTest.row;
import static com.dorvivex.DevicesTest.rows;
import static com.dorvivex.DevicesTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Parental control and a device's schedule, set with the time dialog. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {
    /**
     * Status texts a device row shows with a time limit and without one; the test compares row
     * texts with these.
     */
    static final String ON = "该设备已启用时长限制", OFF = "该设备不限制上网时长";
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void timeLimitsAndSchedules() throws Exception {
        AppHost.introSeen();
        host.startRouter();
        // FORBID set to ON makes this terminal blocked, so its row shows the blocked text and
        // hides its switch.
        host.router.terminal("aa:bb:cc:00:00:01").put("FORBID", "ON");
        // A schedule the router holds that this phone has never stored.
        JSONObject desktop = host.router.terminal("aa:bb:cc:00:00:03");
        desktop.put("STIME", "08:00");
        desktop.put("ETIME", "20:00");
        // Days are strings numbered 1 to 7, as the all-week default checked below shows.
        desktop.put("DAY", new JSONArray().appendElement("1").appendElement("2"));
        host.launch();
        Activity main = host.until(MainActivity.class, 20000);
        main.findViewById(R.id.parental_btn).performClick();
        ParentalControlActivity pc = host.until(ParentalControlActivity.class, 5000);
        // One row per terminal on the router.
        host.until(() -> rows(pc).size() == 3, 5000);
        // The list: a blocked device, one off and one on.
        assertTrue(AppHost.texts(row(pc, "iPhone")).contains("该终端已被禁止上网"));
        assertFalse(row(pc, "iPhone").findViewById(R.id.status_switch).isShown());
        assertTrue(AppHost.texts(row(pc, "xiaomi")).contains(OFF));
        assertTrue(AppHost.texts(row(pc, "desktop")).contains(ON));
        // A blocked device refuses.
        open(pc, "iPhone");
        assertEquals("该终端已被禁止上网，请先解除禁止", ShadowToast.getTextOfLatestToast());

        // On with no schedule stored is the whole day, every day.
        toggle(host, pc, "xiaomi", ON);
        JSONObject xiaomi = host.router.terminal("aa:bb:cc:00:00:02");
        // With no schedule stored on the phone, switching on sends 00:00 to 24:00 and all seven
        // days.
        assertEquals(Arrays.asList("00:00", "24:00", Arrays.asList("1", "2", "3", "4", "5", "6", "7")),
                Arrays.asList(xiaomi.get("STIME"), xiaomi.get("ETIME"), xiaomi.get("DAY")));
        // A device that left the router is refused; the next toggle still works.
        host.router.terminals().remove(xiaomi);
        toggle(host, pc, "xiaomi", ON);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        toggle(host, pc, "desktop", OFF);
        // Switching off clears the router's STIME for that device.
        assertNull(desktop.get("STIME"));

        // The device's schedule, with its checks.
        open(pc, "desktop");
        CtrlMgrActivity ctrl = host.until(CtrlMgrActivity.class, 5000);
        View save = ctrl.findViewById(R.id.operation_btn);
        // The checks run in order: missing times, then start after end (20:00 to 08:00 is
        // refused), then no days.
        save.performClick();
        assertEquals("请设置起止时间", ShadowToast.getTextOfLatestToast());
        pick(ctrl, R.id.start_time_tv, 20, 0);
        pick(ctrl, R.id.end_time_tv, 8, 0);
        save.performClick();
        assertEquals("时间格式出错，开始时间必须晚于终止时间", ShadowToast.getTextOfLatestToast());
        pick(ctrl, R.id.end_time_tv, 22, 30);
        save.performClick();
        assertEquals("天数不能为空", ShadowToast.getTextOfLatestToast());
        // Saturday is tapped twice, so it ends deselected: Monday and Wednesday remain, giving DAY
        // 1 and 3 as asserted after saving.
        for (int day : new int[]{R.id.mon_btn, R.id.wed_btn, R.id.sat_btn, R.id.sat_btn}) {
            host.step(0);
            ctrl.findViewById(day).performClick();
        }
        host.step(0);
        save.performClick();
        host.until(ctrl::isFinishing, 5000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("20:00", "22:30", Arrays.asList("1", "3")),
                Arrays.asList(desktop.get("STIME"), desktop.get("ETIME"), desktop.get("DAY")));
        // Handing the schedule screen's result back to the list makes the desktop row show the
        // limit as on.
        AppHost.returnResult(ctrl, pc);
        host.until(() -> AppHost.texts(row(pc, "desktop")).contains(ON), 5000);

        // Opened again, off then on again sends the schedule stored on this phone.
        pc.finish();
        host.step(0);
        main.findViewById(R.id.parental_btn).performClick();
        ParentalControlActivity again = host.until(ParentalControlActivity.class, 5000);
        // xiaomi was removed from the router earlier, so only two rows come back.
        host.until(() -> rows(again).size() == 2, 5000);
        // Off clears the router's schedule, so the following on must send the 20:00 to 22:30, days
        // 1 and 3 schedule saved on this phone, not the all-day default.
        toggle(host, again, "desktop", OFF);
        assertNull(desktop.get("STIME"));
        toggle(host, again, "desktop", ON);
        assertEquals(Arrays.asList("20:00", "22:30", Arrays.asList("1", "3")),
                Arrays.asList(desktop.get("STIME"), desktop.get("ETIME"), desktop.get("DAY")));
    }

    /** Taps a time row, sets the dialog's picker and confirms it. */
    private void pick(CtrlMgrActivity ctrl, int label, int hour, int minute) {
        host.step(0);
        ((View) ctrl.findViewById(label).getParent()).performClick();
        host.step(0);
        TimeSelectDialog dialog = null;
        // The dialog is found as the visible TimeSelectDialog fragment; if none is visible, dialog
        // stays null and the next line throws.
        for (Fragment f : ctrl.getFragmentManager().getFragments()) {
            if (f instanceof TimeSelectDialog && f.isVisible()) dialog = (TimeSelectDialog) f;
        }
        TimePicker picker = dialog.getView().findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        host.step(0);
        // The label shows the picked time zero-padded, e.g. hour 8, minute 0 becomes 08:00.
        assertEquals(String.format("%02d:%02d", hour, minute), AppHost.texts(ctrl.findViewById(label)).get(0));
    }
}
