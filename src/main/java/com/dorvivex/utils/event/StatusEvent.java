/*
 * Base for message events that carry a boolean outcome, set at construction and read through
 * getResult.
 */
package com.dorvivex.utils.event;

/**
 * 带有状态的消息事件
 */
public class StatusEvent {
    private boolean result;

    public StatusEvent(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }
}
