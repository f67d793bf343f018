package com.dorvivex.utils.event;

/**
 * 列表变更的广播
 */

public class ListChangedEvent {
}
