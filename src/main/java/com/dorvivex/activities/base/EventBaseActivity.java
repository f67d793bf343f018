/*
 * Adds router-connection handling on top of BaseActivity. onCreate takes the application's
 * ConnectionManager and current router, then registers with HyApplication so the @Subscribe
 * methods receive events, and onDestroy unregisters. Each handler opens RouterListActivity with a
 * type extra and clear-task flags, but only when the event concerns the current router. That means
 * a lost local connection for a non-cloud router, a lost cloud connection for a cloud router, or a
 * failed status for the current device ID.
 */
package com.dorvivex.activities.base;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.eventbus.Subscribe;
import com.dorvivex.HyApplication;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.models.Router;
import com.dorvivex.network.ConnectionManager;
import com.dorvivex.utils.event.cloud.CloudConnectionTerminalEvent;
import com.dorvivex.utils.event.local.DeviceStatusChangedEvent;
import com.dorvivex.utils.event.local.LocalConnectionTerminalEvent;

/**
 * 订阅路由器连接中断及路由器状态改变事件的activity, 事件发生时跳转到路由器列表
 */
public class EventBaseActivity extends BaseActivity {

    /**
     * Connection shared by subclasses to execute their requests.
     */
    public ConnectionManager mManager;
    private final NetStatus mSavedNetStatus = new NetStatus();
    /**
     * Captured once in onCreate. The local and cloud handlers test this cached router, while the
     * device-status handler reads the current router again.
     */
    public Router mCurrentRouter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = mApplication.connectionManager();
        mCurrentRouter = mApplication.currentRouter();
        // Registered only after mManager and mCurrentRouter are set, so an event that arrives
        // right away finds them filled in.
        HyApplication.registerHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HyApplication.unregisterHandler(this);
    }

    @Subscribe
    public void handleLocalConnectionTerminalEvent(LocalConnectionTerminalEvent event) {
        // A lost local connection matters only when the current router is not a cloud router. The
        // clear-task flags drop the whole back stack before the router list opens with
        // TYPE_LOCAL_TERMINAL.
        if (mCurrentRouter != null && !mCurrentRouter.isCloudType()) {
            Intent intent = new Intent(this, RouterListActivity.class);
            intent.putExtra("type", RouterListActivity.TYPE_LOCAL_TERMINAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Subscribe
    public void handleDeviceStatusChangedEvent(DeviceStatusChangedEvent event) {
        // Fires only when the reported result is false and the event's device ID matches the
        // current router's ID. Events about other devices are ignored.
        if (!event.getResult() && event.getDevId().equals(mApplication.currentRouter().getDevID())) {
            Intent intent = new Intent(this, RouterListActivity.class);
            intent.putExtra("type", RouterListActivity.TYPE_DEVICE_OFFLINE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Subscribe
    public void handleCloudConnectionTerminalEvent(CloudConnectionTerminalEvent event) {
        // A lost cloud connection matters only for a cloud router, and it leads to the router list
        // with TYPE_CLOUD_TERMINAL.
        if (mCurrentRouter != null && mCurrentRouter.isCloudType()) {
            Intent intent = new Intent(this, RouterListActivity.class);
            intent.putExtra("type", RouterListActivity.TYPE_CLOUD_TERMINAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    static class NetStatus {
        boolean init;
        boolean local;
        boolean remote;
    }
}
