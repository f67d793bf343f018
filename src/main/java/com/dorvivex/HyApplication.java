/*
 * Runs as the process's Application: it installs a crash logger, initializes helper utilities, and
 * owns one app-wide event bus that other classes register with and post to. Local and cloud
 * connection and authentication states are volatile status codes updated by bus subscribers in
 * EventHandler. A ping every five seconds posts the internet state, and internet, network and
 * cloud-termination events start reconnect tasks on a three-thread scheduled pool, with flags
 * recording whether each task is running. Each reconnect run makes up to three tries. The class
 * also holds the current user and routers and two one-second countdowns.
 */
package com.dorvivex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.models.Router;
import com.dorvivex.models.User;
import com.dorvivex.network.ConnectionManager;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.common.FileUtils;
import com.dorvivex.utils.common.GlobalConstants;
import com.dorvivex.utils.common.NetworkUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;
import com.dorvivex.utils.event.InternetStatusChangedEvent;
import com.dorvivex.utils.event.NetworkStatusChangedEvent;
import com.dorvivex.utils.event.cloud.CloudAuthenEvent;
import com.dorvivex.utils.event.cloud.CloudConnectEvent;
import com.dorvivex.utils.event.cloud.CloudConnectionTerminalEvent;
import com.dorvivex.utils.event.cloud.CloudReconnectEvent;
import com.dorvivex.utils.event.local.AccountDuplicationEvent;
import com.dorvivex.utils.event.local.LocalAuthenEvent;
import com.dorvivex.utils.event.local.LocalConnectEvent;
import com.dorvivex.utils.event.local.LocalConnectionTerminalEvent;
import com.dorvivex.utils.event.local.LocalReconnectEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

public final class HyApplication extends Application implements Thread.UncaughtExceptionHandler {
    public static final int TERMINAL_TYPE_NORMAL = 1;
    public static final int TERMINAL_TYPE_LOGOUT = 2;
    public static final int TERMINAL_TYPE_OCCUPIED = 3;
    public static final int STATUS_NONE = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILURE = 3;
    public static final int STATUS_TERMINAL = 4;
    /**
     * Guava's EventBus calls subscribers on the posting thread, so handlers run on the ping or
     * reconnect thread that posted, not on the main thread.
     */
    private static final EventBus sEventBus = new EventBus("global");

