package com.dorvivex.utils.event;

/**
 * 网络状态变更的广播
 */

public class NetworkStatusChangedEvent {
}
