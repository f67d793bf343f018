/*
 * Keeps a TCP connection open to the router at the current Wi-Fi gateway and walks it through a
 * fixed chain: connect, read hardware info, log in, load configuration, then optionally ask the
 * cloud server who owns the device. Each step's processor builds and executes the next request, so
 * the order is set by the callbacks rather than by sequential code. The Router being filled in
 * (mRouter) is shared state across these callbacks. The IntentService worker thread makes the
 * first connection, then waits until a LocalReconnectEvent wakes it to close the socket and
 * reconnect, repeating while sRunning is true. Failures post connect or authentication events and
 * close the router socket.
 */
package com.dorvivex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.common.eventbus.Subscribe;
import com.dorvivex.HyApplication;
import com.dorvivex.models.Router;
import com.dorvivex.network.ClientSocket;
import com.dorvivex.network.Processor;
import com.dorvivex.network.Request;
import com.dorvivex.utils.common.GlobalConstants;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.NetworkUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.db.DBUtils;
import com.dorvivex.utils.event.LoadEvent;
import com.dorvivex.utils.event.local.BoundStatusQueryEvent;
import com.dorvivex.utils.event.local.LocalAuthenEvent;
import com.dorvivex.utils.event.local.LocalConnectEvent;
import com.dorvivex.utils.event.local.LocalConnectionTerminalEvent;
import com.dorvivex.utils.event.local.LocalReconnectEvent;

import org.json.JSONObject;

/**
 * 维护当用户连接本地网络时的TCP连接（主要包括对客户端Socket的初始化、与路由器的登录、配置加载、主机信息读取等操作）。
 */
public class LocalClientService extends IntentService implements ClientSocket.OnSocketStateChangedListener {
    /**
     * Only an intent with this action makes the initial connection; any other intent skips it but
     * still enters the wait loop.
     */
    private static final String ACTION_CONNECT = "com.dorvivex.connection.action.CONNECT";
    /**
     * Static so the static execute, terminal and isClientNormal methods reach the same socket;
     * each reconnect replaces it with a new instance.
     */
    private static ClientSocket sClientSocket;

    /**
     * Volatile because terminal() clears it from another thread while the worker loop in
     * onHandleIntent reads it on each pass.
     */
    private static volatile boolean sRunning = true;

    private HyApplication mApplication;
    private Router mRouter;
    /**
     * Password carried by the last LocalReconnectEvent; it stays set for every later reconnect
     * until another event replaces it.
     */
    private String mRootPassword;
    /**
     * Separate socket to the cloud server for the owner query, independent of the router socket.
     */
    private ClientSocket mQuerySocket;

    /**
     * First step after the socket connects; it creates a fresh Router, so fields from any earlier
     * connection are dropped.
     */
    private final Processor mHardInfoProcessor = new Processor() {
        @Override
        public void onSuccess(String result) {
            JSONObject data = JsonUtils.getResult(result);
            mRouter = new Router();
            mRouter.setType(Router.RouterType.TYPE_LOCAL);
            mRouter.setDevID(JsonUtils.getString(data, "DEV_ID"));
            mRouter.setMac(JsonUtils.getString(data, "MAC"));

            // A known device id restores the saved password and nickname; an unknown one starts
            // with a fixed default password.
            Router routerInDB = DBUtils.getRouterById(mRouter.getDevID());
            if (null == routerInDB) {
                mRouter.setRootPassword("admin");
            } else {
                mRouter.setRootPassword(routerInDB.getRootPassword());
                mRouter.setNickname(routerInDB.getNickname());
            }

            // A password from a reconnect request overrides both the stored and the default one,
            // so a retry uses what the user entered.
            if (mRootPassword != null) {
                mRouter.setRootPassword(mRootPassword);
            }

            mRouter.setIp(JsonUtils.getString(data, "IP"));
            mRouter.setHardwareVer(JsonUtils.getString(data, "HW_VER"));
            mRouter.setVer(JsonUtils.getString(data, "VER"));
            mRouter.setLatestVer(JsonUtils.getString(data, "LAST_VER"));
            if (null == mRouter.getNickname()) {
                mRouter.setNickname("小白路由");
            }
            mRouter.setOnline(true);

            HyApplication.postEvent(new LoadEvent("路由器硬件信息加载完毕"));
            HyApplication.postEvent(new LoadEvent("开始登陆路由器"));
            Request request = RequestUtils.loginRouterRequest()
                    .addParam("PWD", mRouter.getRootPassword())
                    .addProcessor(mLoginProcessor)
                    .build();
            // The login request sends the password resolved above; the chain continues in
            // mLoginProcessor.
            execute(request);
        }

        @Override
        public void onFailure(String error) {
            HyApplication.postEvent(new LocalConnectEvent(false));
            sClientSocket.terminal();
        }

        @Override
        public void onTimeout() {
            HyApplication.postEvent(new LocalConnectEvent(false));
            sClientSocket.terminal();
        }
    };

