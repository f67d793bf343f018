package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivex.dialog.InfoDialog;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.RouterStandIn;

import static org.junit.Assert.assertEquals;

/** What a person does on the settings screens: tap by text, type, read dialogs and toasts. */
final class Screens {
    private Screens() {
    }

    static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Taps the visible view (or its row) that shows this text. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError(text + " not on " + AppHost.describe(activity));
        while (!view.isClickable()) view = (View) view.getParent();
        Ui.press(view);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static <T extends Activity> T go(AppHost host, Activity activity, String row, Class<T> screen) {
        click(activity, row);
        return host.until(screen, 5000);
    }

    /** Taps the title bar's operation (保存, 发送, 诊断) and checks the toast it shows. */
    static void saveShows(Activity activity, String toast) {
        Ui.press(activity.findViewById(R.id.operation_btn));
        assertEquals(toast, toast());
    }

    /** The view of the newest info dialog the screen shows, or null. */
    private static View dialog(Activity activity) {
        View last = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof InfoDialog && f.isAdded() && f.getView() != null) last = f.getView();
        }
        return last;
    }

    static List<String> dialogTexts(Activity activity) {
        return dialog(activity) == null ? new ArrayList<>() : AppHost.texts(dialog(activity));
    }

    static void confirm(Activity activity) {
        dialog(activity).findViewById(R.id.confirm_btn).performClick();
    }

    static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Account 13800000001 stored, no router on the Wi-Fi; it owns HY000777 (127.0.0.3:8013) on the cloud. */
    static RouterStandIn cloudRouter(AppHost host) throws Exception {
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        host.router = new RouterStandIn("127.0.0.3", 8013, "HY000777");
        host.router.start();
        host.cloud.attachRouter("127.0.0.3", 8013);
        host.cloud.bindDevice("HY000777", "13800000001");
        return host.router;
    }
}
