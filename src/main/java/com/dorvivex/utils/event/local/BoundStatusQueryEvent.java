/*
 * Result of a binding status query, carried as the inherited boolean flag.
 */
package com.dorvivex.utils.event.local;

import com.dorvivex.utils.event.StatusEvent;

/**
 * 绑定状态查询的广播
 */
public class BoundStatusQueryEvent extends StatusEvent {

    public BoundStatusQueryEvent(boolean result) {
        super(result);
    }
}
