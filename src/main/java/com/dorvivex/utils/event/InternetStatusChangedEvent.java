/*
 * Internet connection status event whose only payload is the inherited boolean result.
 */
package com.dorvivex.utils.event;

/**
 * 互联网连接状态变更消息实体类
 */
public class InternetStatusChangedEvent extends StatusEvent {

    public InternetStatusChangedEvent(boolean result) {
        super(result);
    }
}
