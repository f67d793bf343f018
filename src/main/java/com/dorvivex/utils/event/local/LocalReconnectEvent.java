/*
 * Local reconnect event with an optional data string; the no-argument constructor leaves it null.
 */
package com.dorvivex.utils.event.local;

/**
 * 本地重连的广播
 */
public final class LocalReconnectEvent {
    private String data;

    public LocalReconnectEvent() {
    }

    public LocalReconnectEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
