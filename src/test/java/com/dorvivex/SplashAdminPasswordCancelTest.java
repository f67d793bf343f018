/*
 * Launches with a stored cloud account and a stored local router whose password the router no
 * longer accepts, using SplashAdminPasswordTest's helpers. It waits for the password dialog and
 * for the cloud login, cancels the dialog and expects the router list opened without a "type"
 * extra, with the cloud reported normal.
 */
package com.dorvivex;

import android.app.Activity;

import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.dialog.InputDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Cancelling the admin password dialog falls back to the cloud, logged in with the stored account. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdminPasswordCancelTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void cancelOpensTheCloudRouterList() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        host.startRouter();
        SplashAdminPasswordTest.storeRouter(host.router.devId(), "old-secret");
        Activity splash = host.launch();
        InputDialog dialog = SplashAdminPasswordTest.dialog(host, splash, null);
        // The cloud login must have succeeded before the cancel, so the fallback finds the cloud
        // already logged in.
        host.until(() -> AppHost.app().getCloudAuthenStatus() == HyApplication.STATUS_SUCCESS, 10000);
        dialog.getView().findViewById(R.id.cancel_btn).performClick();
        RouterListActivity list = host.until(RouterListActivity.class, 5000);
        // No "type" extra: the list opens in its plain cloud form.
        assertFalse(list.getIntent().hasExtra("type"));
        assertTrue(AppHost.app().isCloudNormal());
    }
}
