/*
 * Base class for activities that handle a LocalConnectionTerminalEvent by reopening the router
 * list. Each instance is passed to HyApplication.registerHandler after BaseActivity.onCreate has
 * run, and to unregisterHandler after BaseActivity.onDestroy. Guava's @Subscribe marks the handler
 * method.
 */
package com.dorvivex.activities.base;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.eventbus.Subscribe;
import com.dorvivex.HyApplication;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.utils.event.local.LocalConnectionTerminalEvent;

/**
 * 只通过本地连接工作的activity, 本地连接中断时跳转到路由器列表
 */
public class LocalEventBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyApplication.registerHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HyApplication.unregisterHandler(this);
    }

    @Subscribe
    public void handleLocalConnectionTerminalEvent(LocalConnectionTerminalEvent event) {
        // The clear-task flags drop the whole back stack before the router list opens with
        // TYPE_LOCAL_TERMINAL.
        Intent intent = new Intent(this, RouterListActivity.class);
        intent.putExtra("type", RouterListActivity.TYPE_LOCAL_TERMINAL);
        // setFlags replaces any flags the intent already held, so these two are its only flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
