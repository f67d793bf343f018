/*
 * Event that reports the outcome of a local connection through the boolean result inherited from
 * StatusEvent.
 */
package com.dorvivex.utils.event.local;

import com.dorvivex.utils.event.StatusEvent;

/**
 * 本地连接的结果广播
 */
public class LocalConnectEvent extends StatusEvent {
    private String cause;

    public LocalConnectEvent(boolean result) {
        super(result);
    }

    public String getCause() {
        return cause;
    }
}
