/*
 * Carries a message text for a loading event, fixed at construction.
 */
package com.dorvivex.utils.event;

/**
 * 带有消息文本的加载事件
 */

public class LoadEvent {
    private String msg;

    public LoadEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
