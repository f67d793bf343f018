/*
 * Exercises ClientSocket over real loopback sockets in three setups: a simulated router over SSL,
 * a silent plain-TCP peer the test reads from directly, and a simulated cloud that relays to the
 * router. Rec turns each processor callback into text in arrival order, and Listener flags
 * onTerminal, so host.until can poll both. connect builds, starts and registers each socket.
 * tearDown terminates every registered socket, then closes the silent server and the host.
 */
package com.dorvivex.network;

import com.dorvivex.AppHost;
import com.dorvivex.HyApplication;
import com.dorvivex.models.Router;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The socket paths the links rest on: replies by id, timeouts, the cloud heartbeat, relaying. */
@RunWith(RobolectricTestRunner.class)
public class ClientSocketTest {
    private final AppHost host = new AppHost();
    private final List<ClientSocket> sockets = new ArrayList<>();
    private ServerSocket silent;

    /** What reaches a processor, in order. */
    static final class Rec extends Processor {
        /**
         * Copy-on-write, so the test thread can read and iterate while callbacks add to the list.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(String json) {
            got.add(json);
        }

        @Override
        public void onFailure(String error) {
            got.add("failure " + error);
        }

        @Override
        public void onTimeout() {
            got.add("timeout");
        }
    }

    static final class Listener implements ClientSocket.OnSocketStateChangedListener {
        volatile boolean terminated;

        public void onFailure() {
        }

        public void onSuccess() {
        }

        public void onTerminal() {
            terminated = true;
        }
    }

    @After
    public void tearDown() throws Exception {
        for (ClientSocket s : sockets) s.terminal();
        if (silent != null) silent.close();
        host.close();
    }

    private ClientSocket connect(String address, int port, boolean ssl, Listener listener) {
        ClientSocket s = new ClientSocket(AppHost.app()).bind(address, port).connectTimeout(4000)
                .requestTimeout(2000).addListener(listener);
        // SSL is chosen by setting the field before start, so it applies to the connection that
        // start opens.
        s.mSSL = ssl;
        s.start();
        sockets.add(s);
        host.until(s::isRunning, 10000);
        return s;
    }

    /** A peer on plain TCP that takes the lines sent to it and never answers. */
    private Socket silentPeer(Listener listener) throws Exception {
        // Port 0 takes a free port, which is read back with getLocalPort. A backlog of 1 holds the
        // single client until accept.
        silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.3"));
        connect("127.0.0.3", silent.getLocalPort(), false, listener);
        Socket peer = silent.accept();
        // Bounds the test's reads from the peer, so a line that never arrives fails the test
        // instead of hanging it.
        peer.setSoTimeout(10000);
        return peer;
    }

    @Test
    public void repliesReachTheirProcessorsById() throws Exception {
        host.startRouter();
        ClientSocket s = connect(AppHost.ROUTER_GATEWAY, 8012, true, new Listener());
        Rec hard = new Rec(), config = new Rec();
        Request first = RequestUtils.getHardInfoRequest().addProcessor(hard).build();
        Request second = RequestUtils.getConfigRequest().addProcessor(config).build();
        s.request(first);
        // Both requests go out before either reply arrives, so only the id in each reply can route
        // it to the right processor.
        s.request(second);
        host.until(() -> hard.got.size() == 1 && config.got.size() == 1, 10000);
        assertEquals(first.mId, StringUtils.getID(hard.got.get(0)));
        assertTrue(hard.got.get(0), hard.got.get(0).contains(host.router.devId()));
        assertEquals(second.mId, StringUtils.getID(config.got.get(0)));
        assertTrue(config.got.get(0), config.got.get(0).contains("LOCAL"));
    }

    @Test
    public void aRequestGoesOutAsOneLineAndTimesOutUnanswered() throws Exception {
        Socket peer = silentPeer(new Listener());
        Rec rec = new Rec();
        // The non-ASCII SSID is read back through a UTF-8 reader. The processor's own 1500 ms
        // timeout is shorter than the socket's 2000 ms.
        Request request = RequestUtils.setConfigRequest().addParam("SSID", "书房").addProcessor(rec, 1500).build();
        sockets.get(0).request(request);
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        assertEquals(request.mRequest, in.readLine());
        host.until(() -> !rec.got.isEmpty(), 10000);
        assertEquals(Collections.singletonList("timeout"), rec.got);
        // A timeout fails only that request, and the link stays up.
        assertTrue(sockets.get(0).isRunning());
    }

    @Test
    public void anUnansweredRequestWithPushTimesOutOnce() throws Exception {
        silentPeer(new Listener());
        Rec rec = new Rec();
        sockets.get(0).requestWithPush(RequestUtils.getConfigRequest().addProcessor(rec, 1500).build(), "HY000001");
        host.until(() -> !rec.got.isEmpty(), 10000);
        // Another 1500 ms after the first timeout gives a second one time to appear, so a single
        // entry shows this path times out once.
        host.run(1500);
        assertEquals(Collections.singletonList("timeout"), rec.got);
    }

    @Test
    public void anUnansweredCloudHeartbeatClosesTheLink() throws Exception {
        Listener listener = new Listener();
        silentPeer(listener);
        ClientSocket s = sockets.get(0);
        Rec pending = new Rec();
        // 60000 ms is far past the waits below, so any timeout this request gets comes from the
        // link closing, not from its own clock.
        s.request(RequestUtils.getConfigRequest().addProcessor(pending, 60000).build());
        // The peer never answers this heartbeat. The 15000 ms wait below is three times its 5000
        // ms argument.
        s.heartbeat(RequestUtils.cloudHeartBeatRequest(), 5000);
        host.until(() -> listener.terminated, 15000);
        assertFalse(s.isRunning());
        host.until(() -> !pending.got.isEmpty(), 5000);
        assertEquals(Collections.singletonList("timeout"), pending.got);
    }

    @Test
    public void aRelayedReplyReachesTheProcessorUnderTheOriginalId() throws Exception {
        host.startCloud();
        host.storeAccount("13800000001", "secret1");
        host.startRouter();
        // The cloud reaches the router at the gateway address on port 8012, and the binding ties
        // the router's id to the stored account.
        host.cloud.attachRouter(AppHost.ROUTER_GATEWAY, 8012);
        host.cloud.bindDevice(host.router.devId(), "13800000001");
        HyApplication app = AppHost.app();
        app.connectionManager().startCloudService();
        host.until(() -> app.isCloudNormal() && app.getCurrentUser() != null, 15000);
        Router router = new Router();
        // With a cloud-type current router, execute goes out through the cloud and arrives wrapped
        // as a relay.
        router.setType(Router.RouterType.TYPE_CLOUD);
        router.setDevID(host.router.devId());
        app.setCurrentRouter(router);
        Rec rec = new Rec();
        Request request = RequestUtils.getHardInfoRequest().addProcessor(rec);
        request.execute(app.connectionManager());
        // Waits on the id of the original request, not the id of the relay that wraps it.
        host.until(() -> rec.got.stream().anyMatch(r -> request.mId.equals(StringUtils.getID(r))), 15000);
        assertTrue(rec.got.toString(), rec.got.stream().anyMatch(r -> r.contains(host.router.devId())));
    }
}
