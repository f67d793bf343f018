/*
 * Starts the cloud with an account whose stored password is out of date and no router. The launch
 * therefore lands on the router list with its "no router" text. Once the cloud client service is
 * waiting, a reconnect event with the right credentials is posted. The test expects the cloud to
 * be normal, with the current user set to that account.
 */
package com.dorvivex;

import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.service.CloudClientService;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.event.cloud.CloudReconnectEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** No router, and the stored account no longer logs in to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SplashCloudLoginTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aFailedCloudLoginShowsItsTextAndNewCredentialsLogIn() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        String userId = host.cloud.addAccount("13800000001", "secret1").userId;
        DataUtils.saveUser(AppHost.app(), "13800000001", "old-secret");
        host.launch();
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        host.until(() -> AppHost.texts(list.getWindow().getDecorView()).contains("当前手机未连接到小白路由器"), 5000);

        // Posting before the service waits could leave the event unhandled.
        host.until(() -> AppHost.serviceWaiting(CloudClientService.class), 10000);
        HyApplication.postEvent(new CloudReconnectEvent("13800000001", "secret1"));
        // Both conditions are needed: a normal cloud state alone does not prove the user was
        // loaded.
        host.until(() -> AppHost.app().isCloudNormal() && AppHost.app().getCurrentUser() != null, 15000);
        assertEquals(userId, AppHost.app().getCurrentUserId());
    }
}