    private final ConnectionManager mConnectionManager = new ConnectionManager(this);
    /**
     * Runs the ping task and the reconnect tasks; a reconnect run holds a thread for about 12 or
     * 18 seconds while it sleeps between tries.
     */
    private final ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(3);
    /**
     * Volatile because subscribers write these on pool threads while callers read them on other
     * threads.
     */
    private volatile int mLocalConnectStatus = STATUS_NONE;
    private volatile int mLocalAuthenStatus = STATUS_NONE;
    /**
     * Whether the current WiFi's BSSID passes StringUtils.isHYWiFi; set in onCreate and refreshed
     * in handleNetworkEvent only while WiFi is connected.
     */
    private volatile boolean mHy;
    private volatile int mCloudConnectStatus = STATUS_NONE;
    private volatile int mCloudAuthenStatus = STATUS_NONE;
    private volatile boolean mInternet;
    /**
     * Set before a reconnect task is submitted and cleared by the task when it ends, so the
     * guarded start paths do not queue a second copy while one runs.
     */
    private volatile boolean mLocalReconnect = false;
    private volatile boolean mCloudReconnect = false;
    // Set when the internet comes back while the cloud reconnect task runs: that run then tries again.
    private volatile boolean mCloudReconnectAgain = false;
    private volatile int mTerminalType = TERMINAL_TYPE_NORMAL;
    private User mUser;
    private Router mLocalRouter;
    private Router mCurrentRouter;
    private Timer mResetTimer;
    private int mResetTime;
    private Timer mRegisterTimer;
    private int mRegisterTime;
    /**
     * Created on the thread that builds the application, so handleMessage runs on that thread's
     * looper rather than on the bus thread that reported the duplicate login.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Marking the account as occupied stops checkCloud and the terminal handler from
            // starting cloud reconnects.
            HyApplication.this.setTerminalType(TERMINAL_TYPE_OCCUPIED);
            Intent intent = new Intent(HyApplication.this, RouterListActivity.class);
            intent.putExtra("type", RouterListActivity.TYPE_INFO);
            intent.putExtra("info", "您的账户在另一台设备上登录");
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // drops the existing back stack so the router list, showing a notice that the account
            // signed in on another device, is the only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            HyApplication.this.startActivity(intent);
        }
    };
    // periodically checks whether the internet is reachable
    private final Runnable mPingTask = () -> {
        boolean result = false;
        try {
            // isReachable waits at most three seconds; an IOException leaves the result false.
            result = InetAddress.getByName(GlobalConstants.CLOUD_IP).isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posted on every run, changed or not; handleInternetEvent acts only on transitions.
        postEvent(new InternetStatusChangedEvent(result));
    };
    private final Runnable mLocalReconnectTask = new Runnable() {
        // Shared by every run, since the same Runnable instance is reused; reset to 0 at the end
        // so the next run gets three fresh tries.
        int count;

        @Override
        public void run() {
            // Stops after three tries or once the local link is normal. A try posts
            // LocalReconnectEvent only when checkLocal passes, and a sleep follows every try, so a
            // full run has tries at 0, 4 and 8 s and ends at 12 s.
            while (count != 3 && !isLocalNormal()) {
                if (checkLocal()) {
                    postEvent(new LocalReconnectEvent());
                }
                count++;
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            count = 0;
            // Cleared last, so a guarded start path can submit a new run only after this one is
            // done.
            mLocalReconnect = false;
        }
    };

    private final Runnable mCloudReconnectTask = new Runnable() {
        int count;

        @Override
        public void run() {
            while (count != 3 && !isCloudNormal()) {
                if (checkCloud()) {
                    postEvent(new CloudReconnectEvent());
                }
                count++;
                try {
                    // Same pattern with 6-second gaps: tries at 0, 6 and 12 s, ending at 18 s.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            count = 0;
            // Locks the task itself, the same monitor handleInternetEvent takes, so an internet
            // transition either sets mCloudReconnectAgain before this check or finds
            // mCloudReconnect already false and starts a new run.
            synchronized (this) {
                if (!mCloudReconnectAgain) {
                    mCloudReconnect = false;
                    return;
                }
                mCloudReconnectAgain = false;
            }
            // Resubmitted with count already 0, so the retry gets three more tries while
            // mCloudReconnect stays true.
            mScheduledExecutorService.execute(this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so a crash in the initialization below is still written to a log file.
        Thread.setDefaultUncaughtExceptionHandler(this);

        UIHelper.initWithContext(this);

        DBUtils.initWithContext(this);

        NetworkUtils.initWithContext(this);

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mHy = StringUtils.isHYWiFi(wifiManager.getConnectionInfo().getBSSID());

        // Subscribers are registered before the ping task starts, so the first ping result reaches
        // handleInternetEvent.
        sEventBus.register(new EventHandler());

        // The first ping runs at once, then every five seconds; with a fixed rate a slow ping
        // delays the next run instead of overlapping it.
        mScheduledExecutorService.scheduleAtFixedRate(mPingTask, 0, 5, TimeUnit.SECONDS);

        JodaTimeAndroid.init(this);
    }

    public static void registerHandler(Object handler) {
        sEventBus.register(handler);
    }

    public static void unregisterHandler(Object handler) {
        sEventBus.unregister(handler);
    }

    /**
     * Synchronous: returns after every matching subscriber has run on the calling thread.
     */
    public static void postEvent(Object event) {
        sEventBus.post(event);
    }

    public ConnectionManager connectionManager() {
        return mConnectionManager;
    }

    public boolean isInternet() {
        return mInternet;
    }

    public int getLocalConnectStatus() {
        return mLocalConnectStatus;
    }

    public int getLocalAuthenStatus() {
        return mLocalAuthenStatus;
    }

