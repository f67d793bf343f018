package com.dorvivex.models;

/**
 * The account logged in to the cloud. userId is the id the cloud returns on login.
 */
public class User {
    private String username;
    private String password;
    private String userId;

    public User() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
