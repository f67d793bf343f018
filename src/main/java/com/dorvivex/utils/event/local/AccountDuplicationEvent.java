package com.dorvivex.utils.event.local;

/**
 * 账户重复登录的消息事件
 */
public class AccountDuplicationEvent {
}
