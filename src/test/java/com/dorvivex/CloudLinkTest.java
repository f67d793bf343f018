/*
 * Tests the app's cloud link while the phone is on the Wi-Fi of a router that the stored account
 * owns. ownedRouter sets up the cloud with the account, starts the router, attaches it to the
 * cloud and binds it to the phone number. launchOnOwnedRouter then waits for the dashboard and a
 * combined router, and DeviceOfflineTest reuses it. The tests use latches on the router and cloud
 * to set the order of replies, then stop and restart the cloud, and finally log in from a second
 * socket.
 */
package com.dorvivex;

import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.models.Router;
import com.dorvivex.network.SslContextFactory;
import com.dorvivex.utils.common.EncryptUtils;
import com.dorvivex.utils.common.GlobalConstants;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cloud link with a router the account owns: combined, dropped, back, then taken over. */
@RunWith(RobolectricTestRunner.class)
public class CloudLinkTest {
    static final String PHONE = "13800000001", PASSWORD = "secret1";
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh host, and
     * tearDown closes it.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The launch on the Wi-Fi of a router the stored account owns, up to the dashboard. */
    static void launchOnOwnedRouter(AppHost host) throws Exception {
        ownedRouter(host);
        host.launch();
        host.until(MainActivity.class, 20000);
        // Reaching MainActivity is not enough: the test also waits for the local router to become
        // combined.
        host.until(() -> combined(), 15000);
    }

    /** The cloud with the stored account, and the host on the Wi-Fi of a router it owns. */
    private static void ownedRouter(AppHost host) throws Exception {
        // With the intro marked as seen, launch skips IntroActivity.
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount(PHONE, PASSWORD);
        host.startRouter();
        // The cloud gets the router's gateway address and port 8012, the same ones startRouter
        // uses, and the router's device id is then bound to the account.
        host.cloud.attachRouter(AppHost.ROUTER_GATEWAY, 8012);
        host.cloud.bindDevice(host.router.devId(), PHONE);
    }

    /**
     * This is false while the app has no local router yet.
     */
    private static boolean combined() {
        Router router = AppHost.app().localRouter();
        return router != null && router.getType() == Router.RouterType.TYPE_COMBINATION;
    }

    /** Another phone logs in to the same account. */
    private static Socket loginElsewhere() throws Exception {
        // Connects with the app's own client SSL context to the cloud address and port that the
        // app uses. It sends one newline-terminated LOGIN request with the SHA-1 of the password.
        // The socket stays open so that the second login remains in effect until the caller closes
        // it.
        Socket socket = SslContextFactory.getClientContext().getSocketFactory()
                .createSocket(GlobalConstants.CLOUD_IP, GlobalConstants.CLOUD_SSL_PORT);
        JSONObject params = new JSONObject();
        params.put("login_id", PHONE);
        params.put("hashed_pwd", EncryptUtils.sha1(PASSWORD));
        JSONObject login = new JSONObject();
        login.put("zl_cloud", "1.0");
        login.put("id", 1000);
        login.put("method", "LOGIN");
        login.put("params", params);
        OutputStream out = socket.getOutputStream();
        out.write((login.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return socket;
    }

    @Test
    public void ownedRouterCombinesAndTheCloudLinkDropsComesBackAndIsTakenOver() throws Exception {
        HyApplication app = AppHost.app();
        // The local login completes while the cloud's first heartbeat waits for its answer.
        ownedRouter(host);
        // The router is held before launch, so the cloud login can finish first. The cloud is then
        // held, and the router is released only after the cloud has received its first HEARTBEAT.
        // The local login therefore completes while that heartbeat is still unanswered. The 2.5 s
        // run lets the app notice before the cloud answers.
        host.router.hold = new CountDownLatch(1);
        host.launch();
        host.until(() -> app.getCurrentUser() != null, 20000);
        host.cloud.hold = new CountDownLatch(1);
        host.until(() -> host.cloud.methods().contains("HEARTBEAT"), 5000);
        host.router.hold.countDown();
        host.until(() -> app.localRouter() != null, 10000);
        host.run(2500);
        host.cloud.hold.countDown();
        host.until(MainActivity.class, 20000);
        host.until(() -> combined(), 15000);
        host.run(1000);
        // The cloud link stayed up: one login, and the router is still combined.
        assertEquals(1, Collections.frequency(host.cloud.methods(), "LOGIN"));
        assertTrue(app.isCloudNormal() && combined());

        // When the cloud drops, the app opens the router list with type extra 4, clears the user,
        // and the local router falls back to TYPE_LOCAL.
        host.cloud.stop();
        RouterListActivity list = host.until(RouterListActivity.class, 10000);
        assertEquals(4, list.getIntent().getIntExtra("type", 0));
        assertNull(app.getCurrentUser());
        assertEquals(Router.RouterType.TYPE_LOCAL, app.localRouter().getType());

        host.cloud.start();
        host.until(() -> app.isCloudNormal() && app.getCurrentUser() != null, 30000);

        // The test waits for a screen other than the list that says "您的账户在另一台设备上登录". The try block
        // closes the second socket afterwards.
        try (Socket other = loginElsewhere()) {
            host.until(() -> host.current() != list && AppHost.texts(host.current().getWindow().getDecorView())
                    .contains("您的账户在另一台设备上登录"), 10000);
        }
    }

    @Test
    public void theCloudLinkComesBackByItselfAfterAnOutageLongerThanItsReconnectTries() throws Exception {
        HyApplication app = AppHost.app();
        AppHost.introSeen();
        host.startCloud();
        host.storeAccount(PHONE, PASSWORD);
        host.launch();
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        host.until(() -> app.getCurrentUser() != null, 20000);
        // The cloud refuses for longer than one reconnect task's three tries, 6 s apart.
        host.untilCloudReconnectEnds();
        host.cloud.stop();
        host.run(25000);
        host.cloud.start();
        // Recovery counts only when the list that is already open shows the phone number again.
        host.until(() -> app.getCurrentUser() != null
                && AppHost.texts(list.getWindow().getDecorView()).contains(PHONE), 30000);
    }
}
