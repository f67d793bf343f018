/*
 * Event that reports the outcome of connecting to the cloud through the boolean result inherited
 * from StatusEvent.
 */
package com.dorvivex.utils.event.cloud;

import com.dorvivex.utils.event.StatusEvent;

/**
 * 连接云端的结果广播
 */
public class CloudConnectEvent extends StatusEvent {
    private String cause;

    public CloudConnectEvent(boolean result) {
        super(result);
    }

    public String getCause() {
        return cause;
    }
}
