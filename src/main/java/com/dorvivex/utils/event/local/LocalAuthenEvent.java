/*
 * Event that reports a local authentication outcome through the boolean result inherited from
 * StatusEvent.
 */
package com.dorvivex.utils.event.local;

import com.dorvivex.utils.event.StatusEvent;

/**
 * 本地认证结果的广播
 */
public class LocalAuthenEvent extends StatusEvent {
    private String cause;

    public LocalAuthenEvent(boolean result) {
        super(result);
    }

    public String getCause() {
        return cause;
    }
}