    public boolean isLocalNormal() {
        return mConnectionManager.isLocalNormal();
    }

    public int getCloudConnectStatus() {
        return mCloudConnectStatus;
    }

    public int getCloudAuthenStatus() {
        return mCloudAuthenStatus;
    }

    public boolean isCloudNormal() {
        return mConnectionManager.isCloudNormal();
    }

    public void setUser(User user) {
        mUser = user;
    }

    public User getCurrentUser() {
        return mUser;
    }

    /**
     * Requires setUser to have been called with a non-null user; otherwise this and
     * getCurrentUserId throw NullPointerException.
     */
    public String getUsername() {
        return mUser.getUsername();
    }

    public String getCurrentUserId() {
        return mUser.getUserId();
    }

    public Router localRouter() {
        return mLocalRouter;
    }

    public void setLocalRouter(Router localRouter) {
        mLocalRouter = localRouter;
    }

    public Router currentRouter() {
        return mCurrentRouter;
    }

    public void setCurrentRouter(Router currentRouter) {
        mCurrentRouter = currentRouter;
    }

    public int getResetTime() {
        return mResetTime;
    }

    /**
     * A nonzero value cancels any running timer and restarts a one-second countdown from that
     * value. The first tick fires at once, so setResetTime(3) reads 2 almost immediately, 1 after
     * one second and 0 after two, when the timer cancels itself. Zero cancels the current timer.
     */
    public void setResetTime(int time) {
        mResetTime = time;
        if (time == 0)
            mResetTimer.cancel();
        else {
            if (mResetTimer != null)
                mResetTimer.cancel();
            mResetTimer = new Timer();
            mResetTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mResetTime--;
                    if (mResetTime == 0)
                        mResetTimer.cancel();
                }
            }, 0, 1000);
        }
    }

    public int getRegisterTime() {
        return mRegisterTime;
    }

    /**
     * Same countdown as setResetTime, with its own timer and counter.
     */
    public void setRegisterTime(int time) {
        mRegisterTime = time;
        if (time == 0)
            mRegisterTimer.cancel();
        else {
            if (mRegisterTimer != null)
                mRegisterTimer.cancel();
            mRegisterTimer = new Timer();
            mRegisterTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mRegisterTime--;
                    if (mRegisterTime == 0)
                        mRegisterTimer.cancel();
                }
            }, 0, 1000);
        }
    }

    public void setTerminalType(int terminalType) {
        mTerminalType = terminalType;
    }

    public boolean checkLocal() {
        return !isLocalNormal() && mHy && !"0.0.0.0".equals(NetworkUtils.getWiFiGateway())
                && !"127.0.0.1".equals(NetworkUtils.getWiFiGateway());
    }

    public boolean checkCloud() {
        // A cloud reconnect needs internet access and a stored username, and never follows a
        // logout or the account's use on another device.
        return !isCloudNormal() && mInternet && DataUtils.getUsername(this) != null
                && mTerminalType == TERMINAL_TYPE_NORMAL;
    }

    /**
     * Returns both local statuses to STATUS_NONE; the reconnect flag and task are left alone.
     */
    public void resetLocal() {
        mLocalConnectStatus = STATUS_NONE;
        mLocalAuthenStatus = STATUS_NONE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File file = new File(FileUtils.getExceptionDirectory());
            // mkdir creates only the last directory level; if it fails, opening the file throws
            // and is caught below.
            if (!file.exists()) {
                file.mkdir();
            }

            DateTime dateTime = DateTime.now();
            // One file per crash, named log-, then the ISO-8601 text of the current DateTime, then
            // .txt.
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath() + "/" + "log-" + dateTime.toString() + ".txt");
            PrintWriter pw = new PrintWriter(fos);

            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                pw.append("versionName:").append(versionName).append("\n");
                pw.append("versionCode:").append(versionCode).append("\n");
                pw.append("time:").append(new Date().toString()).append("\n");
            }

            ex.printStackTrace(pw);

            pw.flush();
            fos.close();
        } catch (Exception e) {
            // A failure while writing the log is only printed, so the exit below still happens.
            e.printStackTrace();
        }
        // The exception is not passed on to any other handler; after logging, shutdown is handed
        // to AppManager.
        AppManager.getInstance().exit(this);
    }

    private final class EventHandler {
        @Subscribe
        public void handleLocalConnectEvent(LocalConnectEvent event) {
            mLocalConnectStatus = event.getResult() ? STATUS_SUCCESS : STATUS_FAILURE;
        }

        @Subscribe
        public void handleLocalAuthenEvent(LocalAuthenEvent event) {
            mLocalAuthenStatus = event.getResult() ? STATUS_SUCCESS : STATUS_FAILURE;
        }

        @Subscribe
        public void handleLocalConnectionTerminalEvent(LocalConnectionTerminalEvent event) {
            // The connection is marked terminated rather than failed, and authentication returns
            // to none until it succeeds again.
            mLocalConnectStatus = STATUS_TERMINAL;
            mLocalAuthenStatus = STATUS_NONE;
        }

        @Subscribe
        public void handleCloudConnectEvent(CloudConnectEvent event) {
            mCloudConnectStatus = event.getResult() ? STATUS_SUCCESS : STATUS_FAILURE;
            // Any connect result, success or failure, returns the terminal type to normal, which
            // re-enables cloud reconnects after a logout or a login elsewhere.
            mTerminalType = TERMINAL_TYPE_NORMAL;
        }

        @Subscribe
        public void handleCloudAuthenEvent(CloudAuthenEvent event) {
            mCloudAuthenStatus = event.getResult() ? STATUS_SUCCESS : STATUS_FAILURE;
        }

        @Subscribe
        public void handleCloudConnectionTerminalEvent(CloudConnectionTerminalEvent event) {
            mCloudConnectStatus = STATUS_TERMINAL;
            mCloudAuthenStatus = STATUS_NONE;
            // After a logout or a login on another device, no reconnect starts.
            if (mTerminalType == TERMINAL_TYPE_NORMAL) {
                mCloudReconnect = true;
                mScheduledExecutorService.execute(mCloudReconnectTask);
            }
        }

        @Subscribe
        public void handleAccountDuplicationEvent(AccountDuplicationEvent event) {
            // Handed to mHandler so the terminal-type change and the activity start run on its
            // thread rather than the posting thread.
            mHandler.sendEmptyMessage(0);
        }

        @Subscribe
        public void handleInternetEvent(InternetStatusChangedEvent event) {
            boolean temp = mInternet;
            mInternet = event.getResult();
            // Acts only on a transition. Only false to true starts a cloud reconnect; while one
            // runs, that run tries again when its tries end.
            if (temp != mInternet && mInternet) {
                synchronized (mCloudReconnectTask) {
                    if (mCloudReconnect) {
                        mCloudReconnectAgain = true;
                    } else {
                        mCloudReconnect = true;
                        mScheduledExecutorService.execute(mCloudReconnectTask);
                    }
                }
            }
        }

        @Subscribe
        public void handleNetworkEvent(NetworkStatusChangedEvent event) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only a connected WiFi refreshes mHy; otherwise it keeps its earlier value.
            if (wifiNI != null && wifiNI.isConnected()) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                mHy = StringUtils.isHYWiFi(wifiManager.getConnectionInfo().getBSSID());
                if (mHy) {
                    if (!isLocalNormal()) {
                        // The flag keeps a second local reconnect run from being queued while one
                        // is active.
                        if (!mLocalReconnect) {
                            mLocalReconnect = true;
                            mScheduledExecutorService.execute(mLocalReconnectTask);
                        }
                    }
                }
            }

            // Any connected network, not only WiFi, starts a cloud reconnect when the cloud link
            // is down; checkCloud inside the task still requires internet access.
            if (NetworkUtils.isNetworkConnected()) {
                if (!isCloudNormal()) {
                    if (!mCloudReconnect) {
                        mCloudReconnect = true;
                        mScheduledExecutorService.execute(mCloudReconnectTask);
                    }
                }
            }
        }
    }
}
