package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;

import com.dorvivex.dialog.InfoDialog;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.RouterStandIn;

import static org.robolectric.Shadows.shadowOf;

/** What a person does on a screen of the settings tests: find and tap by text, read dialogs and toasts. */
final class Screens {
    private Screens() {
    }

    static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Taps the visible view that shows this text, or its row (and lets the tap settle, as ButterKnife's debounce needs). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError(text + " not on " + AppHost.describe(activity));
        while (!view.isClickable()) view = (View) view.getParent();
        tap(view);
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The newest info dialog the screen shows, or null. */
    static InfoDialog dialog(Activity activity) {
        InfoDialog last = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof InfoDialog && f.isAdded() && f.getView() != null) last = (InfoDialog) f;
        }
        return last;
    }

    static List<String> dialogTexts(Activity activity) {
        InfoDialog dialog = dialog(activity);
        return dialog == null ? new ArrayList<>() : AppHost.texts(dialog.getView());
    }

    static void confirm(Activity activity) {
        dialog(activity).getView().findViewById(R.id.confirm_btn).performClick();
    }

    /**
     * The account 13800000001 stored in the app (no router on the Wi-Fi) owning router HY000777 at
     * 127.0.0.3:8013, reached through the cloud.
     */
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

    /** Waits for the router list to show the router, taps it and waits for its dashboard. */
    static MainActivity openFromList(AppHost host) {
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        ListView rows = list.findViewById(R.id.data_list);
        host.until(() -> rows.getAdapter().getCount() > 1 && rows.getChildCount() > 1, 10000);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        return host.until(MainActivity.class, 10000);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
