/*
 * Reacts to any broadcast it receives by posting a NetworkStatusChangedEvent to the app event bus,
 * ignoring the intent's contents.
 */
package com.dorvivex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivex.HyApplication;
import com.dorvivex.utils.event.NetworkStatusChangedEvent;

public class NetStatusChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HyApplication.postEvent(new NetworkStatusChangedEvent());
    }
}
