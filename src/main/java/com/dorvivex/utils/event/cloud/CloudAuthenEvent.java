/*
 * Event that reports a cloud authentication outcome through the boolean result inherited from
 * StatusEvent.
 */
package com.dorvivex.utils.event.cloud;

import com.dorvivex.utils.event.StatusEvent;

/**
 * 云端认证结果的广播
 */
public class CloudAuthenEvent extends StatusEvent {
    private String cause;

    public CloudAuthenEvent(boolean result) {
        super(result);
    }

    public String getCause() {
        return cause;
    }
}