    private final Processor mLoginProcessor = new Processor() {
        @Override
        public void onSuccess(String result) {
            // The heartbeat starts only once login succeeds.
            sClientSocket.heartbeat(RequestUtils.routerHeartBeatRequest(), GlobalConstants.ROUTER_HEARTBEAT_INTERVAL);
            // Saving here stores the password that actually worked, so the database lookup finds
            // it on the next connection.
            DBUtils.insertOrUpdateRouter(mRouter);
            mApplication.setLocalRouter(mRouter);

            HyApplication.postEvent(new LoadEvent("登陆成功，加载路由器系统信息"));
            Request request = RequestUtils.getConfigRequest()
                    .addProcessor(mGetConfigProcessor)
                    .build();
            execute(request);
        }

        @Override
        public void onFailure(String error) {
            HyApplication.postEvent(new LocalAuthenEvent(false));
            sClientSocket.terminal();
        }

        @Override
        public void onTimeout() {
            HyApplication.postEvent(new LocalAuthenEvent(false));
            sClientSocket.terminal();
        }
    };

    private final Processor mGetConfigProcessor = new Processor() {
        @Override
        public void onSuccess(String result) {
            JSONObject data = JsonUtils.getResult(result);
            mRouter.setSafe(StringUtils.stringToBool(JsonUtils.getString(data, "SAFE")));
            // WAN and WIFI sections are optional and their fields are left unset when absent, but
            // LOCAL is read unconditionally.
            if (!data.isNull("WAN")) {
                JSONObject wan = JsonUtils.getJsonObject(data, "WAN");
                mRouter.setWanType(JsonUtils.getString(wan, "CTYPE"));
                // Account and password are read only for PPPoE connections.
                if ("PPPOE".equals(mRouter.getWanType())) {
                    mRouter.setAccount(JsonUtils.getString(wan, "USER"));
                    mRouter.setPassword(JsonUtils.getString(wan, "PWD"));
                }
                mRouter.setWanIp(JsonUtils.getString(wan, "IP"));
                mRouter.setNetmask(JsonUtils.getString(wan, "MASK"));
                mRouter.setGateway(JsonUtils.getString(wan, "GTW"));
                mRouter.setDns(JsonUtils.getString(wan, "DNS"));
            }

            if (!data.isNull("WIFI")) {
                JSONObject wifi = JsonUtils.getJsonObject(data, "WIFI");
                mRouter.setSsid(JsonUtils.getString(wifi, "SSID"));
                mRouter.setPwd(JsonUtils.getString(wifi, "PWD"));
                // Any SLEVEL other than "OFF" counts as Wi-Fi enabled.
                mRouter.setWifiEnable(!"OFF".equals(JsonUtils.getString(wifi, "SLEVEL")));
            }

            JSONObject local = JsonUtils.getJsonObject(data, "LOCAL");
            mRouter.setLocalGateway(JsonUtils.getString(local, "IP"));

            HyApplication.postEvent(new LoadEvent("配置加载成功"));
            // Authentication success is announced only here, after configuration loads, not when
            // login itself succeeds.
            HyApplication.postEvent(new LocalAuthenEvent(true));
            // The owner query runs on its own thread and only when the device has internet access.
            if (mApplication.isInternet()) {
                new Thread(mBindStatusQueryTask).start();
            }
        }

        @Override
        public void onFailure(String error) {
            HyApplication.postEvent(new LocalAuthenEvent(false));
            sClientSocket.terminal();
        }

        @Override
        public void onTimeout() {
            HyApplication.postEvent(new LocalAuthenEvent(false));
            sClientSocket.terminal();
        }
    };

    /**
     * Connects to the cloud server; on connection it sends a temporary-type request,
     * mTypeProcessor then sends the owner query, and mQueryProcessor reads the reply.
     */
    private final Runnable mBindStatusQueryTask = new Runnable() {
        @Override
        public void run() {
            // The failure and terminal callbacks are empty, so an unreachable cloud server posts
            // no event and leaves the router type unchanged.
            mQuerySocket = new ClientSocket(mApplication).bind(GlobalConstants.CLOUD_IP, GlobalConstants.CLOUD_SSL_TEMP_PORT)
                    .connectTimeout(GlobalConstants.CLOUD_CONNECT_TIMEOUT).requestTimeout(GlobalConstants.CLOUD_RESPONSE_TIMEOUT).addListener(new ClientSocket.OnSocketStateChangedListener() {

                        @Override
                        public void onSuccess() {
                            Request request = RequestUtils.setTmpTypeRequest()
                                    .addParam("type", "GET_DEV_OWNER")
                                    .addProcessor(mTypeProcessor)
                                    .build();
                            mQuerySocket.request(request);
                        }

                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onTerminal() {
                        }
                    });
            mQuerySocket.run();
        }
    };

