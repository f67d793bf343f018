package com.dorvivex.models;

import java.io.Serializable;

/**
 * A user a router is shared to. Serializable because a Router holds a list of them.
 */
public class SharedUser implements Serializable {
    private static final long serialVersionUID = -3166412047615245718L;

    private String userId;
    private String nickname;

    public SharedUser() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
