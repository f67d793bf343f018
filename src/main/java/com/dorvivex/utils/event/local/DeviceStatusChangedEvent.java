/*
 * Device status change event that pairs the inherited boolean result with the id of the device it
 * concerns; both are fixed at construction.
 */
package com.dorvivex.utils.event.local;

import com.dorvivex.utils.event.StatusEvent;

/**
 * 设备状态变更消息实体类
 */
public class DeviceStatusChangedEvent extends StatusEvent {
    private String devId;

    public DeviceStatusChangedEvent(boolean result, String devId) {
        super(result);
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }
}
