/*
 * Keeps one cloud socket connection for the app and logs in over it. startConnect queues an intent
 * whose worker thread builds and runs a ClientSocket, then blocks on this service's monitor. Each
 * CloudReconnectEvent stores new credentials and wakes that thread to tear the socket down and
 * connect again, looping while sRunning holds. Socket state callbacks post connection events and
 * send the login request. The login processor records the User and starts heartbeats on success,
 * or closes the socket on failure or timeout. Static execute methods let other code send requests
 * through the shared socket.
 */
package com.dorvivex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.common.eventbus.Subscribe;
import com.dorvivex.HyApplication;
import com.dorvivex.models.Router;
import com.dorvivex.models.User;
import com.dorvivex.network.ClientSocket;
import com.dorvivex.network.Processor;
import com.dorvivex.network.Request;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.common.EncryptUtils;
import com.dorvivex.utils.common.GlobalConstants;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.event.InternetStatusChangedEvent;
import com.dorvivex.utils.event.LoadEvent;
import com.dorvivex.utils.event.cloud.CloudAuthenEvent;
import com.dorvivex.utils.event.cloud.CloudConnectEvent;
import com.dorvivex.utils.event.cloud.CloudConnectionTerminalEvent;
import com.dorvivex.utils.event.cloud.CloudReconnectEvent;

public class CloudClientService extends IntentService implements ClientSocket.OnSocketStateChangedListener {
    private static final String ACTION_CONNECT = "com.dorvivex.connection.action.CONNECT";

    /**
     * Shared by the static methods and replaced on each reconnect; it stays null until the first
     * handleActionConnect runs.
     */
    private static ClientSocket sClientSocket;
    private static volatile boolean sRunning = true;
    private String mUsername;
    private String mPassword;
    private HyApplication mApplication;
    /**
     * Login reply handler. The user id comes from the result field of the success response, and
     * the credentials are read from mUsername and mPassword as they stand when the reply arrives.
     */
    private final Processor mLoginProcessor = new Processor() {

        @Override
        public void onSuccess(String response) {
            HyApplication.postEvent(new CloudAuthenEvent(true));
            sClientSocket.heartbeat(RequestUtils.cloudHeartBeatRequest(), GlobalConstants.CLOUD_HEARTBEAT_INTERVAL);
            User user = new User();
            user.setUsername(mUsername);
            user.setPassword(mPassword);
            user.setUserId(JsonUtils.getString(JsonUtils.parseJsonObject(response), "result"));
            mApplication.setUser(user);
        }

        @Override
        public void onFailure(String error) {
            HyApplication.postEvent(new CloudAuthenEvent(false));
            sClientSocket.terminal();
        }

        @Override
        public void onTimeout() {
            HyApplication.postEvent(new CloudAuthenEvent(false));
            sClientSocket.terminal();
        }
    };

    public CloudClientService() {
        super("CloudClientService");
    }

    public static void startConnect(Context context) {
        Intent intent = new Intent(context, CloudClientService.class);
        intent.setAction(ACTION_CONNECT);
        context.startService(intent);
    }

    public static void terminalClient() {
        sClientSocket.terminal();
    }

    public static void terminal() {
        sRunning = false;
        terminalClient();
    }

    public static boolean isClientNormal() {
        return !(sClientSocket == null || !sClientSocket.isRunning());
    }

    public static void execute(Request request) {
        if (sClientSocket.isRunning()) {
            sClientSocket.request(request);
        } else {
            // When the socket is not running, the processor fails at once on the caller's thread
            // with a JSON error body carrying code -2.
            request.getProcessor().onFailure("{\"error\":{\"code\":-2}}");
        }
    }

    public static void executeWithPush(Request request, String deviceId) {
        if (sClientSocket.isRunning()) {
            sClientSocket.requestWithPush(request, deviceId);
        } else {
            request.getProcessor().onFailure("{\"error\":{\"code\":-2}}");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HyApplication.registerHandler(this);
        mApplication = (HyApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HyApplication.unregisterHandler(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_CONNECT.equals(intent.getAction())) {
            handleActionConnect();
        }

        // onHandleIntent does not return while sRunning is true, so the single IntentService
        // worker thread stays parked in wait between reconnects and later intents queue behind it.
        while (sRunning) {
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The old socket is terminated before a new one replaces sClientSocket. An
                // interrupt also falls through to this reconnect.
                sClientSocket.terminal();
                handleActionConnect();
            }
        }
    }

    private void handleActionConnect() {
        sClientSocket = new ClientSocket(mApplication)
                .bind(GlobalConstants.CLOUD_IP, GlobalConstants.CLOUD_SSL_PORT)
                .connectTimeout(GlobalConstants.CLOUD_CONNECT_TIMEOUT)
                .requestTimeout(GlobalConstants.CLOUD_RESPONSE_TIMEOUT)
                .addListener(this);
        sClientSocket.run();
    }

    @Subscribe
    public void handleReconnect(CloudReconnectEvent event) {
        mUsername = event.getUsername();
        mPassword = event.getPassword();

        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void onSuccess() {
        HyApplication.postEvent(new CloudConnectEvent(true));
        HyApplication.postEvent(new InternetStatusChangedEvent(true));
        HyApplication.postEvent(new LoadEvent("正在登陆"));

        // Credentials saved through DataUtils are used only until a reconnect event has supplied a
        // username.
        if (mUsername == null) {
            mUsername = DataUtils.getUsername(mApplication);
            mPassword = DataUtils.getPassword(mApplication);
        }
        // The password is concatenated with "" before SHA-1 hashing, so a null password is hashed
        // as the text null.
        CloudClientService.execute(RequestUtils.loginCloudRequest()
                .addParam("login_id", mUsername)
                .addParam("hashed_pwd", EncryptUtils.sha1("" + mPassword))
                .addProcessor(mLoginProcessor).build());

    }

    @Override
    public void onFailure() {
        HyApplication.postEvent(new CloudConnectEvent(false));
        HyApplication.postEvent(new InternetStatusChangedEvent(false));
    }

    @Override
    public void onTerminal() {
        // Cleanup runs only if cloud authentication had succeeded: the user is cleared, and a
        // combination router is demoted to local with its owner fields removed.
        if (mApplication.getCloudAuthenStatus() == HyApplication.STATUS_SUCCESS) {
            HyApplication.postEvent(new CloudConnectionTerminalEvent());
            mApplication.setUser(null);

            Router localRouter = mApplication.localRouter();
            if (localRouter != null && localRouter.getType() == Router.RouterType.TYPE_COMBINATION) {
                localRouter.setType(Router.RouterType.TYPE_LOCAL);
                localRouter.setOwner(null);
                localRouter.setOwnerName(null);
            }
        }
    }
}