    private final Processor mTypeProcessor = new Processor() {
        @Override
        public void onSuccess(String result) {
            Request request = RequestUtils.getDevOwnerRequest()
                    .addParam("dev_id", mRouter.getDevID())
                    .addProcessor(mQueryProcessor)
                    .build();
            mQuerySocket.request(request);
        }

        @Override
        public void onFailure(String error) {
            mQuerySocket.terminal();
        }

        @Override
        public void onTimeout() {
            mQuerySocket.terminal();
        }
    };

    /**
     * Every outcome ends by closing the query socket.
     */
    private final Processor mQueryProcessor = new Processor() {
        @Override
        public void onSuccess(String result) {
            JSONObject data = JsonUtils.getResult(result);

            String owner = JsonUtils.getString(data, "user_id");
            String ownerName = JsonUtils.getString(data, "nick_name");
            mRouter.setOwner(owner);
            mRouter.setOwnerName(ownerName);
            // Bound to the current user makes the router TYPE_COMBINATION; bound to someone else
            // changes nothing and posts nothing; only the unbound case posts an event.
            if (mRouter.isBound()) {
                if (mRouter.getOwner().equals(mApplication.getCurrentUserId())) {
                    mRouter.setType(Router.RouterType.TYPE_COMBINATION);
                }
            } else {
                HyApplication.postEvent(new BoundStatusQueryEvent(false));
            }
            mQuerySocket.terminal();
        }

        @Override
        public void onFailure(String error) {
            mQuerySocket.terminal();
        }

        @Override
        public void onTimeout() {
            mQuerySocket.terminal();
        }
    };

    /**
     * 启动客户端连接。使用WIFI网关地址和TCP服务端口建立TCP连接。
     */
    public static void startConnect(final Context context) {
        Intent intent = new Intent(context, LocalClientService.class);
        intent.setAction(ACTION_CONNECT);
        context.startService(intent);
    }

    /**
     * Stops the reconnect loop and closes the socket; terminalClient below closes the socket but
     * leaves sRunning set.
     */
    public static void terminal() {
        sRunning = false;
        sClientSocket.terminal();
    }

    public static void terminalClient() {
        sClientSocket.terminal();
    }

    /**
     * 判断Socket是否可用。
     */
    public static boolean isClientNormal() {
        // False before the first connection, when the socket is still null.
        return null != sClientSocket && sClientSocket.isRunning();
    }

    /**
     * 传入Request对象，执行请求数据发送操作。
     */
    public static void execute(final Request request) {
        // When the socket is down, the request's own processor fails at once with an error-code
        // JSON, so callers follow their normal failure path.
        if (sClientSocket.isRunning()) {
            sClientSocket.request(request);
        } else {
            request.getProcessor().onFailure("{\"error\":{\"code\":-2}}");
        }
    }

    public LocalClientService() {
        super("LocalClientService");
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

    /**
     * Runs on the worker thread and does not return while sRunning is true, so later intents queue
     * behind this loop.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (null != intent && ACTION_CONNECT.equals(intent.getAction())) {
            handleActionConnect();
        }

        while (sRunning) {
            synchronized (this) {
                try {
                    // Blocks until handleReconnect notifies; after waking it closes the old socket
                    // and connects again.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sClientSocket.terminal();
                handleActionConnect();
            }
        }
    }

    private void handleActionConnect() {
        // The router address is the current Wi-Fi gateway, and this service receives the socket's
        // state callbacks.
        sClientSocket = new ClientSocket(mApplication).bind(NetworkUtils.getWiFiGateway(), GlobalConstants.ROUTER_SSL_PORT)
                .connectTimeout(GlobalConstants.ROUTER_CONNECT_TIMEOUT).requestTimeout(GlobalConstants.ROUTER_RESPONSE_TIMEOUT).addListener(this);
        sClientSocket.run();
    }

    /**
     * Delivered through the event bus registered in onCreate; the password is stored before notify
     * so the reconnect uses it, and notify needs this object's monitor.
     */
    @Subscribe
    public void handleReconnect(final LocalReconnectEvent event) {
        mRootPassword = event.getData();
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void onSuccess() {
        // Connection success starts the chain with the hardware-info request.
        HyApplication.postEvent(new LocalConnectEvent(true));
        HyApplication.postEvent(new LoadEvent("加载路由器硬件信息"));
        Request request = RequestUtils.getHardInfoRequest()
                .addProcessor(mHardInfoProcessor)
                .build();
        execute(request);
    }

    @Override
    public void onFailure() {
        HyApplication.postEvent(new LocalConnectEvent(false));
    }

    @Override
    public void onTerminal() {
        // Only a connection that had authenticated posts the termination event and clears the
        // local router; failed attempts do neither.
        if (mApplication.getLocalAuthenStatus() == HyApplication.STATUS_SUCCESS) {
            HyApplication.postEvent(new LocalConnectionTerminalEvent());
            mApplication.setLocalRouter(null);
        }
    }
}
