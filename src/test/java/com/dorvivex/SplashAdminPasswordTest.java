/*
 * Stores a router with a password the router rejects and launches the app, which asks for the
 * admin password. The static helpers storeRouter, dialog and answer are shared with
 * SplashAdminPasswordCancelTest. A wrong answer brings a second dialog, and the correct one opens
 * the main screen. The correct password then replaces the stored one in the database.
 */
package com.dorvivex;

import android.app.Activity;
import android.app.Fragment;
import android.widget.EditText;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.SplashActivity;
import com.dorvivex.dialog.InputDialog;
import com.dorvivex.models.Router;
import com.dorvivex.service.LocalClientService;
import com.dorvivex.utils.db.DBUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stored admin password no longer opens the router: the launch asks for it again. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdminPasswordTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** A router the app logged in to before, stored with a password since changed on it. */
    static void storeRouter(String devId, String rootPassword) {
        Router router = new Router();
        router.setType(Router.RouterType.TYPE_LOCAL);
        router.setDevID(devId);
        router.setRootPassword(rootPassword);
        router.setNickname("小白路由");
        // The upsert is keyed by device ID, as StoreAndModelTest checks.
        DBUtils.insertOrUpdateRouter(router);
    }

    /** The password dialog once it shows, other than the one answered before. */
    static InputDialog dialog(AppHost host, Activity splash, InputDialog answered) {
        // A one-element array, because the lambda cannot assign a local variable.
        InputDialog[] found = new InputDialog[1];
        host.until(() -> {
            for (Fragment f : splash.getFragmentManager().getFragments()) {
                // The answered dialog and dialogs whose view is not yet created are skipped, so a
                // retry waits for a new, shown dialog.
                if (f instanceof InputDialog && f != answered && f.getView() != null) found[0] = (InputDialog) f;
            }
            return found[0] != null;
        }, 15000);
        // Also waits until the local client service is waiting, so the answer that follows is
        // handled.
        host.until(() -> AppHost.serviceWaiting(LocalClientService.class), 10000);
        return found[0];
    }

    static void answer(InputDialog dialog, String password) {
        ((EditText) dialog.getView().findViewById(R.id.content_et)).setText(password);
        // The password is set before confirm is pressed, since the confirm button reads the field.
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void theEnteredPasswordReconnectsAndIsStored() throws Exception {
        AppHost.introSeen();
        host.startRouter();
        storeRouter(host.router.devId(), "old-secret");
        Activity splash = host.launch();
        InputDialog first = dialog(host, splash, null);
        assertTrue(AppHost.texts(first.getView()).contains("登陆失败，请重新输入管理员密码"));
        answer(first, "wrong");
        // The wrong answer brings a new dialog, which receives the router's real password.
        answer(dialog(host, splash, first), host.router.adminPassword());
        host.until(MainActivity.class, 15000);
        // After the successful login the database holds the entered password instead of
        // "old-secret".
        assertEquals(host.router.adminPassword(), DBUtils.getRouterById(host.router.devId()).getRootPassword());
    }
}
