package com.dorvivex.utils.event.cloud;

/**
 * 云端重连的广播
 */
public final class CloudReconnectEvent {
    private String username;
    private String password;

    /**
     * This form leaves both null, so the stored credentials are used for the login.
     */
    public CloudReconnectEvent() {
    }

    public CloudReconnectEvent(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
